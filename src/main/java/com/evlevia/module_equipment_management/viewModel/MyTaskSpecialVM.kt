/*
 * Pages through the current user's tasks of type 2 with status 2, 3 or 4 through the equipment API
 * and publishes them through LiveData, and sends delay-apply, return and delay-withdraw requests
 * for one task. The shared page counter is reset by load, advanced by loadMore and rolled back
 * when a later page fails. Successful return and withdraw calls reload from page one.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.bean.AuditorInfo
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class MyTaskSpecialVM : BaseViewModel() {
    var page = 1
    val pageSize = 20
    var hasMoreLive = MutableLiveData<Boolean>()
    /**
     * Status filter sent with every list request and also used to check the statuses in each
     * response.
     */
    var taskStatus = arrayOf(2, 3, 4)

    var isResponseSuccess = MutableLiveData<Boolean>()
    var taskList = MutableLiveData<ArrayList<Task>>()//任务列表

    fun load() {
        page = 1
        this.loadTaskList()
    }

    fun loadMore() {
        this.page++
        this.loadTaskList()
    }
    
    fun loadTaskList() {
        val paramMap = hashMapOf<String, Any>()
        paramMap["current"] = page
        paramMap["size"] =pageSize
        val searchParam = hashMapOf<String, Any>()
        paramMap["searchParam"] = searchParam
        searchParam["taskStatusIn"] = taskStatus
        searchParam["taskType"] = 2
        request(
            EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(
                paramMap
            ), {
            failureMessage.value = it
            // On a first-page failure the list is cleared; on a later page the counter steps back,
            // so the next loadMore asks for the same page again.
            if (page < 2) {
                taskList.value = arrayListOf()
            } else {
                page--
            }
        }, {
            isResponseSuccess.value = true
            // A record whose status is outside taskStatus leaves the list unchanged
            it.data?.records?.find {
                !this.taskStatus.contains(
                    it.taskStatus
                )
            }?.let {
                // This returns before hasMoreLive is updated, while isResponseSuccess has already
                // been set.
                return@request
            }

            if(it.data==null){
                taskList.value = arrayListOf()
                return@request
            }
            hasMoreLive.value = it.data?.let {
                // The page number is taken from the server's current value; with total 45 and size
                // 20, page 2 gives 45 > 40 (more pages) and page 3 gives 45 > 60, false.
                page = it.current
                it.total > it.size * page
            } ?: false
            if (page > 1) {
                // Later pages are appended to a copy, and a new ArrayList is assigned so observers
                // get a new list instance.
                val list = taskList.value?.toMutableList() ?: mutableListOf()
                it.data?.records?.let { it1 ->
                    list.addAll(it1)
                }
                taskList.value = ArrayList(list)
            } else {
                taskList.value = it.data?.records
            }
        })
    }



    fun doApplyDelay(
        task: Task,
        auditor: AuditorInfo,
        delayDay: Int,
        delayReason: String?,
        success: () -> Unit
    ) {
        //申请延期
        val paramMap = hashMapOf<String, Any?>()
        paramMap["taskId"] = task.id
        paramMap["auditorId"] = auditor.id
        paramMap["auditorName"] = auditor.name
        // The day count is sent as a string.
        paramMap["delayDays"] = delayDay.toString()
        paramMap["delayReason"] = delayReason
        request(EquipmentManagementApiRetrofit.requestService!!.applyTaskDelay(paramMap),
            { failureMessage.value = it },
            {
                success.invoke()
            })
    }

    fun doReturn(task: Task) {
        //退回
        val paramMap = HashMap<String, Any?>().also {
            it["id"] = task.id
        }
        request(
            EquipmentManagementApiRetrofit.requestService!!.returnTask(
                paramMap
            ), { failureMessage.value = it }, {
            isResponseSuccess.value = true
            ToastUtils.show("退回任务成功")
            // Reloading page one refreshes the list after the task is returned.
            load()
        })
    }

    fun doWithDraw(task: Task) {
        //延期申请任务撤销
        val paramMap = HashMap<String, Any?>().also {
            it["id"] = task.id
        }
        request(
            EquipmentManagementApiRetrofit.requestService!!.withdrawTaskDelayApply(
                paramMap
            ),
            {
                failureMessage.value = it
            }, {
                isResponseSuccess.value = true
                ToastUtils.show("撤回任务成功")
                load()
            })
    }
}
