/*
 * Holds the form state for creating or editing a work shift as LiveData and turns it into a
 * parameter map sent through ScheduleApiRetrofit. Project and organization are seeded at
 * construction from ScheduleManagerActivity.scheduleHelp. addShift builds a create request from
 * the form fields. updataShift takes id, project, organization, color and delFlag from
 * shiftManagerBean, which must be set first. Both write errors to failureMessage and set
 * successLive to true on success.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.net.ScheduleApiRetrofit

class AddClassViewModule : BaseViewModel() {

    /*
   * 工作班次名称*/
    var nameLive: MutableLiveData<String> = MutableLiveData()

    /*
    * 启用标志*/
    var isEnableLive: MutableLiveData<Int> = MutableLiveData()


    /*
* 组织*/
    var orgLive: MutableLiveData<OrganizationInfo> = MutableLiveData()

    /*
  * 所属项目*/
    var projectLive: MutableLiveData<Project> = MutableLiveData()


    /*
  * 班次开始时间*/
    var workStartTimeLive: MutableLiveData<String> = MutableLiveData()

    /*
           * 班次结束时间*/
    var workEndTimeLive: MutableLiveData<String> = MutableLiveData()

    /*
         * 休息时间*/
    var restTimeLive: MutableLiveData<String> = MutableLiveData()

    //请求成功
    var successLive: MutableLiveData<Boolean> = MutableLiveData()


    //编辑请求bean
    var shiftManagerBean: MutableLiveData<ShiftManagerBean> = MutableLiveData()

    /**
     * Reads the shared selections once, when the view model is created, so later changes to
     * scheduleHelp are not picked up here.
     */
    init {
        projectLive.value = ScheduleManagerActivity.scheduleHelp.selectProject
        orgLive.value = ScheduleManagerActivity.scheduleHelp.selectOrgani
    }

    fun addShift() {
        var parameters = hashMapOf<String, Any>()
        // Each !! read throws NullPointerException before any request is sent if a required field,
        // the project or the organization is unset.
        parameters["isEnable"] = isEnableLive.value!!
        parameters["color"] = "#FF5940"
        parameters["name"] = nameLive.value!!
        parameters["projectId"] = projectLive.value?.id!!
        parameters["orgId"] = orgLive.value?.id!!
        parameters["workStartTime"] = workStartTimeLive.value!!
        parameters["workEndTime"] = workEndTimeLive.value!!
        // 休息时间为空时不传
        if (!restTimeLive.value.isNullOrEmpty()) {
            parameters["restTime"] = restTimeLive.value!!
        }
        request(
            ScheduleApiRetrofit.requestService!!.addShift(parameters),
            { d -> failureMessage.value = d },
            { successLive.value = true }
        )
    }

    fun updataShift() {
        val parameters = hashMapOf<String, Any>()
        // Uses a fixed fallback color only when the edited shift has none, while addShift always
        // sends its own fixed color.
        if (shiftManagerBean.value?.color == null) {
            parameters["color"] = "#409EFF"
        } else {
            parameters["color"] = shiftManagerBean.value?.color!!

        }
        // A null shiftManagerBean, or a null id, projectId, orgId or delFlag in it, throws here.
        parameters["id"] = shiftManagerBean.value?.id!!
        parameters["name"] = nameLive.value!!
        parameters["workStartTime"] = workStartTimeLive.value!!
        parameters["workEndTime"] = workEndTimeLive.value!!
        parameters["projectId"] = shiftManagerBean.value?.projectId!!
        parameters["orgId"] = shiftManagerBean.value?.orgId!!
        parameters["isEnable"] = isEnableLive.value!!
        // A null rest time is sent as an empty string, so restTime is always present in update
        // requests, unlike addShift, which leaves it out.
        if (restTimeLive.value == null) {
            parameters["restTime"] = ""
        } else {
            parameters["restTime"] = restTimeLive.value!!
        }
        parameters["delFlag"] = shiftManagerBean.value?.delFlag!!
        request(
            ScheduleApiRetrofit.requestService!!.updateShift(parameters),
            { it ->
                failureMessage.value = it
            },
            {
                successLive.value = true
            }
        )

    }


}
