/*
 * Backs the personal schedule screen for the signed-in user, whose id comes from
 * `PreferenceManager.userId`. It holds the chosen project, organization and calendar date in
 * LiveData and fills the organization list through the static helper
 * `ScheduleMyActivity.myScheduleHelp`. Two fetchers query the server using the selections in
 * `selectProjectLive` and `selectOrganiLive`. One loads shift calendar entries for a date range
 * and the other loads shift records for a single date. Each fetcher checks the selections first;
 * if one is missing, it shows a snackbar and posts an empty list so observers still update.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleMyActivity
import com.example.module_schedule.bean.MyShiftBean
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftCalendar
import com.example.module_schedule.net.ScheduleApiRetrofit

class MyScheduleViewModel : BaseViewModel() {
    //当前考勤项目
    var projectLive: MutableLiveData<List<Project>> = MutableLiveData()
    //当前考勤组班
    var orgListLive: MutableLiveData<ArrayList<OrganizationInfo>> = MutableLiveData()
    //当前选中项目
    var selectProjectLive: MutableLiveData<Project> = MutableLiveData()
    //当前选中考勤组班
    var selectOrganiLive: MutableLiveData<OrganizationInfo> = MutableLiveData()
    //日历选择
    var selectDataLive: MutableLiveData<String> = MutableLiveData()
    //个人班表日期考勤
    var shiftDateLive: MutableLiveData<ArrayList<ShiftCalendar>> = MutableLiveData()
    //个人班表信息
    var myShiftBeanLive: MutableLiveData<ArrayList<MyShiftBean>> = MutableLiveData()


    /**
     * The organization list goes into orgListLive and any error text goes into failureMessage.
     */
    fun getProjectOrgList(projectId: Int) {
        ScheduleMyActivity.myScheduleHelp.getProjectOrgList(projectId,
            {
                orgListLive.value = it
            }, {
                failureMessage.value = it
            })
    }


    fun getshowSinglePersonShiftCalendar(
        first: String,
        last: String
    ) {
        // The project is checked before the organization, so when both are missing only the
        // project message is shown.
        if (selectProjectLive.value==null){
            snackBar("没有项目数据")
            shiftDateLive.value= ArrayList()
            return
        }
        if (selectOrganiLive.value==null){
            snackBar("没有组织数据")
            shiftDateLive.value= ArrayList()
            return
        }

        val params: HashMap<String, Any> = HashMap()
        params["hasShift"] = 0
        params["userId"] = PreferenceManager.userId
        params["projectId"] = selectProjectLive.value!!.id
        params["orgId"] = selectOrganiLive.value!!.id
        // first and last are sent unchanged as the range bounds, so the caller decides their date
        // format.
        params["startShiftDate"] = first
        params["endShiftDate"] = last
        request(ScheduleApiRetrofit.requestService!!.getshowSinglePersonShiftCalendar(params), {
            failureMessage.value = it
        }, {
          // Data is posted unchanged and may be null; getPersonalRecordFromDate instead turns a
          // null result into an empty list.
          shiftDateLive.value=it.data
        })

    }

    /**
     * Loads the user's shift records for one date, using the same selection checks and hasShift
     * value as the calendar request.
     */
    fun getPersonalRecordFromDate(date: String) {
        if (selectProjectLive.value==null){
            snackBar("没有项目数据")
            myShiftBeanLive.value= ArrayList()
            return
        }
        if (selectOrganiLive.value==null){
            snackBar("没有组织数据")
            myShiftBeanLive.value= ArrayList()
            return
        }
        val params: HashMap<String, Any> = HashMap()
        params["userId"] = PreferenceManager.userId
        params["shiftDate"] = date
        params["projectId"] = selectProjectLive.value!!.id
        params["orgId"] = selectOrganiLive.value!!.id
        params["hasShift"] = 0
        request(ScheduleApiRetrofit.requestService!!.getPersonalRecordFromDate(params), {
            failureMessage.value = it
        }, {
            // A null or empty response becomes an empty list, so observers never receive null from
            // a successful call.
            if (it.data.isNullOrEmpty()) {
                myShiftBeanLive.value=ArrayList()
            } else {
                myShiftBeanLive.value = it.data
            }
        })
    }

}
