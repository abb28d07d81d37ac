/*
 * Backs a task pool screen and a supervisor task list. It builds paged list requests from LiveData
 * search fields, publishes the results, totals and has-more flags as LiveData, and handles
 * claiming and assigning tasks in both lists. search() routes to a list by taskType, and both
 * lists share searchLive and totalCount. Each page counter is moved before its request, stepped
 * back on failure and then replaced by the page number in the response.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.bean.TasksCount
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.TaskManager

class EquipmentTaskPoolViewModel : BaseViewModel() {

    companion object {
        const val TAG = "EquipmentTaskPoolViewModel"
    }

    /**---------------任务池列表------------- */
    var projectList: MutableLiveData<ArrayList<Project>> = MutableLiveData()

    /**
     * Holds every page loaded so far: a first-page response replaces the list, and each later page
     * is appended to it.
     */
    var taskList: MutableLiveData<ArrayList<Task>> = MutableLiveData()

    var selectedProject: MutableLiveData<Project> = MutableLiveData()

    var searchLive: MutableLiveData<String> = MutableLiveData()
    var filterLive: MutableLiveData<ArrayList<Int>> = MutableLiveData()

    var beginLive: MutableLiveData<String> = MutableLiveData()

    var endLive: MutableLiveData<String> = MutableLiveData()

    var isResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    /**
     * One-based page number. loadMore raises it before the request, a failure lowers it, and a
     * successful response overwrites it.
     */
    var page: Int = 1

    val pageSize: Int = 50

    var hasMoreLive: MutableLiveData<Boolean> = MutableLiveData()

    var taskType: MutableLiveData<Int> = MutableLiveData()

    val searchSpecialTask: MutableLiveData<Int> = MutableLiveData()
    val searchTemporaryTask: MutableLiveData<Int> = MutableLiveData()

    /**
     * Both fetchTaskList and fetchSupervisorTask write this value, so it holds the total from
     * whichever response arrived last.
     */
    var totalCount: MutableLiveData<Int> = MutableLiveData(0)



    var tasksCount: MutableLiveData<TasksCount> = MutableLiveData()


    /**---------------主管任务列表---------- */
    var supervisorrTaskLive: MutableLiveData<ArrayList<SupervisorTask>> = MutableLiveData()

    var super_page: Int = 1

    val super_size: Int = 50

    var hasSuperMoreLive: MutableLiveData<Boolean> = MutableLiveData()

    val superviorResult: MutableLiveData<String> = MutableLiveData()


    /**
     * Types 1 and 4 reload their lists here. Types 2 and 3 only bump a counter that observers can
     * react to, starting at 1 when the counter is unset. A null or any other type does nothing.
     */
    fun search() {
        when (taskType.value) {
            1 -> {
                load()
            }
            2 -> {
                searchSpecialTask.value = (searchSpecialTask.value ?: 0) + 1
            }
            3 -> {
                searchTemporaryTask.value = (searchTemporaryTask.value ?: 0) + 1
            }
            4 -> {
                loadSuper()
            }
        }
    }


    /** 任务池 */
    fun load() {
        // A reload starts again from page 1 and also refreshes the to-do counts, which loadMore
        // does not do.
        page = 1
        fetchTaskList()
        getTaskCount()
    }

    fun loadMore() {
        // The page is raised before the fetch so the request asks for the next page. The failure
        // callback in fetchTaskList steps it back.
        page += 1
        fetchTaskList()
    }


    fun loadProjectList() {
        // The project list is fetched at most once while it holds items. If a response has null
        // data, the list stays unset and a later call tries again.
        if(!projectList.value.isNullOrEmpty()){
            return
        }
        request(EquipmentManagementApiRetrofit.getRequestService()!!.getProjectList(HashMap()),
            {
                failureMessage.value = it
            },
            {
                if (it.data != null) {
                    projectList.value = it.data
                }
            }
        )
    }

    fun receiveTask(id: Long) {
        val params: HashMap<String, Any> = HashMap()
        params["id"] = id
        request(EquipmentManagementApiRetrofit.getRequestService()!!.receiveTask(params), {
            failureMessage.value = it
        }, {
            ToastUtils.show("领取任务成功")
            // After a successful claim, the task detail is fetched so it can be stored locally.
            // isResponseSucceed is set in the same callback, without waiting for that detail.
            getTaskDetail(id)
            isResponseSucceed.value = it
        })
    }

    /**
     * 获取任务详情
     */
    private fun getTaskDetail(id: Long) {
        val params: HashMap<String, Any> = HashMap()
        params["id"] = id
        // The failure callback is empty, so a failed detail fetch leaves no message and stores
        // nothing.
        request(EquipmentManagementApiRetrofit.getRequestService()!!.getTaskDetail(params), {

        }, {
            val task = it.data
            if (task != null) {
                XLog.i(TAG, task.toString())
                // The task is inserted only when no local copy with this id exists, so claiming
                // the same task twice does not store it twice.
                if(TaskManager.queryTaskFromNative(id) == null){
                    TaskManager.insertTaskIntoDB(task)
                }
            }
        })
    }

    fun assignTask(taskId: String, remarkInfo: String, staff: Staff) {
        val params: HashMap<String, Any> = HashMap()
        params["taskId"] = taskId
        params["remarkInfo"] = remarkInfo
        // Only non-null staff fields are sent, and a missing field leaves its key out of the
        // request entirely.
        if (staff.id != null) {
            params["userId"] = staff.id!!
        }
        if (staff.name != null) {
            params["userName"] = staff.name!!
        }
        if (staff.mobilePhone != null) {
            params["userPhone"] = staff.mobilePhone!!
        }

        request(EquipmentManagementApiRetrofit.getRequestService()!!.assignTask(params), {
            failureMessage.value = it
        }, {
            ToastUtils.show("指派任务成功")
            isResponseSucceed.value = it
        }
        )
    }

    private fun fetchTaskList() {
        val params: HashMap<String, Any> = HashMap()
        params["current"] = page
        params["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        params["searchParam"] = searchParam
        // Only tasks with status 1 or 2 are asked for, sorted ascending by taskLimitStartTime.
        searchParam["taskStatusIn"] =
            arrayOf(1, 2)
        searchParam["orderByAsc"] = "taskLimitStartTime"

        // A null search text leaves taskNameLike out, but an empty string is still sent.
        searchLive.value?.let {
            searchParam["taskNameLike"] = it
        }

        filterLive.value?.let {
            searchParam["taskFrequencyTypes"] = it
        }
        // The picked project and dates, as the other equipment list requests send them.
        selectedProject.value?.let { searchParam["projectIds"] = arrayListOf(it.id.toString()) }
        beginLive.value?.let { searchParam["taskDateStart"] = it }
        endLive.value?.let { searchParam["taskDateEnd"] = it }

        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.getTaskList(params),
            {
                // This undoes the increment from loadMore. For example, if a move from page 2 to
                // page 3 fails, page goes back to 2 and the next loadMore asks for 3 again. Page 1
                // is never lowered.
                if (page > 1) {
                    page -= 1
                }
                failureMessage.value = it
            },
            {
                if (it.data == null) {
                    totalCount.value = 0
                    taskList.value = ArrayList()
                    return@request
                }
                page = it.data?.current!!
                // For example, total 120 at size 50 gives true on page 2 (120 > 100) and false on
                // page 3 (120 > 150).
                hasMoreLive.value = (it.data?.total!! > page * it.data?.size!!)
                // Later pages append to the current list. If taskList was never set, cacheData is
                // null, nothing is appended and the list stays null.
                if (page > 1) {
                    val cacheData = taskList.value
                    cacheData?.addAll(it.data?.records!!)
                    taskList.value = cacheData
                } else {
                    taskList.value = it.data?.records
                }
                // When the response has no total, the count falls back to the number of tasks
                // loaded.
                totalCount.value = it.data?.total ?: taskList.value?.size
            }
        )

    }

    /**
     * --------------------------
     *        主管任务
     * --------------------------
     */

    fun loadSuper() {
        super_page = 1
        fetchSupervisorTask()
    }

    fun loadMoreSuper() {
        super_page += 1
        fetchSupervisorTask()
    }

    /**
     * Unlike fetchTaskList, this request sends only the name search, without frequency filter,
     * project or dates.
     */
    private fun fetchSupervisorTask() {
        val params: HashMap<String, Any> = HashMap()
        params["current"] = super_page
        params["size"] = super_size
        val searchParam = HashMap<String, Any>()
        params["searchParam"] = searchParam
        searchParam["taskStatusIn"] =
            arrayOf(1, 2)
        searchParam["orderByAsc"] = "taskLimitStartTime"

        searchLive.value?.let {
            searchParam["taskNameLike"] = it
        }

        request(
            EquipmentManagementApiRetrofit.getRequestService()!!.getSupervisorTaskList(params),
            {
                if (super_page > 1) {
                    super_page -= 1
                }
                failureMessage.value = it
            },
            {
                if (it.data == null) {
                    // A null response also sets the shared totalCount to zero, and the task pool
                    // list reads that same value.
                    totalCount.value = 0
                    supervisorrTaskLive.value = ArrayList()
                    return@request
                }
                super_page = it.data?.current!!
                hasSuperMoreLive.value = (it.data?.total!! > super_page * it.data?.size!!)
                if (super_page > 1) {
                    val cacheData = supervisorrTaskLive.value
                    cacheData?.addAll(it.data?.records!!)
                    supervisorrTaskLive.value = cacheData
                } else {
                    supervisorrTaskLive.value = it.data?.records
                }
                totalCount.value = it.data?.total ?: supervisorrTaskLive.value?.size


            }
        )
    }

    fun receiverSuperviorTask(id: String) {
        val params: HashMap<String, Any> = HashMap()
        params["id"] = id
        request(EquipmentManagementApiRetrofit.getRequestService()!!.receiveSupervisorTask(params), {
            failureMessage.value = it
        }, {
            ToastUtils.show("领取任务成功")
            // superviorResult gets the task id after either a claim or an assignment, so observers
            // cannot tell which action succeeded from this value alone.
            superviorResult.value = id

        })
    }

    fun assignSupervisorTask(id: String, remarkInfo: String, staff: Staff) {
        val params: HashMap<String, Any> = HashMap()
        params["taskId"] = id
        params["remarkInfo"] = remarkInfo
        if (staff.id != null) {
            params["userId"] = staff.id!!
        }
        if (staff.name != null) {
            params["userName"] = staff.name!!
        }
        if (staff.mobilePhone != null) {
            params["userPhone"] = staff.mobilePhone!!
        }

        request(EquipmentManagementApiRetrofit.getRequestService()!!.assignSupervisorTask(params),
            {
                failureMessage.value = it
            },
            {
                ToastUtils.show("指派任务成功")
                superviorResult.value = id
            }
        )
    }


    /**
     * 统计任务池待办数
     */
    fun getTaskCount() {
        val params: HashMap<String, Any> = HashMap()
        request(EquipmentManagementApiRetrofit.getRequestService()!!.taskPoolTodoNumber(params), {
            // A failed request sets the counts to null rather than keeping the previous values.
            tasksCount.value = null
        }, {
            tasksCount.value = it.data
        })
    }

}
