/*
 * Backs the task screens. It builds paged query maps and single-task action requests for the
 * equipment API, publishes the results through LiveData, and mirrors the user's tasks into a
 * per-user GreenDao database. The "my tasks" path shows the local copy first, then loads the
 * network page, then compares that page with the database to queue downloads and deletions.
 * getTaskDetail works through that queue one task at a time, guarded by isDownLoading and a side
 * buffer. Submitting a space (sendSpace) or a whole task (send) uploads local images first, writes
 * the returned URLs back into stored image rows, then posts the form; sendSpace can chain into
 * send. currentActionTask is filled by getCurrentActionTask and read by ifHaseSpace.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.DeviceDao
import com.dz.module_database.db.DeviceMeterDao
import com.dz.module_database.db.SpaceDao
import com.dz.module_database.db.StandardDao
import com.dz.module_database.db.StandardDetailDao
import com.dz.module_database.db.TaskDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.Device
import com.dz.module_database.equipment.PostSpace
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Standard
import com.dz.module_database.equipment.Task
import com.dz.module_database.equipment.TaskImage
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.TaskManager
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable

/**
 * 任务列表
 */
class TaskListViewModel : BaseViewModel() {

    /**
     * Holds the page currently shown. Every list-loading method overwrites it with the latest page
     * instead of appending. The diff helpers read it with !!, so it must hold a value before
     * downLoadTask runs.
     */
    var taskList: MutableLiveData<ArrayList<Task>> = MutableLiveData()

    var fragmentType = 1
    // 返回数据需要的信息
    var current = 1
    /**
     * Set true when the returned page is as long as the page size, for example size 10 with 10
     * records. Seven records give false. downLoadTask only collects deletions when page 1 came
     * back with haveMore false, because then the first page holds every task.
     */
    var haveMore = true
    var isRefresh = true

    /**
     * Receives the raw response of single-task actions (receive, return, audit, close request,
     * withdraw, assign, forward) so the screen can react once the server accepts them.
     */
    var isResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    //缓存需要下载到数据库的任务列表
    var needDownLoadTaskList: ArrayList<Task> = ArrayList()
    /**
     * While a download chain is running, newly found tasks land here rather than in
     * needDownLoadTaskList. After each fetched task, getTaskDetail moves them into the live queue,
     * skipping any already queued, and then clears this buffer.
     */
    var needDownLoadTaskListBuffer: ArrayList<Task> = ArrayList()
    // 缓存需要删除的任务
    var needDeleteTaskList: ArrayList<Task> = ArrayList()
    // 是否正在下载，来控制下载数据安全
    var isDownLoading = false
    //当前操作的工单
    var currentActionTask: Task? = null

    //提交任务监听事件
    var submitTaskSuccess: MutableLiveData<Long> = MutableLiveData()


    /**
     * 获取任务工单列表（网络）
     *
     * @param current         第几页
     * @param size            一页多少
     * @param projectIds      项目ID
     * @param beginTime       开始时间
     * @param endTime         结束时间
     * @param taskNameLike    搜索条件
     */
    fun getTaskList(current: Int, size: Int, projectIds: String?, beginTime: String? = null, endTime: String? = null,
                    taskNameLike: String? = null) {
        // All list calls share this paged request shape: current and size at the top level, with
        // filters nested under searchParam. A null filter is left out of the map rather than sent
        // as null.
        val reqMap = HashMap<String, Any>()
        reqMap["current"] = current
        reqMap["size"] = size
        val reqBean = HashMap<String, Any>()
        reqMap["searchParam"] = reqBean
        // The single project id is sent as a one-element list under projectIds.
        projectIds?.run {  reqBean["projectIds"] = arrayListOf(this) }
        beginTime?.run {  reqBean["taskDateStart"] = this }
        endTime?.run {  reqBean["taskDateEnd"] = this }
        taskNameLike?.run {  reqBean["taskNameLike"] = this }
        request(
            EquipmentManagementApiRetrofit.requestService!!.getTaskList(reqMap),
            failure = { failureMessage.value = it },
            succeed = {
                if (it.data == null) {
                    // A null data body still publishes an empty list, so observers receive a
                    // value.
                    taskList.value = ArrayList()
                } else {
                    // Keeps the page number the server echoes back; downLoadTask checks it to
                    // decide whether deletions are allowed.
                    this.current = it.data!!.current!!
                    it.data!!.records?.run {
                        taskList.value = this
                        // Compares the record count with the page size the server reports, not
                        // with the size argument.
                        haveMore = this.size >= it.data!!.size!!
                    }
                    // Assigned again regardless of the records check, so a page whose records are
                    // null publishes null.
                    taskList.value = it.data?.records
                }
            }
        )
    }

