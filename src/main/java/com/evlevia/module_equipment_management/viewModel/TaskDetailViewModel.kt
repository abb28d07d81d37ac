/*
 * Loads one task's detail and flow records from the network and runs the task actions: assign,
 * forward, audit, close, withdraw, return and receive. Each call builds a parameter map, passes an
 * observable to the inherited request helper and reports through LiveData: failureMessage on
 * error, and taskDetail, isResponseSucceed or postEndLive on success. Submitting work is a chained
 * flow. Local image paths are uploaded as multipart parts, the server URLs that come back are
 * written into the stored TaskImage rows, and then the node or the whole task is submitted. Most
 * of these methods read taskDetail, so getTaskDetailFormNet should have filled it first.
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
import com.evlevia.module_equipment_management.bean.FlowRecord
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.TaskManager

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TaskDetailViewModel : BaseViewModel() {
    var taskDetail: MutableLiveData<Task> = MutableLiveData()
    var standardListLive: MutableLiveData<List<Standard>> = MutableLiveData()
    var flowRecordList: MutableLiveData<java.util.ArrayList<FlowRecord>> = MutableLiveData()
    /**
     * Chooses the detail endpoint and whether the result is cached. 5 and 7 use detailSpecial, 6
     * and 8 use detailTemp, and every other value, including the default 1, uses getTaskDetail.
     */
    var fragmentType: Int = 1
    /**
     * Holds the last successful response of an action call (assign, forward, audit, close,
     * withdraw, return, receive), so the screen can react to any of them through one observer.
     */
    var isResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()
    /**
     * Set to true when a submission chain (sendSpace, sendProjectStandard or send) reaches its
     * success callback.
     */
    var postEndLive: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * get data from network
     */
    fun getTaskDetailFormNet(id: Long) {
        val map = HashMap<String, Any>()
        map["id"] = id
        val observable = when (fragmentType) {
            5, 7 -> EquipmentManagementApiRetrofit.requestService!!.detailSpecial(map)
            6, 8 -> EquipmentManagementApiRetrofit.requestService!!.detailTemp(map)
            else -> EquipmentManagementApiRetrofit.requestService!!.getTaskDetail(map)
        }
        request(observable, {
            failureMessage.value = it
        }) {
            it.data?.let {
                // Only ordinary tasks are written to the local database. Details from types 5 to 8
                // are shown but not stored.
                if (fragmentType !in arrayOf(5, 6, 7, 8)) TaskManager.insertTaskIntoDB(it)
                taskDetail.value = it
            }
        }
    }

    fun taskFlowRecordList(id: Long) {
        val map = HashMap<String, Any>()
        map["id"] = id
        val observable = EquipmentManagementApiRetrofit.requestService!!.taskFlowRecordList(map)
        request(observable, {
            failureMessage.value = it
        }) {
            // An empty or null list leaves flowRecordList unchanged, so observers keep whatever
            // they showed before.
            if (it.data != null && !it.data!!.isEmpty()) {
                flowRecordList.value = it.data
            }
        }
    }

    /**
     * Submits one finished space in stages. It reads the space from the database, uploads its
     * local images if there are any, rewrites the stored image URLs, completes the node, and then
     * calls send to submit the whole task.
     */
    fun sendSpace(spaceId: String) {
        XLog.i("okhttp post", "start")
        // Written inside the first stage and read by later stages, so those stages depend on the
        // first stage having run before them.
        var savedSpace: Space? = null
        val observable = Observable.create<Space> {
            savedSpace = queryNeedSendSpaceDataFromDBById(spaceId)
            it.onNext(savedSpace)
        }.map {
            XLog.i("okhttp post", "获取需要上传的图片")
            getSpaceNeedSendImage(it)
        }.flatMap {
            // If any image is still a local path, the images are uploaded first and the node is
            // completed in the next stage. Otherwise the node is completed here directly.
            if (it.size > 0) {
                XLog.i("okhttp post", "上传图片")
                EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(it)
            } else {
                savedSpace?.let {
                    XLog.i("okhttp post", "上传节点")
                    val space = PostSpace(it)
                    EquipmentManagementApiRetrofit.requestService!!.completeTask(space)
                }
            }
        }.flatMap {
            XLog.i("okhttp post", "保存数据到本地,并且上传数据")
            // Whether data is a List is what tells the two upstream cases apart. A list means the
            // upload returned file records. Anything else means completeTask already ran.
            val list: List<FileBean>? =
                if (it.data is List<*>) it.data as List<FileBean> else null
            if (list != null) {
                //说明上传了数据,去更新image
                savedSpace?.let { it1 -> updateSpaceImageData(it1, list) }
                savedSpace?.let {
                    val space = PostSpace(it)
                    EquipmentManagementApiRetrofit.requestService!!.completeTask(
                        space
                    )
                }
            } else {   //返回结果不是图片列表时，创建一个新的BaseResponse并且NEXT事件
                // Emits an empty response so the chain still reaches the final map and send is
                // called.
                Observable.fromCallable<BaseResponse<Any>> { BaseResponse() }
            }
        }.map {
            XLog.i("okhttp post", "查询项目标准")
            // Starts a separate request for the whole task. Its result is reported through
            // postEndLive and failureMessage, not through this chain.
            send()
        }
        request(observable, {
            XLog.i("okhttp post", "end fail")
            failureMessage.value = it
        }) {
            XLog.i("okhttp post", "end")
            postEndLive.value = true
        }
    }


    /**
     * 提交项目标准
     */
    fun sendProjectStandard() {
        val map = HashMap<String, Any>()
        taskDetail.value?.let {
            map["taskId"] = it.id
        }
        taskDetail.value?.let {
            it.standardList?.let { it1 ->
                map["standardList"] = it1
            }
        }
        val observable = Observable.create<List<Standard>> {
            val list = TaskManager.getStandardList(taskDetail.value?.id!!, 1)
            it.onNext(list)
        }
            .flatMap {
                EquipmentManagementApiRetrofit.requestService!!.submitTask(map)
            }.map {
                taskDetail.value?.taskStatus = 5
                taskDetail.value?.taskStatusName = "已完成"
                taskDetail.value?.taskFinishNum = taskDetail.value?.taskSpaceNum
                updateTaskData()
            }
        request(observable, {
            failureMessage.value = it
        }) {
            postEndLive.value = true
        }
    }

    /**
     * submitTask
     */
    fun send() {
        val map = HashMap<String, Any>()
        taskDetail.value?.let {
            map["taskId"] = it.id
        }
        val standardList = taskDetail.value?.getStandardList(1)
        if (standardList != null && !standardList.isEmpty()) {
            map["standardList"] = standardList
        }
        map["nodeList"] = getFinishedSpaceList()
        taskDetail.value?.let {
            it.taskStatus?.let { it1 ->
                map["taskStatus"] = it1
            }
        }
        val observable = Observable.create<Any> {
            taskDetail.value?.taskSpaceList?.let { list ->
                for (space in list) {
                    val list = space.taskSpaceDeviceList
                    for (device in list) {
                        val list = device.taskSpaceDeviceItemList
                    }
                }
            }
            it.onNext(200)
        }
            .map {
                getTaskNeedSendImage()
            }
            .flatMap {
                // When local images remain, they are uploaded first and submitTask waits for the
                // next stage. Otherwise the task is submitted right away.
                if (it.size > 0) EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(
                    it
                ) else EquipmentManagementApiRetrofit.requestService!!.submitTask(map)
            }
            .flatMap {
                val list =
                    if (it.data is List<*>) it.data as List<FileBean> else null
                // A list response means the upload just finished. The stored image URLs are
                // updated before the task is submitted. Any other response is the submit result,
                // passed on as an empty response.
                if (list != null) {
                    updateImageData(list)
                    EquipmentManagementApiRetrofit.requestService!!.submitTask(map)
                } else {
                    Observable.fromCallable<BaseResponse<Any>> { BaseResponse() }
                }
            }
        request(observable, {
            failureMessage.value = it
        }) {
            postEndLive.value = true
        }
    }

    /**
     * 判断哪些空间已经完成
     */
    private fun getFinishedSpaceList(): java.util.ArrayList<PostSpace> {
        val finishList = java.util.ArrayList<PostSpace>()
        taskDetail.value?.taskSpaceList?.let { spaceList ->
            spaceList.forEach {
                if (it.finishFlag == 1) finishList.add(PostSpace(it))
            }
        }
        return finishList
    }

    /**
     * 查询需要提交的数据
     */
    private fun queryNeedSendSpaceDataFromDBById(spaceId: String): Space? {
        val spaceQueryBuilder =
            GreenDaoManager.getInstance(
                BaseApplication.context,
                PreferenceManager.getUserId()
            ).session.spaceDao.queryBuilder()
        spaceQueryBuilder.where(
            SpaceDao.Properties.BuildSpaceId.eq(spaceId),
            SpaceDao.Properties.TaskId.eq(taskDetail.value?.id)
        )
        // greenDAO's detachAll clears the session's cached Space objects, so list() builds fresh
        // entities from the database instead of returning copies already held and changed in
        // memory.
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.spaceDao.detachAll()
        val spaceList = spaceQueryBuilder.list()
        if (spaceList.size > 0) {
            // Reading these lazy relations makes greenDAO load them now, so the returned object
            // already carries its standards and images.
            spaceList[0].standardList
            spaceList[0].imgList
            //将未完成的设备添加到列表中，最后从空间中去除这些设备
            val finishSpaceDeviceList =
                ArrayList<Device>()
            val spaceDeviceList = spaceList[0].taskSpaceDeviceList
            for (spaceDevice in spaceDeviceList) {
                // Devices whose finishFlag is 0 are collected and then removed from the space's
                // device list. The returned space then carries only devices with another flag,
                // together with their item and image lists, which are touched here so they load.
                if (spaceDevice.finishFlag == 0)
                    finishSpaceDeviceList.add(spaceDevice)

                spaceDevice.taskSpaceDeviceItemList
                spaceDevice.imgList
            }
            spaceList[0].taskSpaceDeviceList.removeAll(finishSpaceDeviceList)
            return spaceList[0]
        } else {
            return null
        }
    }

    /**
     * 更新图片数据，本地路径包含上传文件名时更新为服务器地址
     */
    private fun updateSpaceImageData(space: Space, fileList: List<FileBean>) {
        val updateList = ArrayList<TaskImage>()
        updateList.addAll(space.imgList)
        space.taskSpaceDeviceList.forEach {
            with(updateList) {
                addAll(it.imgList)
            }
        }
        fileList.forEach { itf ->
            updateList.forEach { it ->
                if (it.imgUrl.contains(itf.originalFileName)) {
                    it.imgUrl = itf.url
                    it.thumbImgUrl = itf.thumbImgUrl
                }
            }
        }
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        )
            .session.taskImageDao.updateInTx(updateList)
    }

    /**
     * 更新图片数据，本地路径包含上传文件名时更新为服务器地址
     */
    private fun updateImageData(fileList: List<FileBean>) {
        val updateList = ArrayList<TaskImage>()
        if (taskDetail.value?.taskSpaceList != null) {
            taskDetail.value?.taskSpaceList?.apply {
                forEach { space ->
                    with(updateList) {
                        addAll(space.imgList)
                    }
                    space.taskSpaceDeviceList.forEach { device ->
                        with(updateList) {
                            addAll(device.imgList)
                        }
                    }
                }
            }
        }
        fileList.forEach { itf ->
            updateList.forEach { it ->
                if (it.imgUrl.contains(itf.originalFileName)) {
                    it.imgUrl = itf.url
                    it.thumbImgUrl = itf.thumbImgUrl
                }
            }
        }
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        )
            .session.taskImageDao.updateInTx(updateList)
    }

    /**
     * Casts the response data to T, or returns null when it is not a T. T is reified, so the check
     * happens at runtime.
     */
    private inline fun <reified T> BaseResponse<*>.checkDataType() = data as? T

    /**
     * Joins the upload parts of all spaces in the task, one space after another. It returns an
     * empty list when the task or its spaces are missing.
     */
    private fun getTaskNeedSendImage(): java.util.ArrayList<MultipartBody.Part> {
        val fileParts = java.util.ArrayList<MultipartBody.Part>()
        taskDetail.value?.apply {
            if (taskSpaceList != null) {
                taskSpaceList?.apply {
                    forEach { space ->
                        with(fileParts) {
                            addAll(getSpaceNeedSendImage(space))
                        }
                    }
                }
            }
        }
        return fileParts
    }

    /**
     * Gathers the space's image paths first and then each device's, in that order. Only paths that
     * do not contain "http" are treated as local files and become parts.
     */
    private fun getSpaceNeedSendImage(space: Space): java.util.ArrayList<MultipartBody.Part> {
        val imageList = java.util.ArrayList<String>()
        with(imageList) {
            addAll(space.imgList.map { it1 ->
                it1.imgUrl
            })
        }
        space.taskSpaceDeviceList.forEach { itd ->
            with(imageList) {
                addAll(itd.imgList.map {
                    it.imgUrl
                })
            }
        }
        val fileParts = java.util.ArrayList<MultipartBody.Part>()
        //组装图片数据
        imageList.forEach { itL ->
            if (!itL.contains("http")) {
                //不包含http的本地图片，都先上传图片
                val imageFile = File(itL)
                // Each local file is sent with the image/jpg media type under the form field
                // "file", keeping its own file name, which the server echoes back as
                // originalFileName.
                val fileBody = RequestBody.create(
                    MediaType.parse("image/jpg"),
                    imageFile
                )
                val imageItem = MultipartBody.Part.createFormData(
                    "file",
                    imageFile.name, fileBody
                )  //生成对应的上传数据FormItem
                fileParts.add(imageItem)
            }
        }
        return fileParts
    }

    /**
     * 检查是否所有空间都完成了
     * @param spaceId String
     */
    fun checkIsAllFinished(spaceId: String?, finishFlag: Int?): Boolean {
        if (spaceId != null && finishFlag != null) {
            if (finishFlag == 0)
                return false
            else {
                var finishCount = 1
                taskDetail.value?.taskSpaceList?.let { spaceList ->
                    spaceList.forEach {
                        if (it.buildSpaceId != spaceId)
                            if (it.finishFlag == 1)
                                finishCount++
                    }
                }
                val isTure = taskDetail.value?.taskSpaceList?.let {
                    taskDetail.value != null && finishCount == it.size
                } ?: false
                if (isTure)
                //所有空间都做完了
                    return true
            }
        }
        return false
    }

    /**
     * Returns false at the first space whose finishFlag is not 1. A null task or space list, or an
     * empty one, gives true.
     */
    fun checkIsAllFinished(): Boolean {
        taskDetail.value?.taskSpaceList?.let { taskSpaceList ->
            taskSpaceList.forEach {
                if (it.finishFlag != 1)
                    return false
            }
        }
        return true
    }

    /**
     * 通知刷新任务
     */
    fun updateTaskData() {
        val observable = Observable.create<BaseResponse<Any>> {
            val response = BaseResponse<Any>()
            response.code = "200"
            it.onNext(response)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                taskDetail.value?.let {
                    val taskId = it.id
                    val event =
                        com.evlevia.module_equipment_management.events.MyTaskEvent()
                    event.taskId = taskId
                    event.source = "TaskDetailViewModel"
                    event.desc = "refresh task"
                    //发送消息告诉被监听对象做相应处理
                    org.greenrobot.eventbus.EventBus.getDefault().post(event)
                }
            }
        request(observable, {
            failureMessage.value = it
        }) {

        }
    }

    /**
     * 指派任务
     * @param taskId String
     * @param remarkInfo String
     * @param staff Staff?
     */
    fun assigzhipainTask(taskId: String, remarkInfo: String, staff: Staff?) {
        val map = HashMap<String, Any>()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo
        staff?.apply {
            id?.let {
                map["userId"] = it
            }
            name?.let {
                map["userName"] = it
            }
            mobilePhone?.let {
                map["userPhone"] = it
            }
        }
        val observable = EquipmentManagementApiRetrofit.requestService!!.assignTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            ToastUtils.show("指派任务成功")
            isResponseSucceed.value = it
        }
    }

    /**
     * Builds the same map as assigzhipainTask but sends it to the forward endpoint.
     */
    fun forwardTask(taskId: String, remarkInfo: String, staff: Staff?) {
        val map = HashMap<String, Any>()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo
        staff?.apply {
            id?.let {
                map["userId"] = it
            }
            name?.let {
                map["userName"] = it
            }
            mobilePhone?.let {
                map["userPhone"] = it
            }
        }
        val observable = EquipmentManagementApiRetrofit.requestService!!.forwardTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            ToastUtils.show("转发任务成功")
            isResponseSucceed.value = it
        }
    }

    /**
     * 审批任务
     *
     * @param taskId 任务ID
     * @param remarkInfo 审批意见
     * @param auditFlag 审批结果（0 不通过 1 通过 ）
     */
    fun auditTask(taskId: String, remarkInfo: String, auditFlag: String,workHour: String? = null) {
        val map = HashMap<String, Any>()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo
        map["auditFlag"] = auditFlag
        // A null or empty workHour is sent as "0", so the key is always present.
        if(workHour != null && workHour.isNotEmpty()){
            map["workHour"] = workHour
        }else{
            map["workHour"] = "0"
        }

        val observable = EquipmentManagementApiRetrofit.requestService!!.auditTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            ToastUtils.show("审批任务成功")
            isResponseSucceed.value = it
        }
    }

    fun applyCloseTask(taskId: String, remarkInfo: String) {
        val map = HashMap<String, Any>()
        map["taskId"] = taskId
        map["remarkInfo"] = remarkInfo

        val observable = EquipmentManagementApiRetrofit.requestService!!.applyCloseTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            // After a successful close request, a NotCacheEvent is posted to the default EventBus.
            org.greenrobot.eventbus.EventBus.getDefault()
                .post(com.evlevia.module_equipment_management.events.NotCacheEvent())
            isResponseSucceed.value = it
        }
    }

    fun withdrawTask(taskId: String) {
        val map = HashMap<String, Any>()
        // This endpoint takes the task id under the key "id", not "taskId".
        map["id"] = taskId

        val observable = EquipmentManagementApiRetrofit.requestService!!.withdrawTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            org.greenrobot.eventbus.EventBus.getDefault()
                .post(com.evlevia.module_equipment_management.events.NotCacheEvent())
            isResponseSucceed.value = it
        }
    }

    fun returnTask(id: Long) {
        val map = HashMap<String, Any>()
        map["id"] = id

        // The local copy is deleted inside the stream, and only when the response code is "200".
        // This happens before the success callback shows the message.
        val observable =
            EquipmentManagementApiRetrofit.requestService!!.returnTask(map).map {
                if (it.code == "200")
                    deleteTaskByID(id)
                it
            }
        request(observable, {
            failureMessage.value = it
        }) {
            ToastUtils.show("回退任务成功")
            isResponseSucceed.value = it
        }
    }

    fun receiveTask(id: Long) {
        val map = HashMap<String, Any>()
        map["id"] = id
        val observable =
            EquipmentManagementApiRetrofit.requestService!!.receiveTask(map)
        request(observable, {
            failureMessage.value = it
        }) {
            ToastUtils.show("领取任务成功")
            isResponseSucceed.value = it
        }
    }

    /**
     * Removes every locally stored row tied to the task id: the task, the standard details,
     * spaces, standards, images, devices and meters. The standard list is read before the standard
     * rows are deleted, because the detail rows are found through those standard ids.
     * executeDeleteWithoutDetachingEntities deletes the rows but leaves any entities already
     * loaded in the session's cache.
     */
    private fun deleteTaskByID(id: Long) {
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.taskDao.queryBuilder().where(TaskDao.Properties.TaskId.eq(id)).buildDelete()
            .executeDeleteWithoutDetachingEntities()
        val standardList = TaskManager.getStandardListNoType(id)
        standardList?.forEach {
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
                .session.standardDetailDao.queryBuilder()
                .where(StandardDetailDao.Properties.StandardNewId.eq(it.id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }

        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.spaceDao.queryBuilder().where(SpaceDao.Properties.TaskId.eq(id)).buildDelete()
            .executeDeleteWithoutDetachingEntities()

        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.standardDao.queryBuilder().where(StandardDao.Properties.TaskId.eq(id))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.taskImageDao.queryBuilder().where(TaskImageDao.Properties.TaskId.eq(id))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()

        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.deviceDao.queryBuilder().where(DeviceDao.Properties.TaskId.eq(id))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.deviceMeterDao.queryBuilder().where(DeviceMeterDao.Properties.TaskId.eq(id))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()
    }

    /**
     * Returns true at the first space whose buildSpaceId equals id. A missing task or space list
     * gives false.
     */
    fun ifHaseSpace(id: String?): Boolean {
        var hasSpace = false
        taskDetail.value?.taskSpaceList?.let { taskSpace ->
            for (space in taskSpace) {
                if (space.buildSpaceId.equals(id)) {
                    hasSpace = true
                    break
                }
            }
        }
        return hasSpace
    }
}
