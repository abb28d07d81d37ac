/*
 * Sends the server requests for one supervision task: loading its detail and flow history, then
 * closing, forwarding, returning, auditing, assigning, receiving or withdrawing it. Each method
 * builds a HashMap of parameters and passes the service call to the inherited request helper.
 * Every failure callback writes failureMessage, and each success callback sets one LiveData for
 * the screen to observe. closeSuperviorTask and returnSupervisorTask read the task id from
 * dataLive, so getSuperviorDetail must have succeeded first.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.FlowRecord
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SuperviorDetail
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class SuperviorDetailViewModel : BaseViewModel() {
   /**
    * Only replaced when the server returns a non-empty list, so a null or empty reply leaves the
    * previously shown records in place.
    */
   var flowRecordList= MutableLiveData<ArrayList<FlowRecord>>()
    var dataLive = MutableLiveData<SuperviorDetail>()
    var resultLive = MutableLiveData<Boolean>()
    var auditResultLive = MutableLiveData<Boolean>()
    /**
     * Set only by assignSupervisorTask and receiverSuperviorTask, and exposed through
     * isResponseSucceed().
     */
    private val isResponseSucceed = MutableLiveData<Boolean>()
    fun getSuperviorDetail(id: String) {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.getSuperviorTaskDetail(map),
            { failureMessage.value = it },
            {
                dataLive.value = it.data
            })
        // Starts the history request straight away rather than after the detail reply, so the two
        // requests run independently and either may finish first.
        taskFlowRecordList(id)
    }

    fun taskFlowRecordList(id: String) {
        val map1: HashMap<String, Any?> = HashMap()
        map1["id"] = id
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.superviorTaskFlowRecordList(map1),
            { failureMessage.value = it },
            {
                if (it.data != null && it.data!!.isNotEmpty()) {
                    flowRecordList.value = it.data
                }
            })
    }

    fun closeSuperviorTask(remarkInfo: String) {
        val map: HashMap<String, Any?> = HashMap()
        // Precondition: dataLive must already hold a loaded task, otherwise the !! throws before
        // any request is sent.
        map["taskId"] = dataLive.value!!.id
        map["remarkInfo"] = remarkInfo
        // Sent as the Int 0 here, while auditSuperviorTask sends its caller's flag as a String.
        map["auditFlag"] = 0
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.closeSupervisorTask(map),
            { failureMessage.value = it },
            {
                resultLive.value = true

            })
    }

    fun forwardSupervisorTask(taskId: String, remarkInfo: String, staff: Staff) {
        val map: HashMap<String, Any?> = HashMap()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo

        // Keys are added only for non-null staff fields, so missing fields are omitted rather than
        // sent as null.
        staff.id?.let {
            map["userId"] = it
        }
        staff.name?.let {
            map["userName"] = it
        }

        staff.mobilePhone?.let {
            map["userPhone"] = it
        }
        // Falls back to the staff number for userPhone only when mobilePhone was null. For
        // example, mobilePhone null and userNumber "A12" sends userPhone "A12", while a non-null
        // mobilePhone keeps its own value.
        staff.userNumber?.let {
            if (!map.containsKey("userPhone")) {
                map["userPhone"] = it
            }
        }
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.forwardSupervisorTask(map),
            { failureMessage.value = it },
            {
                resultLive.value = true

            })
    }

    fun returnSupervisorTask() {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = dataLive.value!!.id
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.returnSupervisorTask(map),
            { failureMessage.value = it },
            {
                resultLive.value = true

            })
    }

    fun auditSuperviorTask(taskId: String, remarkInfo: String, auditFlag: String) {
        val map: HashMap<String, Any?> = HashMap()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo
        map["auditFlag"] = auditFlag
        // Always sent as the string "0", whatever the caller passes.
        map["workHour"] = "0"

        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.audioSupervisorTask(map),
            { failureMessage.value = it },
            {
                auditResultLive.value = true

            })
    }

    fun assignSupervisorTask(id: String, remarkInfo: String, staff: Staff) {
        val map: HashMap<String, Any?> = HashMap()
        map["taskId"] = id
        map["remarkInfo"] = remarkInfo
        staff.id?.let {
            map["userId"] = it
        }

        staff.name?.let {
            map["userName"] = it
        }
        // Unlike forwardSupervisorTask, there is no userNumber fallback, so userPhone is left out
        // when mobilePhone is null.
        staff.mobilePhone?.let {
            map["userPhone"] = it
        }
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.assignSupervisorTask(map),
            { failureMessage.value = it },
            {
                ToastUtils.show("指派任务成功")
                isResponseSucceed.value = true
            })

    }

    /**
     * Returns the mutable object itself, so an observer gets the same instance that the assign and
     * receive callbacks set.
     */
    fun isResponseSucceed(): MutableLiveData<Boolean> {
        return isResponseSucceed
    }
    fun receiverSuperviorTask(id: String) {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.receiveSupervisorTask(map),
            { failureMessage.value = it },
            {
                ToastUtils.show("领取任务成功")
                isResponseSucceed.value = true

            })
    }

    fun withdrawSupervisorTask(task: SuperviorDetail) {
        val map: HashMap<String, Any?> = HashMap()
        // Takes the id from the passed task rather than from dataLive, so it does not need
        // getSuperviorDetail to have run.
        map["id"] = task.id
        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.withdrawSupervisorTask(map),
            { failureMessage.value = it },
            {
                resultLive.value = true

            })
    }


}