    /**
     *
     *获取历史工单列表数据
     *
     * @param current
     * @param size
     * @param projectIds
     * @param taskStatusIn
     * @param taskDateStart
     */
    fun getHistoryTaskList(current: Int, size: Int, projectIds: String?, taskStatusIn: ArrayList<Int>?,
                    taskDateStart: String?) {

        // Uses the same paged map as getTaskList, with status and start-date filters, sent to the
        // getMyTaskList endpoint. Unlike getMyTaskListFromNet, it does not start a database sync.
        val reqMap = HashMap<String, Any>()
        reqMap["current"] = current
        reqMap["size"] = size
        val reqBean = HashMap<String, Any>()
        reqMap["searchParam"] = reqBean
        projectIds?.run {  reqBean["projectIds"] = arrayListOf(this) }
        taskStatusIn?.run {  reqBean["taskStatusIn"] = this}
        taskDateStart?.run {  reqBean["taskDateStart"] = this }
        request(
            EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(reqMap),
            failure = { failureMessage.value = it },
            succeed = {
                if (it.data == null) {
                    taskList.value = ArrayList()
                } else {
                    this.current = it.data!!.current!!
                    it.data!!.records?.run {
                        taskList.value = this
                        haveMore = this.size >= it.data!!.size!!
                    }
                    taskList.value = it.data?.records
                }
            }
        )

    }



    /**
     * 获取我的任务
     *
     * @param current      第几页
     * @param size         一页多少
     * @param projectIds   项目ID
     * @param taskStatusIn 工单状态
     */
    fun getMyTaskList(current: Int, size: Int, projectIds: String?, taskStatusIn: ArrayList<Int>?) {
        //列表为空时从本地数据库获取数据，否则从网络获取数据
        if (this.taskList.value == null || this.taskList.value!!.size <= 0) {
            // With no list shown yet, the database copy is displayed first. getMyTaskListFromDB
            // then chains into the network fetch, so both branches end with a network call.
            getMyTaskListFromDB(current, size, projectIds, taskStatusIn)
        } else {
            // Once a list is shown, the local step is skipped and only the network page is
            // fetched.
            getMyTaskListFromNet(current,size,projectIds,taskStatusIn)
        }
    }

