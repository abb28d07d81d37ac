/*
 * Loads the team list for the project and organization currently selected in
 * ScheduleManagerActivity.scheduleHelp. The response data goes to teamInfoLive and any error goes
 * to failureMessage.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.net.ScheduleApiRetrofit

class TeamManagerViewModel : BaseViewModel() {

    var teamInfoLive = MutableLiveData<ArrayList<TeamInfo>>()

    fun getTeamManage() {

        val map = HashMap<String, Any>()
        // Both selections must already be set, because !! throws before the request is built if
        // either is null.
        map["projectId"] = ScheduleManagerActivity.scheduleHelp.selectProject!!.id
        map["orgId"] = ScheduleManagerActivity.scheduleHelp.selectOrgani!!.id

        request(ScheduleApiRetrofit.requestService!!.getTeamManage(map), {
            failureMessage.value = it
        }, {
            teamInfoLive.value = it.data
        })

    }

}
