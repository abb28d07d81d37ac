/*
 * Fetches shift data for the project and organization selected in
 * ScheduleManagerActivity.scheduleHelp and publishes filtered lists through LiveData.
 * getShiftFromDate queries work records for a single day, stores that day in dateLive and exposes
 * that day's shifts without the unscheduled-staff group. getShiftList exposes only shifts whose
 * isEnable is not 0. Null or empty responses become empty lists, and server errors go to
 * failureMessage.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.net.ScheduleApiRetrofit

class SchedulePlanViewModel : BaseViewModel() {
    var shiftListLive = MutableLiveData<ArrayList<ShiftBean>>()
    var shiftManagerLive = MutableLiveData<ArrayList<ShiftManagerBean>>()
    var dateLive = MutableLiveData<String>()
    var selectDataLive = MutableLiveData<String>()
    fun getShiftFromDate(date: String) {
        // The date is stored before the request starts, so dateLive changes even when the request
        // later fails.
        dateLive.value = date
        val map = hashMapOf<String, Any?>()
        map["projectId"] = ScheduleManagerActivity.scheduleHelp.selectProject!!.id
        map["orgId"] = ScheduleManagerActivity.scheduleHelp.selectOrgani!!.id
        map["hasShift"] = 0
        // Start and end are the same date, so the query covers one day, and the success handler
        // reads only the entry keyed by that date.
        map["startShiftDate"] = date
        map["endShiftDate"] = date
        request(
            ScheduleApiRetrofit.requestService!!.getShiftWorkRecord(map),
            {
                failureMessage.value = it
            },
            {
                if (it.data == null) {
                    shiftListLive.value = arrayListOf()
                } else {
                    // Either a missing key or an empty list for the date produces an empty list
                    // rather than null.
                    if (it.data!![date].isNullOrEmpty()) {
                        shiftListLive.value = arrayListOf()
                    } else {
                        val list = arrayListOf<ShiftBean>()
                        // skip the placeholder group of unscheduled staff
                        it.data?.get(date)!!.forEach { shift ->
                            if ("未排班人员" != shift.shiftName) {
                                list.add(shift)
                            }
                        }
                        shiftListLive.value = list
                    }

                }
            }
        )
    }

    fun getShiftList() {
        // Unlike ShiftManagerViewModel, a missing project or organization here throws through !!
        // instead of showing a message.
        val projectId = ScheduleManagerActivity.scheduleHelp.selectProject?.id!!
        val orgId = ScheduleManagerActivity.scheduleHelp.selectOrgani?.id!!
        val map = hashMapOf<String, Any?>()
        map["projectId"] = projectId
        map["orgId"] = orgId
        request(
            ScheduleApiRetrofit.requestService!!.getShiftList(map),
            {
                failureMessage.value = it
            },
            {
                if (it.data.isNullOrEmpty()) {
                    shiftManagerLive.value = arrayListOf()
                } else {
                    val list = arrayListOf<ShiftManagerBean>()
                    it.data!!.forEach { shift ->
                        if (shift.isEnable != 0) {
                            list.add(shift)
                        }
                    }
                    shiftManagerLive.value = list
                }

            }
        )
    }

}