    /**
     * 获取任务工单列表（网络）
     *
     * @param current         第几页
     * @param size            一页多少
     * @param projectIds      项目ID
     * @param taskStatusIn    工单状态
     */
    private fun getMyTaskListFromNet(current: Int, size: Int, projectIds: String?, taskStatusIn: ArrayList<Int>?) {
        val reqMap = HashMap<String, Any>()
        reqMap["current"] = current
        reqMap["size"] = size
        val reqBean = HashMap<String, Any>()
        reqMap["searchParam"] = reqBean
        projectIds?.run {  reqBean["projectIds"] = arrayListOf(this) }
        taskStatusIn?.run {  reqBean["taskStatusIn"] = this}
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.getMyTaskList(reqMap),
                failure = { failureMessage.value = it },
                succeed = {
                    if (it.data == null) {
                        taskList.value = ArrayList()
                    } else {
                        this.current = it.data!!.current!!
                        it.data!!.records?.run {
                            taskList.value = this
                            haveMore = this.size >= it.data!!.size!!
                        }
                        // Published before downLoadTask runs, because the diff inside downLoadTask
                        // reads taskList.value.
                        taskList.value = it.data?.records
                        //获取数据后去数据库中对比，下载未下载数据
                        downLoadTask()
                    }
                }
        )
    }

    /**
     * 获取任务工单列表（本地数据库）
     *
     * @param current         第几页
     * @param size            一页多少
     * @param projectIds      项目ID
     * @param taskStatusIn    工单状态
     */
    private fun getMyTaskListFromDB(current: Int, size: Int, projectIds: String?, taskStatusIn: ArrayList<Int>?) {
        // Wraps a full taskDao load in a synthetic response with code "200" so it passes through
        // the same request pipeline as network calls. The paging and filter arguments are not
        // applied to this local query; they are only forwarded to the network call made on
        // success.
        request(observable =
        Observable.create<BaseResponse<ArrayList<Task>>> {
            // Loads every stored task in the current user's database, whatever its project or
            // status, and casts the result to ArrayList.
            val data = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.loadAll() as ArrayList<Task>
            val baseResponse = BaseResponse<ArrayList<Task>>()
            baseResponse.code = "200"
            baseResponse.data = data
            it.onNext(baseResponse)
        },
            failure = { failureMessage.value = it },
            succeed = {
                taskList.value = it.data
                //启动网络获取列表数据
                getMyTaskListFromNet(current, size, projectIds, taskStatusIn)
            }
        )
    }

    /**
     * 获取审批任务
     *
     * @param current    第几页
     * @param size       一页多少
     * @param projectIds 项目ID
     * @param auditStatus 审批状态
     */
    fun getAuditList(current: Int, size: Int, projectIds: String?, auditStatus: String? = "0") {
        // auditStatus defaults to "0". Passing null explicitly leaves the filter out.
        val reqMap = HashMap<String, Any>()
        reqMap["current"] = current
        reqMap["size"] = size
        val reqBean = HashMap<String, Any>()
        reqMap["searchParam"] = reqBean
       projectIds?.run {  reqBean["projectIds"] = arrayListOf(this) }
        auditStatus?.run {  reqBean["auditStatus"] = this}
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.getAuditList(reqMap),
                failure = { failureMessage.value = it },
                succeed = {
                    if (it.data == null) {
                        taskList.value = ArrayList()
                    } else {
                        this.current = it.data!!.current!!
                        it.data!!.records?.run {
                            taskList.value = this
                            haveMore = this.size >= it.data!!.size!!
                        }
                        taskList.value = it.data?.records
                    }
                }
        )
    }

    /**
     * 领取任务
     * @param id 任务ID
     */
    fun receiveTask(id: Long) {
        // The server response goes straight to isResponseSucceed, with no local database change.
        val reqMap = HashMap<String, Any?>()
        reqMap["id"] = id
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.receiveTask(reqMap),
                failure = { failureMessage.value = it },
                succeed = { isResponseSucceed.value = it }
        )
    }

    /**
     * 退回任务
     * @param id 任务ID
     */
    fun returnTask(id: Long) {
        val reqMap = HashMap<String, Any?>()
        reqMap["id"] = id
        request(
            observable = EquipmentManagementApiRetrofit.requestService!!.returnTask(reqMap).map {
                if (it.code == "200") {
                    deleteTaskByID(id)
                }
                return@map it
            },
            failure = { failureMessage.value = it },
            succeed = {
                ToastUtils.show("退回任务成功")
                isResponseSucceed.value = it
            }
        )
    }

    /**
     *  根据网络获取数据更新数据库中数据
     *  1、去数据库中查询未下载下来的数据，保存到数据库
     *  2、去数据库中查询需要删除的机器的任务，删除数据库
     */
    private fun downLoadTask() {
        // Both diffs run inside the observable, reading the database and the current taskList. If
        // a chain is already running, new tasks go only to the buffer and no deletion is
        // attempted. Otherwise deletions run first, then the head of the queue starts the
        // getTaskDetail chain.
        request(
            observable = Observable.create<String> {
                //判断是否在下载
                if (isDownLoading) {
                    //需要下载的数据添加进来
                    needDownLoadTaskListBuffer.addAll(queryNeedToDownloadTask())
                } else {
                    //需要下载的数据添加进来
                    needDownLoadTaskList.addAll(queryNeedToDownloadTask())
                    //需要删除数据添加进来（仅当第一页已包含全部任务时）
                    if (current == 1 && !haveMore) {
                        // For example, current 1 with 5 records against a page size of 20 leaves
                        // haveMore false. Any stored task missing from those 5 is then treated as
                        // gone from the server. A later or partial page cannot justify deleting
                        // stored tasks.
                        needDeleteTaskList.addAll(queryNeedToDeleteTask())
                    }
                    //删除对应的数据库数据
                    if (needDeleteTaskList.size > 0) {
                        // deleteTaskListFromDb removes each entry from needDeleteTaskList as it
                        // goes, so the list ends up empty.
                        deleteTaskListFromDb(needDeleteTaskList)
                    }
                    //开始下载数据库
                    if (needDownLoadTaskList.size > 0) {
                        // Only the head of the queue is fetched here. getTaskDetail removes it on
                        // success and then fetches the next one.
                        getTaskDetail(needDownLoadTaskList[0].id)
                    }
                }
            },
            failure = { },
            succeed = {

            }
        )
    }

    /**
     * 删除数据库数据
     */
    private fun deleteTaskByID(id: Long) {
        //删除工单
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.queryBuilder().where(TaskDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除工单标准
        TaskManager.getStandardListNoType(id)?.forEach {
            // Standard details are keyed by the standard's id rather than the task id. The task's
            // standards are therefore listed through TaskManager and each one's details deleted,
            // while the other tables are cleared by their TaskId column.
            // executeDeleteWithoutDetachingEntities deletes rows in SQL and leaves already-loaded
            // entities in the session.
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.queryBuilder().where(StandardDetailDao.Properties.StandardNewId.eq(it.id)).buildDelete().executeDeleteWithoutDetachingEntities()
        }
        //删除基准点
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.queryBuilder().where(SpaceDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除基准点标准
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.queryBuilder().where(StandardDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除基准点图片
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.queryBuilder().where(TaskImageDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除基准点设备
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceDao.queryBuilder().where(DeviceDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除基准点表计
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceMeterDao.queryBuilder().where(DeviceMeterDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
    }

    /**
     * Iterates a copy because each task is removed from the passed list inside the loop; removing
     * from the list being iterated would throw ConcurrentModificationException. Every task's id
     * must be non-null.
     */
    private fun deleteTaskListFromDb(list: ArrayList<Task>) {
        val tempList = ArrayList<Task>()
        tempList.addAll(list)
        tempList.forEach {
            //删除所有数据库数据
            deleteTaskByID(it.id!!)
            //删除集合中数据
            list.remove(it)
        }
    }

    /**
     * 从数据库中查询出需要下载的工单
     */
    private fun queryNeedToDownloadTask(): ArrayList<Task> {
        //从数据库中查出所有的任务
        val list = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.loadAll()
        //保存本地与网络不一样的任务
        val needToDownloadTask = ArrayList<Task>()
        // Membership is tested with Task.equals against the loaded rows. Which server tasks count
        // as already stored therefore depends on how Task defines equality.
        for (task in taskList.value!!) {
            if (!list.contains(task)) {
                needToDownloadTask.add(task)
            }
        }
        return needToDownloadTask
    }

    /**
     * 从数据库中查询出需要删除的工单
     */
    private fun queryNeedToDeleteTask(): ArrayList<Task> {
        //从数据库中查出所有的任务
        val list = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.loadAll()
        val needToDeleteTask = ArrayList<Task>()
        // The reverse diff: stored tasks that do not appear in the current page.
        for (task in list) {
            if (!taskList.value!!.contains(task)) {
                needToDeleteTask.add(task)
            }
        }
        return needToDeleteTask
    }

    /**
     * 获取工单详情（加入数据库）
     *
     * @param id 工单ID
     */
    private fun getTaskDetail(id: Long) {
        // Set before the request so that a diff running in the meantime goes to the buffer instead
        // of starting a second chain. It is cleared on failure or once the queue drains.
        isDownLoading = true
        val reqMap = HashMap<String, Any>()
        reqMap["id"] = id
        request(
            observable = EquipmentManagementApiRetrofit.requestService!!.getTaskDetail(reqMap).map {
                val task = it.data
                if (task != null) {
                    //将数据保存到数据库
                    if (!arrayOf(0, 2).contains(task.taskType)) {
                        TaskManager.insertTaskIntoDB(task)
                    }
                }
                return@map Unit
            },
            failure = {
                isDownLoading = false
                failureMessage.value = it
            },
            succeed = {
                if (needDownLoadTaskList.size > 0) {
                    // Drops the head of the queue, which is the task just fetched.
                    needDownLoadTaskList.removeAt(0)
                }
                for (task in needDownLoadTaskListBuffer) {
                    // Buffered tasks join the queue without duplicates, judged by Task.equals.
                    if (!needDownLoadTaskList.contains(task)) {
                        needDownLoadTaskList.add(task)
                    }
                }
                needDownLoadTaskListBuffer.clear()
                if (needDownLoadTaskList.size > 0) {
                    // Each success starts the next fetch, so tasks download one at a time. On
                    // failure the chain stops, isDownLoading is reset, and the remaining tasks
                    // stay queued until the next downLoadTask.
                    getTaskDetail(needDownLoadTaskList[0].id)
                } else {
                    isDownLoading = false
                }
            }
        )
    }

    /**
     * 指派工单
     * @param taskId        工单id
     * @param remarkInfo    指派附言
     * @param staff         被指派人
     */
    fun assignTask(taskId: String, remarkInfo: String, staff: Staff) {
        // Staff fields that are null are left out of the request.
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        staff.id?.run {  reqMap["userId"] = this }
        staff.name?.run {  reqMap["userName"] = this }
        staff.mobilePhone?.run {  reqMap["userPhone"] = this }
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.assignTask(reqMap),
                failure = { failureMessage.value = it },
                succeed = {
                    ToastUtils.show("指派任务成功")
                    isResponseSucceed.value = it
                }
        )
    }

    /**
     * 审核工单
     * @param taskId     工单id
     * @param remarkInfo 审批评语
     * @param auditFlag  是否批准
     * @param workHour   审批工时
     */
    fun auditTask(taskId: String, remarkInfo: String, auditFlag: String, workHour: String? = null) {
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        reqMap["auditFlag"] = auditFlag
        // An absent or empty work hour is sent as "0".
        if (workHour != null && workHour.isNotEmpty()) reqMap["workHour"] = workHour else reqMap["workHour"] = "0"
        request(
            observable = EquipmentManagementApiRetrofit.requestService!!.auditTask(reqMap),
            failure = { failureMessage.value = it },
            succeed = { isResponseSucceed.value = it }
        )
    }

    /**
     * 申请关闭工单
     * @param taskId    工单id
     * @param remarkInfo 附言
     */
    fun applyCloseTask(taskId: String, remarkInfo: String) {
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.applyCloseTask(reqMap),
                failure = { failureMessage.value = it },
                succeed = { isResponseSucceed.value = it }
        )
    }

    /**
     * 撤回任务
     * @param taskId 工单id
     */
    fun withdrawTask(taskId: String) {
        val reqMap = HashMap<String, Any>()
        // This endpoint takes the task id under the key "id", not "taskId".
        reqMap["id"] = taskId
        request(
                observable = EquipmentManagementApiRetrofit.requestService!!.withdrawTask(reqMap),
                failure = { failureMessage.value = it },
                succeed = { isResponseSucceed.value = it }
        )
    }

    /**
     * 判断当前基准点是否存在于任务中,不存在返回null
     * @param id 基准点id
     */
    fun ifHaseSpace(id: String?): Space? {
        // Scans currentActionTask's spaces linearly by buildSpaceId. Returns null when
        // getCurrentActionTask has not filled currentActionTask or the task has no space list.
        if (currentActionTask?.taskSpaceList != null) {
            for (space in currentActionTask?.taskSpaceList!!) {
                if (space.buildSpaceId == id) {
                    return space
                }
            }
        }
        return null
    }

    /**
     * Submits a whole task. The body carries the task id, its standards, only the spaces with
     * finishFlag 1 (wrapped in PostSpace), and the status as an Int. The map is built before the
     * observable chain starts.
     */
    fun send(task: Task) {
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = task.id
        task.standardList?.run { reqMap["standardList"] = this }
        val finishedSpaceList = getFinishedSpaceList(task)
        XLog.i("okhttp TAG", "postSpace: " + finishedSpaceList)
        reqMap["nodeList"] = finishedSpaceList
        task.taskStatus?.run {  reqMap["taskStatus"] = this.toInt()}

        XLog.i("okhttp TAG", "reqMap: " + reqMap)

        // The chain takes one of two shapes. With local images, it uploads them, writes the
        // returned URLs into the stored TaskImage rows, then calls submitTask. Without local
        // images, submitTask is called directly and the second flatMap receives its response.
        request(
                observable = Observable.create<Any> {
                    //预先加载基准点及设备的关联数据
                    if (task.taskSpaceList != null) {
                        for (space in task.taskSpaceList!!) {
                            // Reading these getters inside the observable loads the space and
                            // device relations before getTaskNeedSendImage and updateImageData
                            // walk them.
                            space.standardList
                            for (taskSpaceDevice in space.taskSpaceDeviceList) {
                                taskSpaceDevice.taskSpaceDeviceItemList
                            }
                        }
                    }
                    // The emitted value is ignored; it only starts the chain.
                    it.onNext(200)
                }.map {
                    return@map getTaskNeedSendImage(task)
                }.flatMap {
                    if (it.size > 0) {
                        //先上传图片
                        return@flatMap EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(it)
                    } else {
                        //图片为空的时候直接提交工单
                        return@flatMap EquipmentManagementApiRetrofit.requestService!!.submitTask(reqMap)
                    }
                }.flatMap {
                    // A file list here means the previous step was the image upload.
                    val imageResponse = checkDataType<List<FileBean>>(it)
                    if (imageResponse != null) {
                        updateImageData(imageResponse, task)
                        //图片不为空的时候封装数据提交任务
                        return@flatMap EquipmentManagementApiRetrofit.requestService!!.submitTask(reqMap)
                    } else {
                        // The previous step was already the submit, so its response is passed
                        // on instead of submitting twice.
                        @Suppress("UNCHECKED_CAST")
                        return@flatMap Observable.just(it as BaseResponse<Any>)
                    }
                },
                failure = { failureMessage.value = it },
                succeed = {
                    if (it.code == "200") {
                        // Observers receive the submitted task id only on code "200". Any other
                        // code is reported through failureMessage.
                        submitTaskSuccess.value = task.id
                    } else {
                        failureMessage.value = it.message
                    }
                }
        )
    }


    /**
     * Submits one space of a task, read fresh from the database with unfinished devices filtered
     * out, using the same upload, rewrite and post steps as send. cachedSpace carries the loaded
     * space from the first step into the later ones.
     */
    fun sendSpace(spaceId: String, task: Task) {
        // 缓存的基准点数据
        var cachedSpace: Space? = null
        request(
            observable = Observable.create<Space> { orginSpace ->
                cachedSpace = queryNeedSendSpaceDataFromDBById(spaceId, task)
                // Emits the space loaded by queryNeedSendSpaceDataFromDBById for the image step
                // below.
                orginSpace.onNext(cachedSpace)
            }.map {
                return@map getSpaceNeedSendImage(it)
            }.flatMap {
                if (it.size > 0) {
                    //先上传图片
                    return@flatMap EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(it)
                } else {
                    // Without local images, the space is posted directly, wrapped in PostSpace.
                    return@flatMap if (cachedSpace != null) {
                        //图片为空的时候直接提交基准点
                        EquipmentManagementApiRetrofit.requestService!!.completeTask(PostSpace(cachedSpace!!))
                    } else null
                }
            }.flatMap {
                // When the upload returned files, their URLs are written into the space's image
                // rows before the space is posted.
                val imageResponse = checkDataType<List<FileBean>>(it)
                if (imageResponse != null) {
                    cachedSpace?.let { space ->
                        updateSpaceImageData(space, imageResponse)
                    }
                    //图片不为空的时候封装数据提交基准点
                    return@flatMap cachedSpace?.let {
                        EquipmentManagementApiRetrofit.requestService!!.completeTask(PostSpace(it))
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    return@flatMap Observable.just(it as BaseResponse<Any>)
                }
            }.map {
                // This runs inside map, so send may start before succeed sees the response.
                if (it.code == "200") {
                    //判断工单下是否有标准
                    val standardNewList = task.getStandardList(1)
                    // The whole task is submitted only when the task has no standards from
                    // getStandardList(1) and checkIsAllFinished counts every space on the passed
                    // task as finished. That count uses the finishFlag values on the task object,
                    // not the database copy.
                    if (standardNewList == null || standardNewList.isEmpty()) {
                        //判断是否提交工单
                        if (checkIsAllFinished(task)) {
                            send(task)
                        }
                    }
                }
                return@map it
            },
            failure = { failureMessage.value = it },
            succeed = {
                if (it.code != "200") {
                    failureMessage.value = it.message
                }
            }
        )
    }

    /**
     * 获取本工单下已完成的基准点
     * @param task 当前工单
     */
    private fun getFinishedSpaceList(task: Task): ArrayList<PostSpace> {
        // Only spaces with finishFlag 1 go into the nodeList of a task submission. A null space
        // list gives an empty list.
        val taskSpaceList: ArrayList<PostSpace> = ArrayList()
        if (task.taskSpaceList != null) {
            for (space in task.taskSpaceList) {
                if (space.finishFlag == 1) {
                    val postSpace = PostSpace(space)
                    taskSpaceList.add(postSpace)
                }
            }
        }
        return taskSpaceList
    }

    /**
     * 从数据库中根据条件获取需要提交的基准点
     *
     * @param spaceId
     */
    private fun queryNeedSendSpaceDataFromDBById(spaceId: String, task: Task): Space? {
        val spaceDao = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao
        val where = spaceDao.queryBuilder()
        where.where(SpaceDao.Properties.BuildSpaceId.eq(spaceId), SpaceDao.Properties.TaskId.eq(task.id))
        // detachAll clears cached Space entities, so list() builds objects from the current
        // database rows rather than returning session-cached ones.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.detachAll()
        val spaces = where.list()
        // When several rows match the space id and task id, only the first one is used.
        if (spaces.size > 0) {
            // Reading these relations loads them now, so the image and post steps receive
            // populated lists.
            spaces[0].standardList
            spaces[0].imgList
            val needRemoveList = ArrayList<Device>()
            for (space in spaces[0].taskSpaceDeviceList) {
                // Devices with finishFlag 0 are collected here and removed from the in-memory list
                // below. Both the image upload and the posted space then carry only finished
                // devices; for example, devices flagged 1, 0, 1 leave two.
                if (space.finishFlag == 0) {
                    needRemoveList.add(space)
                }
                space.taskSpaceDeviceItemList
                space.imgList
            }

            // 过滤掉二级基准点列表中未被标记完成的二级基准点
            spaces[0].taskSpaceDeviceList.removeAll(needRemoveList)

            return spaces[0]
        }
        return null
    }

    /**
     * 更新基准点数据（将图片连接设置回数据库）
     * @param space 基准点
     * @param fileList 提交回来的结果
     */
    private fun updateSpaceImageData(space: Space, fileList: List<FileBean>) {
        // Gathers the images of the space and of its remaining devices. The upload result is then
        // matched against them by file name.
        val allImage = ArrayList<TaskImage>();
        allImage.addAll(space.imgList)
        for (device in space.taskSpaceDeviceList) {
            allImage.addAll(device.imgList)
        }
        for (fileBean in fileList) {
            for (taskImage in allImage) {
                // Matches by substring: a stored path that contains the upload's original file
                // name takes the server URL and thumbnail URL. For example, a local path ending in
                // IMG_01.jpg matches originalFileName IMG_01.jpg. originalFileName must be
                // non-null.
                if (taskImage.imgUrl.contains(fileBean.originalFileName!!)) {
                    taskImage.imgUrl = fileBean.url
                    taskImage.thumbImgUrl = fileBean.thumbImgUrl
                }
            }
        }
        // Every collected image is written back in one transaction with updateInTx, whether or not
        // its URL changed.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(allImage)
    }

    /**
     * 更新工单图片
     *
     * @param fileList
     * @param task
     */
    private fun updateImageData(fileList: List<FileBean>, task: Task) {
        // Uses the same file-name matching as updateSpaceImageData, but across every space and
        // device of the task.
        val allImage = ArrayList<TaskImage>();
        if (task.taskSpaceList != null) {
            for (space in task.taskSpaceList) {
                allImage.addAll(space.imgList)
                for (device in space.taskSpaceDeviceList) {
                    allImage.addAll(device.imgList)
                }
            }
        }
        for (fileBean in fileList) {
            for (taskImage in allImage) {
                if (taskImage.imgUrl.contains(fileBean.originalFileName!!)) {
                    taskImage.imgUrl = fileBean.url
                    taskImage.thumbImgUrl = fileBean.thumbImgUrl
                }
            }
        }
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(allImage)
    }

    /**
     * 返回数据为T类型时返回数据，否则返回null
     */
    private inline fun <reified T> checkDataType(response: BaseResponse<out Any>): T? {
        // Generic type arguments are erased, so with T = List<FileBean> the runtime check can only
        // test for List, not its element type.
        return if (response.data is T) response.data as T else null
    }

    /**
     * 获取工单中需要上传的本地图片
     */
    private fun getTaskNeedSendImage(task: Task): ArrayList<MultipartBody.Part> {
        // Collects the upload parts of every space in the task. A null space list gives no parts,
        // so send goes straight to submitTask.
        val imageList = ArrayList<MultipartBody.Part>()
        if (task.taskSpaceList != null) {
            for (space in task.taskSpaceList) {
                imageList.addAll(getSpaceNeedSendImage(space))
            }
        }
        return imageList
    }

    /**
     * 获取基准点及其设备中需要上传的本地图片，转换成MultipartBody.Part
     *
     */
    private fun getSpaceNeedSendImage(space: Space): ArrayList<MultipartBody.Part> {
        val allImageUrl = ArrayList<String>()
        for (taskImage in space.imgList) {
            allImageUrl.add(taskImage.imgUrl)
        }
        for (device in space.taskSpaceDeviceList) {
            for (taskImage in device.imgList) {
                allImageUrl.add(taskImage.imgUrl)
            }
        }
        val imageList = ArrayList<MultipartBody.Part>()
        for (imageUrl in allImageUrl) {
            //首先得过滤掉已经提交过的Http连接地址
            if (!imageUrl.contains("http")) {
                val file = File(imageUrl)
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                // The part's file name is the local file name, which the URL rewrite later
                // searches for inside each stored imgUrl.
                val imageFileData = MultipartBody.Part.createFormData("file", file.getName(), requestBody)
                imageList.add(imageFileData)
            }

        }
        return imageList
    }

    /**
     * 检测是否已经全部完成基准点
     *
     * @param spaceId
     * @param finishFlag
     * @param task
     * @return
     */
    fun checkIsAllFinished(spaceId: String?, finishFlag: Int?, task: Task): Boolean {
        // Tells whether the task would be fully finished if the given space took the given flag.
        // The count starts at 1 for that space and adds each other space already flagged 1. For
        // example, 4 spaces with two others finished gives 1 + 2 = 3, which is not 4, so false. A
        // null id or flag, or a flag of 0, also returns false.
        if (spaceId != null && finishFlag != null) {
            if (finishFlag == 0) {
                return false
            }
            var currentFinishedNum = 1
            if (task.taskSpaceList != null) {
                for (space in task.taskSpaceList) {
                    if (space.buildSpaceId != spaceId) {
                        if (space.finishFlag == 1) {
                            currentFinishedNum++
                        }
                    }
                }
            }
            if (task.taskSpaceList != null && currentFinishedNum == task.taskSpaceList.size) {
                return true
            }
        }
        return false
    }

    /**
     * Counts the spaces with finishFlag 1 and compares the count with the list size. A null list
     * gives false; an empty list gives true, since 0 equals 0.
     */
    fun checkIsAllFinished(task: Task): Boolean {
        var currentFinishedNum = 0
        if (task.taskSpaceList != null) {
            for (space in task.taskSpaceList) {
                if (space.finishFlag == 1) {
                    currentFinishedNum++
                }
            }
        }
        if (task.taskSpaceList != null && currentFinishedNum == task.taskSpaceList.size) {
            return true
        }
        return false
    }

    /**
     * 点击任务跳转，首先更新下主界面的数据
     * @param task 当前点击的工单
     */
    fun updateTaskData(task: Task) {
        // Writes the passed task back to taskDao, then reloads the list from the database, which
        // chains into a network fetch. The fixed page 1, size 100 and status filter 1, 2, 3, 4, 7
        // reach only that network step.
        request(
            observable = Observable.create<BaseResponse<Any>> {
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.update(task)
                val data = BaseResponse<Any>()
                data.code = "200"
                it.onNext(data)
            }.map {
                getMyTaskListFromDB(1, 100, task.projectId.toString(), arrayListOf(1, 2, 3, 4, 7))
            },
            failure = { failureMessage.value = it },
            succeed = {
            }
        )
    }

    /**
     * 从数据库查询出当前的Task工单
     * @param id 当前TaskId
     * @param callBack 数据拿到之后的回调
     */
    fun getCurrentActionTask(id: Long, callBack: (() -> Unit)? = null) {
        // currentActionTask is set inside the observable, so callBack can read it in succeed.
        // callBack also runs when no row matched and currentActionTask is null.
        request(
            observable = Observable.create<BaseResponse<Any>> {
                currentActionTask = queryTaskFromNative(id)
                val data = BaseResponse<Any>()
                data.code = "200"
                it.onNext(data)
            },
            failure = { failureMessage.value = it },
            succeed = {
                callBack?.invoke()
            }
        )
    }


    /**
     * 查询本地工单表
     * @param taskId 工单id
     * @return 工单
     */
    private fun queryTaskFromNative(taskId: Long): Task? {
        // Looks up the task by its Id column. Cached tasks are detached first, so the result is
        // read from the database.
        val userId = PreferenceManager.getUserId()
        val taskDao = GreenDaoManager.getInstance(BaseApplication.context, userId).session.taskDao
        val where = taskDao.queryBuilder()
        where.where(TaskDao.Properties.Id.eq(taskId))
        GreenDaoManager.getInstance(BaseApplication.context, userId).session.taskDao.detachAll()
        val taskList = where.list()
        if (taskList.size > 0) {
            return taskList[0]
        }
        return null
    }

    /**
     * 发送项目级标准
     * @param task 当前工单
     */
    fun sendProjectStandard(task: Task) {
        // The body holds the task id and task.standardList and is built before the observable
        // runs. After submitTask returns, updateTaskData saves the task and refreshes the list,
        // whatever the response code.
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = task.id
        task.standardList?.run { reqMap["standardList"] = this }

        request(
                observable = Observable.create<List<Standard>> {
                    it.onNext(TaskManager.getStandardList(task.id!!,1))
                }.flatMap {
                    return@flatMap EquipmentManagementApiRetrofit.requestService!!.submitTask(reqMap)
                }.map {
                    updateTaskData(task)
                },
                failure = { failureMessage.value = it },
                succeed = {
                }
        )
    }

    /**
     * 转发工单
     * @param taskId        工单id
     * @param remarkInfo    转发附言
     * @param staff         被指派人
     */
    fun forwardTask(taskId: String, remarkInfo: String, staff: Staff) {
        // Uses the same body as assignTask: task id, message, and the target staff's id, name and
        // phone when they are non-null.
        val reqMap = HashMap<String, Any>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        staff.id?.run {  reqMap["userId"] = this }
        staff.name?.run {  reqMap["userName"] = this }
        staff.mobilePhone?.run {  reqMap["userPhone"] = this }
        request(
            observable = EquipmentManagementApiRetrofit.requestService!!.forwardTask(reqMap),
            failure = { failureMessage.value = it },
            succeed = {
                isResponseSucceed.value = it
            }
        )
    }
}
