/*
 * Backs an equipment task list screen by pulling tasks from a helper (falling back to the local
 * database), fetching paged server lists for two tabs, and syncing server-reported finished spaces
 * into locally stored tasks. Network and database work goes through BaseViewModel's request, where
 * the first lambda handles failure and the second handles success. The shared state is page,
 * tabSelectLive and currentActionTask. tabSelectLive must be set before loadNotCache or
 * loadMoreNotCache. currentActionTask must be filled by getCurrentActionTask or getTaskDetail
 * before ifHaseSpace or checkIsInOrder can find anything.
 */
package com.evlevia.module_equipment_management.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.equipment.CompleteSpace
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.bean.MyTaskCount
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.EquipmentMyTaskHelp
import com.evlevia.module_equipment_management.utils.TaskHttp
import com.evlevia.module_equipment_management.utils.TaskManager
import rx.Observable

class EquipmentMyTaskViewModel : BaseViewModel() {

    val TAG = "EquipmentMyTaskViewModel"
    /**
     * Read with !! by getNotCacheTaskList, so it must hold a value before any server paging call;
     * only 2 and 3 produce a request.
     */
    var tabSelectLive = MutableLiveData<Int>()
    var isResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()
    var needDownLoadTaskList: ArrayList<Task> = ArrayList()
    var needDownLoadTaskListBuffer: ArrayList<Task> = ArrayList()
    var needDeleteTaskList: ArrayList<Task> = ArrayList()
    var isDownLoading: Boolean = false

    var filterLive: MutableLiveData<ArrayList<String>> = MutableLiveData()

    var taskList: MutableLiveData<ArrayList<Task>> = MutableLiveData()

    var timeOutList: MutableLiveData<ArrayList<Task>> = MutableLiveData()

    var reviewList: MutableLiveData<ArrayList<Task>> = MutableLiveData()

    var taskStatus: MutableLiveData<Int> = MutableLiveData()
    var taskType: MutableLiveData<Int> = MutableLiveData(1)

    var tasksCount: MutableLiveData<MyTaskCount> = MutableLiveData()

    /**
     * One-based page number. loadNotCache resets it, loadMoreNotCache raises it, a failed request
     * rolls it back, and the server's current page overwrites it on success.
     */
    var page = 1
    val pageSize = 10
    var hasMoreLive = MutableLiveData<Boolean>()

    var timeoutTotal = MutableLiveData<Int>()
    var reviewTotal = MutableLiveData<Int>()

    /**
     * Filled either from the local database or from the server detail call; the space lookup and
     * order checks read it.
     */
    var currentActionTask: com.dz.module_database.equipment.Task? = null


    /**
     * Cached path, with no paging: the task list comes from the helper or the database, plus the
     * counts.
     */
    fun load() {
        loadTaskList()
        getTaskCount()
    }

    /**
     * Resetting to page 1 makes the success branch replace the tab's list and totals instead of
     * appending.
     */
    fun loadNotCache() {
        page = 1
        getNotCacheTaskList()
        getTaskCount()
    }

    /**
     * The page is raised before the request; if the request fails it is lowered again, so repeated
     * failures do not skip pages.
     */
    fun loadMoreNotCache() {
        page++
        getNotCacheTaskList()
        getTaskCount()
    }

    /**
     * 从服务器分页获取数据
     * tab 2 的 taskStatusIn 传 [7]，tab 3 传 [4]
     */

