/*
 * Backs the schedule manager screen by loading data for the project and organization chosen on the
 * shared static helper `ScheduleManagerActivity.scheduleHelp`, and publishing each result through
 * its own LiveData. Every request failure is posted to `failureMessage`. `getShiftWorkRecord` is
 * the main entry: it fetches today's shift records, starts the team member request, and chains
 * `getShiftList` only when records come back. All three fetchers need `selectProject` and
 * `selectOrgani` already set on the helper, or the `!!` calls throw.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.net.ScheduleApiRetrofit

class ManagerViewModel : BaseViewModel() {

    //当前考勤项目
    var projectLive: MutableLiveData<List<Project>> = MutableLiveData()

    /*存储班组组织数据*/
    var organizationLive: MutableLiveData<ArrayList<OrganizationInfo>> = MutableLiveData()

    /*选择的组织*/
    var selectOrganiLive: MutableLiveData<OrganizationInfo> = MutableLiveData()

    /*班组成员*/
    var teamInfoLive: MutableLiveData<ArrayList<TeamInfo>> = MutableLiveData()

    /*今日排班*/
    var shiftBeanLive: MutableLiveData<ArrayList<ShiftBean>> = MutableLiveData()

    /*排班情况*/
    var shiftManagerLive: MutableLiveData<ArrayList<ShiftManagerBean>> = MutableLiveData()


    /**
     * Hands the request to the shared helper; the organization list goes into organizationLive and
     * any error text goes into failureMessage.
     */
    fun getProjectOrgList(projectId: Int) {
        ScheduleManagerActivity.scheduleHelp.getProjectOrgList(projectId,
            {
                organizationLive.value = it
            }, {
                failureMessage.value = it
            })

    }

    fun getShiftWorkRecord() {
        val params: HashMap<String, Any> = HashMap()
        // Today's date fills both ends of the range and is later used as the key to pick today's
        // entry from the returned map.
        val nowDate = gety_m_d_String(System.currentTimeMillis())!!
        params["startShiftDate"] = nowDate
        params["endShiftDate"] = nowDate
        params["shiftId"] = 0
        params["projectId"] = ScheduleManagerActivity.scheduleHelp.selectProject!!.id
        params["orgId"] = ScheduleManagerActivity.scheduleHelp.selectOrgani!!.id
        request(ScheduleApiRetrofit.requestService!!.getShiftWorkRecord(params), {
            failureMessage.value = it
        }, {
            // A null or empty map still posts an empty list so observers get a value; the shift
            // list is only requested when records exist.
            if (it.data.isNullOrEmpty()) {
                shiftBeanLive.value=ArrayList()
            } else {
                // 返回数据以排班日期为键
                shiftBeanLive.value = it.data?.get(nowDate)
                getShiftList()
            }
        })
        // Runs as soon as the record request is queued, not after its result, so team members load
        // whatever that request returns.
        getTeamManage()
    }

    fun getShiftList() {
        val projectId=ScheduleManagerActivity.scheduleHelp.selectProject?.id
        val orgId=ScheduleManagerActivity.scheduleHelp.selectOrgani?.id
        val params: HashMap<String, Any> = HashMap()
        // Throws NullPointerException if the helper has no selected project or organization.
        params["projectId"] = projectId!!
        params["orgId"] =orgId!!
        request(ScheduleApiRetrofit.requestService!!.getShiftList(params), {
            failureMessage.value = it
        }, {
            if (it.data.isNullOrEmpty()) {
                shiftManagerLive.value=ArrayList()
            } else {
                shiftManagerLive.value = it.data!!
            }
        })
    }

    fun getTeamManage() {
        val params: HashMap<String, Any> = HashMap()
        params["projectId"] = ScheduleManagerActivity.scheduleHelp.selectProject!!.id
        params["orgId"] = ScheduleManagerActivity.scheduleHelp.selectOrgani!!.id
        request(ScheduleApiRetrofit.requestService!!.getTeamManage(params), {
            failureMessage.value = it
        }, {
            // Data is posted unchanged and may be null, unlike the other two lists, which fall
            // back to an empty list.
            teamInfoLive.value = it.data
        })
    }


}
