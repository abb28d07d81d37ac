/*
 * Downloads a task list and reconciles it with the tasks stored through TaskManager. clearTask
 * deletes local tasks that the server no longer returns and merges statuses through
 * dealTaskStatus, then the caller's success callback gets the merged list. After that,
 * downTaskDetail fetches details only for tasks not yet stored. All requests share one
 * CompositeSubscription owned by this singleton, which unSubscribe clears.
 */
package com.evlevia.module_equipment_management.utils

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_base.net.CallBack
import com.dz.module_base.utils.XLog
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
@Des:物资管理我的任务 任务下载
 */
object EquipmentMyTaskHelp {


    internal val TAG = "EquipmentMyTaskHelp"
    /**
     * The composite is created eagerly and the shown code only ever clears it, never unsubscribes
     * it, so the non-null assertions on it hold and later calls can keep adding.
     */
    private var mCompositeSubscription: CompositeSubscription? =
        CompositeSubscription()

    //页码
    private val page = 1

    //页大小
    private val pageSize = 100

    /**
     * The lock on this object only covers building and starting the request; the callbacks run
     * later on the main thread, outside it.
     */
    @Synchronized
    fun getTaskList(
        success: (tasks: ArrayList<Task>?) -> Unit,
        failure: (msg: String) -> Unit
    ) {
        XLog.i(TAG, "开始下载任务列表")
        val params: MutableMap<String, Any> = HashMap()
        // Only page 1 with size 100 is requested. Tasks beyond the first 100 are never fetched,
        // and clearTask deletes any local copies of them because they are absent from the list.
        params["current"] = page
        params["size"] = pageSize

        val searchParam: MutableMap<String, Any> = HashMap()
        params["searchParam"] = searchParam
        searchParam["taskStatusIn"] = arrayListOf(1, 2, 3)
        searchParam["taskType"] = 1
        var observable: Observable<BaseResponse<PageBean<Task>>> =
            EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(params)
        request(observable, { msg ->
            //下载失败
            XLog.i(TAG, " 任务列表下载完成 fail: $msg")
            failure.invoke(msg)
        }, { data ->
            XLog.i(TAG, "任务列表下载完成")
            // A missing data body returns quietly, calling neither success nor failure.
            if (data.data == null) return@request
            val tasks: ArrayList<Task>? = data.data?.records
            //2.清除本地不要的数据
            clearTask(tasks)
            //3.同步数据
            success.invoke(tasks)
            //4.开始下载详情
            downTaskDetail(tasks)
        })
    }

    /**
     * 处理任务状态
     * @param netTask 服务端任务
     * @param dbTask  本地任务
     */
    private fun dealTaskStatus(netTask: Task, dbTask: Task) {
        // When the server status has moved past the local one, the local record is updated and
        // written to the database. When the local copy is further along (3 or 5), the net Task is
        // overwritten in memory instead. For example, server 2 with local 3 gives a net Task
        // showing 3 with the local space and finish counts, and server 2 with local 5 shows 5.
        // Server statuses with no branch, such as 5, change nothing.
        when (netTask.taskStatus) {
            1 -> {
                if (dbTask.taskStatus != 1) {
                    dbTask.taskStatus = 1
                    dbTask.taskStatusName = "待开启"
                }

            }
            2 -> {
                if (dbTask.taskStatus == 1 || dbTask.taskStatus == 3) {
                    if (dbTask.taskStatus == 1) {
                        //状态修改了,写到数据库
                        dbTask.taskStatus = 2
                        dbTask.taskStatusName = "待执行"
                        TaskManager.updateTask(dbTask)

                    } else {
                        netTask.taskStatus = 3
                        netTask.taskStatusName = "执行中"
                        netTask.taskSpaceNum = dbTask.taskSpaceNum
                        netTask.taskFinishNum = dbTask.taskFinishNum
                    }
                } else if (dbTask.taskStatus == 5) {
                    netTask.taskStatus = 5
                    netTask.taskStatusName = "已完成"
                }
            }
            3 -> {
                if (dbTask.taskStatus == 5) {
                    netTask.taskStatus = 5
                    netTask.taskStatusName = "已完成"
                }
            }
            4 -> {
                if (dbTask.taskStatus != 4) {
                    dbTask.taskStatus = 4
                    dbTask.taskStatusName = "待审核"
                    TaskManager.updateTask(dbTask)
                }
            }
            6 -> {
                if (dbTask.taskStatus != 6) {
                    dbTask.taskStatus = 6
                    dbTask.taskStatusName = "已关闭"
                    TaskManager.updateTask(dbTask)
                }
            }
            // Status 7 from the server replaces only a local 1 or 2. A local 3 leaves both objects
            // untouched, and a local 5 keeps the task shown as completed.
            7 -> {
                if (dbTask.taskStatus == 5) {
                    netTask.taskStatus = 5
                    netTask.taskStatusName = "已完成"
                }else if(dbTask.taskStatus == 1 || dbTask.taskStatus == 2){
                    dbTask.taskStatus = 7
                    dbTask.taskStatusName = "已超期"
                    TaskManager.updateTask(dbTask)
                }
            }
        }
    }

