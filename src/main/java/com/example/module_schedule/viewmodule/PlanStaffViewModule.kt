/*
 * Loads the workers of the selected organization and adds or removes a set of people on one shift
 * for one date, publishing each outcome through LiveData. Callers must set shiftLive and dateLvie
 * before calling addPersonDateShift or delPersonDateShift, because both read them with !! and
 * throw if either is null. Each request routes an error into failureMessage, and a successful add
 * or delete echoes the personIds string back through addSuccessLive or delSuccessLive.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.net.ScheduleApiRetrofit

class PlanStaffViewModule : BaseViewModel() {
    var workersLive = MutableLiveData<ArrayList<WorkerSelect>>()
    var addSuccessLive = MutableLiveData<String>()
    var delSuccessLive = MutableLiveData<String>()
    var shiftLive = MutableLiveData<ShiftManagerBean>()
    var dateLvie = MutableLiveData<String>()
    var selectIdsLvie = arrayListOf<String>()
    fun getAllWorkers() {
        val map = hashMapOf<String, Any?>()
        // Reads the organization chosen in ScheduleManagerActivity's shared scheduleHelp, so a
        // null selection throws before any request is sent.
        map["orgId"] = ScheduleManagerActivity.scheduleHelp.selectOrgani!!.id
        map["status"] = 1
        request(
            ScheduleApiRetrofit.requestService!!.getAllWorkers(map),
            {
                failureMessage.value = it
            },
            {
                // A null data payload is published as an empty list, so observers of workersLive
                // never receive null from this call.
                if (it.data == null) {
                    workersLive.value = arrayListOf()
                } else {
                    workersLive.value = it.data!!
                }
            }
        )
    }

    /**
     * Both writers are synchronized on this instance, so two calls cannot build their parameter
     * maps at the same time.
     */
    @Synchronized
    fun addPersonDateShift(personIds: String) {
        val map = hashMapOf<String, Any?>()
        map["projectId"] = shiftLive.value?.projectId!!
        map["orgId"] = shiftLive.value?.orgId!!
        map["personIds"] = personIds
        map["shiftId"] = shiftLive.value?.id!!
        map["shiftName"] = shiftLive.value?.name!!
        // The date is taken from dateLvie, so the shift and the date sent always come from the
        // values observed at call time.
        map["shiftDate"] = dateLvie.value!!

        request(
            ScheduleApiRetrofit.requestService!!.addPersonDateShift(map),
            {
                failureMessage.value = it
            },
            {
                // The value published is the same personIds string that was sent, telling the
                // observer which people were added.
                addSuccessLive.value = personIds
            }
        )
    }

    @Synchronized
    fun delPersonDateShift(personIds: String) {
        val map = hashMapOf<String, Any?>()
        map["projectId"] = shiftLive.value?.projectId!!
        map["orgId"] = shiftLive.value?.orgId!!
        map["personIds"] = personIds
        map["shiftId"] = shiftLive.value?.id!!
        map["shiftDate"] = dateLvie.value!!

        request(
            ScheduleApiRetrofit.requestService!!.clearPersonDateShift(map),
            {
                failureMessage.value = it
            },
            {
                delSuccessLive.value = personIds
            }
        )
    }
}
