/*
 * Holds the form state for creating or editing a team. The init block copies the selected project
 * and organization from scheduleHelp. addTeam uses those ids, while updateTeam uses the ids of the
 * team placed in teamInfoLive. The name, the person ids from selectLive and the description come
 * from LiveData, and a successful save posts true to successLive.
 */
package com.example.module_schedule.viewmodule

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.net.ScheduleApiRetrofit

class TeamViewModel : BaseViewModel() {

    var selectLive = MutableLiveData<String>()
    var nameLive = MutableLiveData<String>()
    var infoLive = MutableLiveData<String>()
    var successLive = MutableLiveData<Boolean>()
    var teamInfoLive = MutableLiveData<TeamInfo>()
    var orgLive = MutableLiveData<OrganizationInfo>()
    var projectLive = MutableLiveData<Project>()


    /**
     * This runs at construction, so scheduleHelp must already hold a project and an organization,
     * or !! throws.
     */
    init {
        projectLive.value = ScheduleManagerActivity.scheduleHelp.selectProject!!
        orgLive.value = ScheduleManagerActivity.scheduleHelp.selectOrgani!!

    }

    fun addTeam() {
        val map = HashMap<String, Any>()
        map["name"] = nameLive.value!!
        map["projectId"] = projectLive.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        map["personIds"] = selectLive.value!!

        // infoLive must be set, even to an empty string, before saving, since the !! throws on
        // null rather than defaulting.
        if (TextUtils.isEmpty(infoLive.value!!)) {
            map["info"] = ""
        } else {
            map["info"] = infoLive.value!!
        }

        request(ScheduleApiRetrofit.requestService!!.addTeam(map), {
            failureMessage.value = it
        }, {
            successLive.value = true
        })

    }

    fun updateTeam() {
        val map = HashMap<String, Any>()
        // The project and org ids come from the edited team itself rather than from projectLive or
        // orgLive, so the update keeps the team's own ownership.
        map["id"] = teamInfoLive.value!!.id
        map["name"] = nameLive.value!!
        map["projectId"] = teamInfoLive.value!!.projectId
        map["orgId"] = teamInfoLive.value!!.orgId
        map["personIds"] = selectLive.value!!

        if (TextUtils.isEmpty(infoLive.value!!)) {
            map["info"] = ""
        } else {
            map["info"] = infoLive.value!!
        }

        request(ScheduleApiRetrofit.requestService!!.updateTeam(map), {
            failureMessage.value = it
        }, {
            // Add and update share successLive, so an observer cannot tell from it which operation
            // finished.
            successLive.value = true
        })

    }

}