    /**
     * 2.清除本地任务
     * 筛选本地的任务是否多了->删除
     * 筛选本地的是否有已接收到的，看是否需要改变状态
     */
    fun clearTask(taskList: ArrayList<Task>?) {
        //每个任务判断是否下架
        val queryAllTaskFromNative = TaskManager.queryAllTaskFromNative()
        if (queryAllTaskFromNative.isNullOrEmpty()) return
        for (dbTask in queryAllTaskFromNative!!) {
            //任务Id有没有匹配到
            var contain = false
            for (netTask in taskList!!) {
                if (netTask.id == dbTask.id) {
                    //已经在网络获取的里面包含了，不要删除
                    contain = true
                    //但是得同步自定义的东西：状态和下载到本地DB的表
                    dealTaskStatus(netTask, dbTask)
                    break
                }
            }
            // Deletion uses the local task's taskId field, while the match above compares id.
            if (!contain) {
                //此任务需要删除
                TaskManager.deleteTaskByID(dbTask.taskId)
            }
        }
    }

    @Synchronized
    fun downTaskDetail(taskList: ArrayList<Task>?) {
        if (taskList.isNullOrEmpty()) {
            return
        }
        // The local snapshot is taken once, before any detail is inserted, so it reflects only the
        // tasks stored before this call.
        val queryAllTaskFromNative = TaskManager.queryAllTaskFromNative()
        val request = Observable.from(taskList)
            .map { task ->
                //子线程 (本地已有的任务不再下载详情)
                val has =
                    queryAllTaskFromNative!!
                        .any { dbTask -> return@any task.id == dbTask.id }
                // -1L marks a task that is already stored and is skipped below, which relies on no
                // real task id being -1. For example, net ids 10 and 11 with 10 stored yield -1
                // and 11, so only 11 is fetched.
                if (has) return@map -1L else task.id
            }
            .map { trackId ->
                //子线程
                if (trackId != -1L) {
                    var params = HashMap<String, Any?>()
                    params.put("id", trackId)
                    XLog.i(TAG, "开始下载详情任务: $trackId")
                    var observable: Observable<BaseResponse<Task>> =
                        EquipmentManagementApiRetrofit.requestService!!.getTaskDetail(params)
                    // Each detail request is its own subscription in the shared composite. Its
                    // failure is only logged and never reaches the outer request, and a null data
                    // body inserts nothing.
                    mCompositeSubscription!!.add(observable.map {
                        var task : Task? =  it.data
                        if (task != null) {
                            TaskManager.insertTaskIntoDB(task)
                            XLog.i(TAG, "success: ${task.id}")
                        }
                    }.subscribe({ }, { e -> XLog.i(TAG, "fail: $trackId ${e.message}") }))
                }
            }
        // The outer stream only drives the per-task requests on the io scheduler; its Unit results
        // and any error are dropped by the empty callbacks.
        request(
            request,
            { msg: String -> //下载失败
            },
            { data: Unit -> //下载完成
            }
        )
    }

    private fun <O> request(
        observable: Observable<O>,
        failure: (msg: String) -> Unit,
        succeed: (data: O) -> Unit
    ) {
        addSubscription(observable, CallBack(failure, succeed))
    }

    private fun <O> addSubscription(
        observable: Observable<O>,
        subscriber: Subscriber<O>?
    ) {

        mCompositeSubscription!!.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        )
    }

    fun unSubscribe() {
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription!!.hasSubscriptions()) {
                // clear() cancels the current subscriptions but, unlike unsubscribe(), leaves the
                // composite usable for later downloads.
                mCompositeSubscription!!.clear()
            }
        }
    }

}