    @Synchronized
    private fun getNotCacheTaskList() {
        // Request body is {current, size, searchParam{taskType, taskStatusIn}}, where taskStatusIn
        // is a one-element status array chosen by the tab.
        val map = HashMap<String, Any>()
        map["current"] = page
        map["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        searchParam["taskType"] = 1//任务类型
        val tab = tabSelectLive.value!!
        when (tab) {
            2 -> {
                val taskStatusIn = arrayOf(7)
                searchParam["taskStatusIn"] = taskStatusIn
            }

            3 -> {
                val taskStatusIn = arrayOf(4)
                searchParam["taskStatusIn"] = taskStatusIn
            }

            else -> {
                XLog.e(TAG, "searchParam数据错误")
                return
            }
        }
        request(EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(map), {
            // On failure, page 3 drops back to 2, and the current tab's list is replaced with an
            // empty one even during load-more.
            if (page > 1) page--
            when (tab) {
                2 -> timeOutList.value = arrayListOf()
                3 -> reviewList.value = arrayListOf()
            }
            failureMessage.value = it
        }, {
            if (it.data == null) return@request
            page = it.data?.current!!
            // More pages exist while total exceeds size times page; with total 25 and size 10,
            // page 2 gives 25 > 20 (true) and page 3 gives 25 > 30 (false).
            hasMoreLive.value = (it.data?.total!!)  > (it.data?.size!!) * page
            // Appending copies the old list into a new ArrayList, so observers receive a new
            // instance rather than a mutated one.
            if (page > 1) {
                when (tab) {
                    2 -> {
                        val listNew = timeOutList.value?.toMutableList() ?: arrayListOf()
                        it.data?.let { data -> listNew.addAll(data.records) }
                        timeOutList.value = ArrayList(listNew)
                    }

                    3 -> {
                        val listNew = reviewList.value?.toMutableList() ?: arrayListOf()
                        it.data?.let { data -> listNew.addAll(data.records) }
                        reviewList.value = ArrayList(listNew)
                    }
                }
            } else {
                // Only a first-page response sets the tab totals.
                when (tab) {
                    2 -> {
                        timeOutList.value = it.data?.records
                        timeoutTotal.value = it.data?.total
                    }
                    3 -> {
                        reviewList.value = it.data?.records
                        reviewTotal.value = it.data?.total
                    }
                }
            }
        })
    }


    /**
     * On success, the tasks feed the space sync. On failure, statuses 1 to 3 are read from the
     * local database and no sync runs.
     */
    private fun loadTaskList() {
        EquipmentMyTaskHelp.getTaskList({
            if (it == null) {
                taskList.value = arrayListOf()
            } else {
                taskList.value = it
            }

            getCompleteSpaceDetailList(taskList.value)

        }, {
            failureMessage.value = it
            taskList.value = TaskManager.queryAllTaskFromNative(arrayListOf(1, 2, 3))

        })
    }

    /**
     * Handles tasks in status 2 or 3. If their finished count equals their space count, all spaces
     * are uploaded with no-op callbacks; otherwise their ids are gathered for a server query of
     * finished spaces.
     */
    private fun getCompleteSpaceDetailList(data: ArrayList<Task>?) {

        if (data.isNullOrEmpty()) return
        val ids = ArrayList<String>()
        for (task in data) {
            if (task.taskStatus == 2 || task.taskStatus == 3) {
                // 所有空间已完成，直接上传
                if (task.taskFinishNum == task.taskSpaceNum) {
                    TaskHttp().sendAllSpaces(task, object : TaskHttp.HttpCallBack {
                        override fun success(any: Any?) {

                        }

                        override fun fail(any: Any?) {

                        }
                    })


                } else {
                    // 未全部完成，向服务器查询已完成的空间
                    ids.add(task.id.toString())
                }
            }
        }

        // With no partly finished tasks, no query is sent.
        if (ids.isEmpty()) return

        val params = java.util.HashMap<String, Any>()
        params["taskIds"] = ids
        val call = EquipmentManagementApiRetrofit.requestService!!.getCompleteSpaceDetailList(params)

        // Query failure is ignored; an empty or null result stops here.
        request(call,
            { },
            {
                if (it.data


                        .isNullOrEmpty()
                ) return@request
                completeSpaceList(it.data!!)
            }
        )
    }

    /**
     * Merges the server's finished spaces into local tasks inside an Observable handed to request;
     * the Observable never emits, so the callbacks do nothing.
     */
    private fun completeSpaceList(data: ArrayList<CompleteSpace>) {

        val observable = Observable.create<Any> {
            for (space in data) {
                val taskId = space.getId()
                val taskSpaceList = space.getTaskSpaceList()
                if (TextUtils.isEmpty(taskId)) {
                    continue
                }
                if (taskSpaceList.isNullOrEmpty()) {
                    continue
                }
                // A failed lookup, such as an id that toLong cannot parse, becomes null, and the
                // entry is skipped by the next check.
                val dbTask = try {
                    TaskManager.queryTaskFromNative(taskId.toLong())
                } catch (e: Exception) {
                    null
                }

                Thread.sleep(50)

                if (dbTask?.taskSpaceList.isNullOrEmpty()) {
                    continue
                }
                for (sSpace in taskSpaceList) {
                    var dSpace =
                        dbTask!!.taskSpaceList.find { it -> it.buildSpaceId == sSpace.buildSpaceId }

                    // Only local spaces that are neither flagged finished nor already posted are
                    // updated; server spaces with no local match are ignored.
                    if (dSpace != null) {
                        if (dSpace.finishFlag == 1 || dSpace.isPost) {
                            // do nothing
                        } else {
                            // Example: the local spaces are A and B finished plus C; the server
                            // reports C, so checkTaskFinish returns true, the status becomes 5 and
                            // the finished count goes up by 1. Tasks in other statuses skip this
                            // change but are still written below.
                            if (dbTask.taskStatus == 1 || dbTask.taskStatus == 2 || dbTask.taskStatus == 3) {

                                // 判断任务是否已经完成了
                                if (checkTaskFinish(dbTask, sSpace)) {
                                    dbTask.taskStatus = 5
                                    dbTask.taskStatusName = "已完成"
                                    dbTask.taskFinishNum = dbTask.taskFinishNum?.plus(1)
                                } else {
                                    dbTask.taskStatus = 3
                                    dbTask.taskStatusName = "执行中"
                                }
                            }
                            TaskManager.updateTask(dbTask)
                            Thread.sleep(50)
                            TaskManager.updateCompleteSpace(taskId, sSpace, dbTask)
                            Thread.sleep(50)
                        }
                    }

                }
            }
        }

        request(
            observable,
            {
            },
            {
            })
    }

    /**
     * True when every space other than the given one has finishFlag 1; a null or empty list counts
     * as finished.
     */
    private fun checkTaskFinish(task: Task, space: Space): Boolean {
        val taskSpaceList = task.taskSpaceList
        if (taskSpaceList.isNullOrEmpty()) return true
        for (tSpace in taskSpaceList) {
            if (tSpace.buildSpaceId == space.buildSpaceId) continue;
            if (tSpace.finishFlag == 1) continue
            return false
        }
        return true

    }

    /**
     * Wraps the database lookup in a response with code "200" so the shared request path can be
     * used; the callback runs on success only.
     */
    fun getCurrentActionTask(id: Long,callBack: (()->Unit)? = null) {
        val observable = Observable.create<BaseResponse<Any>> {
            currentActionTask = TaskManager.queryTaskFromNative(id)
            val baseResponse = BaseResponse<Any>()
            baseResponse.code="200"
            it.onNext(baseResponse)
        }
        request(observable,{
            failureMessage.value = it
        },{
            callBack?.invoke()
        })
    }

    /**
     * Every space must have finishFlag 1; a null or empty space list returns true.
     */
    fun checkIsAllFinished(task: Task): Boolean {
        task.taskSpaceList?.let {
            for (space in it) {
                if (space.finishFlag!=1){
                    return false
                }
            }
        }
        return true

    }

    /**
     * Linear search of the current task's spaces by buildSpaceId; returns null when no task is
     * loaded or nothing matches.
     */
    fun ifHaseSpace(id: String?): Space? {
        if (currentActionTask?.taskSpaceList!=null){
            for (space in currentActionTask?.taskSpaceList!!) {
                if (space.buildSpaceId==id){
                    return space
                }
            }
        }
        return null
    }

    /**
     * On success with data, the task becomes current and is stored in the database; the callback
     * gets true only when data was present. Failure shows a toast and passes false.
     */
    fun getTaskDetail(id: Long, callBack: ((Boolean)->Unit)? = null) {
        val map = hashMapOf<String, Any>("id" to id)
        XLog.i(TAG, "获取任务详情: $id")
        request(
            EquipmentManagementApiRetrofit.requestService!!.getTaskDetail(map),
            {
                callBack?.invoke(false)
                ToastUtils.show(it)
                XLog.i(TAG, it)
            },
            {
                it.data?.let {
                    currentActionTask = it
                    TaskManager.insertTaskIntoDB(it)
                }
                callBack?.invoke(it.data!=null)
                XLog.i(TAG, it.data?.toString() ?: "无数据")
            }
        )
    }


    /**
     * Loads every task row from the current user's database, publishes them to taskList, then
     * calls load, which replaces them from the helper.
     */
    private fun getMyTaskListFromDB(
        current: Int,
        size: Int,
        projectIds: String?,
        taskStatusIn: ArrayList<Int>?
    ) {
        val observable = Observable.create<BaseResponse<ArrayList<Task>>> {
            val data =
                GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId())
                    .session.taskDao.loadAll()
            val response = BaseResponse<ArrayList<Task>>()
            response.code = "200"
            response.data = data as ArrayList<Task>?
            it.onNext(response)
        }
        request(observable, {
            failureMessage.value = it
        }, {
            taskList.value = it.data
            load()
        })
    }

    /**
     * When taskOperationOrder is 1, a space may be acted on only if it is first or the space
     * before it has finishFlag 1. For spaces [A, B, C], B passes only when A is finished, and an
     * unknown id fails. With no current task or any other order, it returns true.
     */
    fun checkIsInOrder(spaceId: String?): Boolean {
        currentActionTask?.let {
            if (it.taskOperationOrder == 1) {
                for ((index, space) in it.taskSpaceList!!.withIndex()) {
                    if (space.buildSpaceId == spaceId) {
                        if (index == 0) return true
                        if (index > 0) {
                            if (currentActionTask?.taskSpaceList!![index - 1].finishFlag == 1) {
                                return true
                            }
                        }
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * On failure the count is set to null, so observers see it cleared rather than a stale value.
     */
    fun getTaskCount() {
        val map = HashMap<String, Any>()
        request(
            EquipmentManagementApiRetrofit.requestService!!.myTaskTodoNumber(map),
            {
                tasksCount.value = null
            },
            {
                tasksCount.value = it.data
            }
        )

    }
}
