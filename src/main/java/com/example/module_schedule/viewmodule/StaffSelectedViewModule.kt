/*
 * Backs a screen that lists the workers of one organization and adds or removes a dated shift for
 * chosen people. Callers set orgIdLive before getAllWorkers, and set shiftLive and dateLvie before
 * adding or deleting. Each request's first callback writes the error text to failureMessage, and
 * the second one publishes the result through the matching LiveData.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.net.ScheduleApiRetrofit

class StaffSelectedViewModule : BaseViewModel() {

    var workersLive = MutableLiveData<ArrayList<WorkerSelect>>()
    var addSuccessLive = MutableLiveData<Boolean>()
    var delSuccessLive = MutableLiveData<Boolean>()
    var shiftLive = MutableLiveData<ShiftManagerBean>()
    var dateLvie = MutableLiveData<String>()

    var orgIdLive = MutableLiveData<Long>()

    fun getAllWorkers() {
        // A null id and 0L both mean no organization, so the method shows a snackbar and returns
        // without touching workersLive.
        if (orgIdLive.value == null || orgIdLive.value == 0L) {
            snackBar("没有选择组织数据")
            return
        }
        val map = HashMap<String, Any>()
        map["orgId"] = orgIdLive.value!!
        map["status"] = 1
        request(ScheduleApiRetrofit.requestService!!.getAllWorkers(map), {
            failureMessage.value = it
        }, {

            // A null payload becomes an empty list, so a successful load never publishes null to
            // observers.
            if (it.data != null) {
                workersLive.value = it.data
            } else {
                workersLive.value = arrayListOf<WorkerSelect>()
            }

        })
    }

    fun addPersonDateShift(personIds: String) {

        val map = HashMap<String, Any>()
        // Every value is unwrapped with !!, so a missing project id, org id, shift id, shift name
        // or date throws NullPointerException before any request is sent.
        map["projectId"] = shiftLive.value?.projectId!!
        map["orgId"] = shiftLive.value?.orgId!!
        map["personIds"] = personIds
        map["shiftId"] = shiftLive.value?.id!!
        map["shiftName"] = shiftLive.value?.name!!
        map["shiftDate"] = dateLvie.value!!

        request(ScheduleApiRetrofit.requestService!!.addPersonDateShift(map), {
            failureMessage.value = it
        }, {
            // Only true is ever posted here, and failures are reported through failureMessage
            // instead.
            addSuccessLive.value = true
        })

    }

    fun delPersonDateShift(personIds: String) {

        val map = HashMap<String, Any>()
        map["projectId"] = shiftLive.value?.projectId!!
        map["orgId"] = shiftLive.value?.orgId!!
        map["personIds"] = personIds
        map["shiftId"] = shiftLive.value?.id!!
        // It sends the same keys as addPersonDateShift except shiftName, and goes to
        // clearPersonDateShift.
        map["shiftDate"] = dateLvie.value!!

        request(ScheduleApiRetrofit.requestService!!.clearPersonDateShift(map), {
            failureMessage.value = it
        }, {
            delSuccessLive.value = true
        })

    }


}
