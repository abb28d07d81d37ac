/*
 * Pages through the user's task list for a single task status and publishes the merged rows
 * through LiveData. load resets to page 1 and loadMore advances the page, and both then call
 * getTaskList, which posts current, size and a searchParam filter. A first page replaces taskList
 * and later pages append to it. doReturn sends a task back and then reloads from page 1.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class MyTaskTempVM : BaseViewModel() {

    /**
     * 页码
     */
    var page: Int = 1

    /**
     * 每页几条数据
     */
    val pageSize: Int = 20


    var hasMoreLive = MutableLiveData<Boolean>()

    /**
     * Used both as the request filter and as the check on the reply, so a single record with
     * another status discards the whole response.
     */
    var taskStatus = 3

    var isResponseSuccess = MutableLiveData<Boolean>()

    /**
     * 我的任务
     */
    var taskList = MutableLiveData<ArrayList<Task>>()


    fun load() {
        page = 1
        this.getTaskList()
    }

    fun loadMore() {
        ++page
        this.getTaskList()
    }

    fun getTaskList(){
        val map = hashMapOf<String, Any>(
            Pair("current", page),
            Pair("size", pageSize)
        )
        val searchParam = hashMapOf<String, Any>()
        map["searchParam"] = searchParam
        searchParam["taskStatusIn"] = arrayListOf(taskStatus)
        searchParam["taskType"] = 0

        request(EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(
            map
        ), {
            failureMessage.value = it
            // On failure, a first-page load clears the list, while a failed later page steps page
            // back so the next loadMore asks for the same page again.
            if(page < 2) {
                taskList.value = arrayListOf()
            }else {
                --page
            }
        }, {
            isResponseSuccess.value = true
            // 返回的数据中含有其他状态的任务时，忽略本次结果
            val task = it.data?.records?.find { item ->
                item.taskStatus != taskStatus
            }
            if (task != null) {
                return@request
            }
            if (it.data == null) {
                taskList.value = arrayListOf()
                return@request
            }
            // page is synced to the server's current, and hasMore holds while total exceeds size
            // times page: for total 45 and size 20, page 2 gives 45 > 40, which is true, and page
            // 3 gives false.
            hasMoreLive.value = it.data?.let { bean ->
                page = bean.current
                bean.total > bean.size * page
            } ?: false
            if (page > 1) {
                // A new ArrayList is built from the old rows plus the new records, so observers
                // receive a fresh instance rather than a mutated one.
                taskList.value = ArrayList((taskList.value?: arrayListOf()).toMutableList().apply {
                        addAll(it.data?.records ?: arrayListOf())
                    }
                )
            }else {
                taskList.value = it.data?.records
            }
        })

    }

    fun doReturn(task: Task) {
        val map = hashMapOf<String, Any?>(
            Pair("id", task.id)
        )
        request(EquipmentManagementApiRetrofit.requestService!!.returnTask(map), {
            failureMessage.value = it
        }, {
            isResponseSuccess.value = true
            ToastUtils.show("退回任务成功")
            load()
        })
    }
}
