/*
 * Loads paged lists of delayed tasks for audit, filtered by audit status and optionally by one
 * project, and lets the caller pass or reject a task. load restarts at page 1 and loadMore asks
 * for the next page. Both share page, which the success handler takes from the response and the
 * failure handler rolls back. Results land in taskList, with later pages appended, and hasMoreLive
 * reports whether more pages remain. A successful audit reloads the list from page 1.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.DelayTaskInfo
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class DelayTaskAuditVM : BaseViewModel() {
    var selectedProject: Project? = null
    var page = 1
    val pageSize = 20
    var hasMoreLive = MutableLiveData<Boolean>()
    /**
     * Status filter sent with every page request and also used to drop responses whose records
     * carry another status; it starts at 10.
     */
    var auditStatus: Int = 10
    var isResponseSuccess = MutableLiveData<Boolean>()
    var taskList = MutableLiveData<ArrayList<DelayTaskInfo>>()
    fun load() {
        page = 1
        loadTaskList()
    }

    fun loadMore() {
        page += 1
        loadTaskList()
    }

    private fun loadTaskList() {
        val map = hashMapOf<String, Any>(
            "current" to page,
            "size" to pageSize,
        )
        val searchParam = hashMapOf<String, Any>()
        map["searchParam"] = searchParam
        selectedProject?.run {
            // The project id is sent as a one-element list of strings.
            searchParam["projectIds"] = arrayListOf(id.toString())
        }
        searchParam["auditStatus"] = auditStatus
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.pageDelayTask(map)
            , failure = {
                failureMessage.value = it
                if (page < 2) {
                    taskList.value = arrayListOf()
                } else {
                    page--
                }
            }) {
            isResponseSuccess.value = true

            // A record with another audit status means the response no longer matches the current filter
            val target = it.data?.records?.firstOrNull {
                it.auditStatus != auditStatus
            }
            // The whole response is dropped without touching taskList or hasMoreLive.
            target?.run {
                return@request
            }
            if (it.data == null) {
                taskList.value = arrayListOf()
                return@request
            }
            // page follows the server's current page number, so later loadMore calls count from
            // what actually came back.
            page = it.data?.current ?: 0
            hasMoreLive.value = it.data?.run {
                // For example, with total 45 and size 20, page 2 gives 45 > 40, so more pages
                // exist; page 3 gives 45 > 60, so none remain.
                total > size * page
            } ?: false
            if (page > 1) {
                // Later pages are appended to a copy, and a new ArrayList is posted so observers
                // receive a new instance; page 1 replaces the list outright.
                var list = taskList.value?.toMutableList() ?: mutableListOf()
                it.data?.run {
                    list.addAll(records)
                }
                taskList.value = ArrayList(list)
            } else {
                taskList.value = it.data?.records
            }
        }
    }

    fun doReject(taskInfo: DelayTaskInfo, rejectOpinion: String) {
        doAudit(taskInfo, false, rejectOpinion)
    }

    fun doPass(taskInfo: DelayTaskInfo) {
        doAudit(taskInfo, true)
    }

    private fun doAudit(taskInfo: DelayTaskInfo, pass: Boolean, rejectOpinion: String = "") {
        val map = hashMapOf<String, Any>(
            "taskId" to taskInfo.id,
            "auditType" to if (pass) 11 else 10,
            "rejectOpinion" to rejectOpinion,
        )
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.auditDelayTask(map)
            , failure = {
                failureMessage.value = it
            }) {
            isResponseSuccess.value = true
            // The reload starts again at page 1, so the audited task's new status is reflected.
            load()
        }
    }
}
