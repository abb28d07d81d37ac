/*
 * Loads the full shift list for the selected project and organization into shiftManagerLive, and
 * reports a missing selection with a snackbar instead of sending a request.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.net.ScheduleApiRetrofit

class ShiftManagerViewModel: BaseViewModel () {
    var shiftManagerLive = MutableLiveData<ArrayList<ShiftManagerBean>>()
    fun getShiftList() {
        val projectId = ScheduleManagerActivity.scheduleHelp.selectProject?.id
        val orgId = ScheduleManagerActivity.scheduleHelp.selectOrgani?.id
        // Each missing selection publishes an empty list before returning early, so observers
        // still get a value.
        if (projectId == null) {
            "项目选择为空".snackBar()
            shiftManagerLive.value = arrayListOf()
            return
        }
        if (orgId == null) {
            "组织选择为空".snackBar()
            shiftManagerLive.value = arrayListOf()
            return
        }
        val map = hashMapOf<String,Any?>()
        map["projectId"] = projectId
        map["orgId"] = orgId
        request(
            ScheduleApiRetrofit.requestService!!.getShiftList(map),
            {
                failureMessage.value = it
            },
            {
                // No filtering or null-to-empty conversion is done here, unlike
                // SchedulePlanViewModel.getShiftList, so disabled shifts are included.
                shiftManagerLive.value = it.data
            }
        )
    }
}
