/*
 * Uploads inspection tasks and their pictures and videos to the server, and sends the simpler task
 * actions: return, forward, close request and withdraw. sendSpace compresses one space's media,
 * uploads it in size-capped batches through postPicturesAndVideo and postPic, and then posts that
 * space; once every space is finished it hands over to sendAllSpaces. sendAllSpaces repeats the
 * media step for the whole task, submits the finished spaces that are not yet posted, then marks
 * and deletes the local task and posts MyOfflineEvent progress. Server URLs from upload replies
 * are written back to the stored image rows by updateImageData. Requests run through the base
 * class request helper, and onDestory releases them.
 */
package com.evlevia.module_equipment_management.utils

import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.CallBack
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.ShotCutImgDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.PostSpace
import com.dz.module_database.equipment.ShotCutImg
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.dz.module_database.equipment.TaskImage
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.events.MyOfflineEvent
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import rx.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class TaskHttp : BaseTaskHttp() {

     /**
      * Retry budget for one picture batch. postPicturesAndVideo resets it to 5, and each failed or
      * incomplete postPic attempt uses one. At zero a toast is shown instead of another retry; the
      * log reports the attempt number as 5 - maxPost.
      */
     var maxPost = 5

    /**
     * 提交空间信息
     */
    fun sendSpace(spaceId: String, task: Task, callBack: HttpCallBack) {
        // If no space that needs sending is found for this id, the method returns without calling
        // callBack, so the caller gets neither success nor fail.
        val space = TaskManager.queryNeedSendSpaceDataFromDBById(spaceId, task) ?: return
        // Set when this call goes on to sendAllSpaces, which reports to callBack itself, so the
        // success callback below does not report the task a second time.
        var allSpacesSent = false
        val observable = Observable.create<Any> {
            XLog.i(TAG, "对图片压缩处理。。")
            TaskManager.compressImage(task, space)
            it.onNext(200)
        }.map {
            XLog.i(TAG, "开始上传图片和视频")
            postPicturesAndVideo(task, space)
            // The upload counts as complete only when getTaskAllPic returns an empty list
            // afterwards: that gives 200, and any file still listed gives 100.
            val picList = TaskManager.getTaskAllPic(task)
            if (picList.isNullOrEmpty()) {
                XLog.i(TAG, "图片和视频上传完成...")
                200
            } else {
                XLog.i(TAG, "图片或者视频上传失败")
                100
            }
        }.flatMap {
            // Any value other than 200 becomes a local response with code "300", which the next
            // map turns into an error.
            if (it == null || it != 200) {
                Observable.fromCallable { BaseResponse<Any>().also { b -> b.code = "300";b.message = "任务上传失败" } }
            } else {
                // Reads the space again after the media steps, so the posted data comes from the
                // stored state at that point rather than from the copy read on entry.
                val newSpace = TaskManager.queryNeedSendSpaceDataFromDBById(spaceId, task)
                newSpace?.let {
                    val postSpace = PostSpace(newSpace)
                    Log.i(TAG, "sendSpace: $postSpace")
                    EquipmentManagementApiRetrofit.getRequestService()!!.completeTask(postSpace)
                }
            }
        }.map {
            // Any code other than "200" throws, which sends the stream to request's fail path and
            // so to callBack.fail().
            if ("200" != it.code) throw IllegalStateException(it.message)
            if ("200" == it.code) {
                // Marks the copy read on entry as posted and saves it, so getFinishedSpaceList
                // skips this space from now on.
                space?.isPost = true
                space?.let { it1 ->
                    TaskManager.updateSpace(it1)
                    Thread.sleep(200)
                }
                if (checkIsAllFinished(task)) {
                    allSpacesSent = true
                    sendAllSpaces(task, callBack)
                }
            }
        }
        request(observable, {
            callBack.fail()
        }, {
            if (!allSpacesSent) callBack.success(task.id)
        })
    }

    /**
     * 检测是否所有的空间都已完成
     */
    fun checkIsAllFinished(task: Task): Boolean {
        // A null or empty space list passes the loop and counts as all finished. Spaces with
        // finishFlag 1, 1, 0 give false at the third.
        task.taskSpaceList?.forEach {
            if (it.finishFlag != 1) {
                return false
            }
        }
        return true
    }

    /**
     * 上传所有空间信息
     */
    fun send(task: Task, callBack: HttpCallBack) {
        val reqMap = hashMapOf<String, Any>()
        reqMap["taskId"] = task.id
        // The standard list is added only when it is non-empty, so the key is absent rather than
        // empty.
        val standardList = task.getStandardList(1)
        if (!standardList.isNullOrEmpty()) {
            reqMap["standardList"] = standardList
        }
        // Only spaces that are finished and not yet posted go into nodeList.
        val postSpace = getFinishedSpaceList(task)
        XLog.i("okhttp TAG", "postSpace: $postSpace")
        reqMap["nodeList"] = postSpace
        task.taskStatus?.let { reqMap["taskStatus"] = it.toInt() }
        XLog.i("okhttp TAG", "reqMap: $reqMap")
        // Records which branch the first flatMap took, so the second one knows whether it received
        // an upload reply or the submit reply.
        var uploaded = false

        val observable = Observable.create<Any> {
            task.taskSpaceList?.forEach {
                it.taskSpaceDeviceList.forEach { device ->
                    // 读取设备项列表，结果未使用
                    device.taskSpaceDeviceItemList
                }
            }
            it.onNext(200)
        }.map {
            getTaskNeedSendImage(task)
        }.flatMap {
            // When there are files, every picture and video goes in one multipart request without
            // the size batching of postPicturesAndVideo; with no files the task is submitted at
            // once.
            if (it.size > 0) {
                uploaded = true
                EquipmentManagementApiRetrofit.getRequestService()!!.uploadMultiType(it)
            } else {
                EquipmentManagementApiRetrofit.getRequestService()!!.submitTask(reqMap)
            }
        }.flatMap {
            // No upload took place, so the submit reply passes through unchanged.
            if (!uploaded) return@flatMap Observable.just(it)
            // If the upload reply's data is not a list, an empty BaseResponse is emitted instead
            // and submitTask is not called for this task.
            val manyList = checkDataType<List<FileBean>>(it)
            manyList?.let {
                updateImageData(manyList, task)
                EquipmentManagementApiRetrofit.getRequestService()!!.submitTask(reqMap)
            } ?: Observable.fromCallable { BaseResponse<Any>() }
        }
        // The reply code is not checked here, so any reply that arrives reaches callBack.success.
        request(observable, {
            callBack.fail()
        }, {
            callBack.success(task.id)
        })
    }

    /**
     * 上传所有空间
     */
    fun sendAllSpaces(mtask: Task, callBack: HttpCallBack) {
        // Reloads the task from local storage by id. If none is found, the method returns without
        // calling callBack.
        val task = TaskManager.queryTaskFromNative(mtask.id) ?: return

        val reqMap = hashMapOf<String, Any>()
        reqMap["taskId"] = task.id
        val standardList = task.getStandardList(1)
        if (!standardList.isNullOrEmpty()) {
            reqMap["standardList"] = standardList
        }
        XLog.i("okhttp TAG", "reqMap: $reqMap")

        val event = MyOfflineEvent()
        // MyOfflineEvent codes used in this method: 0 while uploading, -1 on failure and 1 on
        // success.
        event.code = 0
        event.taskId = task.id
        event.desc = "正在上传任务..."
        EventBus.getDefault().post(event)

        val observable = Observable.create<Any> {
            XLog.i(TAG, "对图片压缩处理。。")
            TaskManager.compressImage(task)
            it.onNext(200)
        }.map {
            XLog.i(TAG, "开始上传图片和视频")
            postPicturesAndVideo(task)
            val picList = TaskManager.getTaskAllPic(task)
            if (picList.isNullOrEmpty()) {
                XLog.i(TAG, "图片和视频上传完成...")
                200
            } else {
                XLog.i(TAG, "图片或者视频上传失败")
                100
            }
        }.flatMap {
            XLog.i(TAG, "开始上传任务$it")
            if (it == null || it != 200) {
                Observable.fromCallable { BaseResponse<Any>().also { b -> b.code = "300";b.message = "任务上传失败" } }
            } else {
                Thread.sleep(100)
                // nodeList and taskStatus are filled only after the media step, so they reflect
                // the spaces that are finished and unposted at that moment.
                val postSpace = getFinishedSpaceList(task)
                reqMap["nodeList"] = postSpace
                task.taskStatus?.let { status -> reqMap["taskStatus"] = status.toInt() }
                Thread.sleep(200)
                EquipmentManagementApiRetrofit.getRequestService()!!.submitTask(reqMap)
            }
        }.map {
            // As in sendSpace, only code "200" counts: any other reply (the local "300" when the
            // pictures did not go up) fails the upload, so the task is kept for the next try.
            if ("200" != it.code) throw IllegalStateException(it.message)
            it
        }
        request(observable, {
            XLog.i(TAG, "任务上传fail  callback")
            val event = MyOfflineEvent()
            event.code = -1
            event.taskId = task?.id
            event.desc = "上传任务失败"
            EventBus.getDefault().post(event)
            callBack.fail()
        }, {
            XLog.i(TAG, "任务上传success callback")
            // The task is marked posted and saved, then removed from local storage by id, and only
            // after that is the success event posted.
            task.isPost = 1
            TaskManager.updateTask(task)
            Thread.sleep(100)
            TaskManager.deleteTaskByID(task.id)

            val event = MyOfflineEvent()
            event.code = 1
            event.taskId = task?.id
            event.desc = "上传任务成功"
            EventBus.getDefault().post(event)

            callBack.success(task.id)
        })
    }

    /**
     * 批量上传图片和视频
     */
    private fun postPicturesAndVideo(task: Task, space: Space? = null) {
        // Each new batch starts with a fresh retry budget, including batches started from
        // postPic's success path.
        maxPost = 5
        XLog.i(TAG, "获取所有图片")
        val picList = TaskManager.getTaskAllPic(task)
        if (picList.isNullOrEmpty()) {
            XLog.i(TAG, "图片和视频上传完成")
            return
        }
        val sendList = arrayListOf<File>()
        var size = 0L
        for (file in picList) {
            // Integer division truncates, so a file under 1 KB adds 0 to the running total.
            size += file.length() / 1024
            // Sizes add up in KB, and the batch stops before the file that brings the total to 9 *
            // 1024 KB, unless that is the first file, which is then sent alone. For files of 4 MB,
            // 4 MB and 2 MB the totals are 4096, 8192 and 10240, so
            // only the first two are sent.
            if (size >= 9 * 1024 && sendList.isNotEmpty()) break
            sendList.add(file)
        }
        if (!sendList.isNullOrEmpty()) {
            postPic(sendList, task)
        }
    }

    /**
     * 执行图片上传操作
     */
    private fun postPic(list: ArrayList<File>, task: Task) {
        val partList = fileToMultipart(list)
        // Two form fields go with the files: the task's project id, and a fixed fileSourceBiz
        // value.
        val projectPart: MultipartBody.Part = MultipartBody.Part.createFormData("projectId", task.projectId.toString())
        val typePart: MultipartBody.Part = MultipartBody.Part.createFormData("fileSourceBiz", "715")
        partList.add(projectPart)
        partList.add(typePart)
        // The upload is subscribed here, so postPic returns at once and the result is handled in
        // the callbacks below. Callers such as sendSpace therefore continue without waiting for
        // it.
        EquipmentManagementApiRetrofit.getRequestService()!!.uploadMultiType(partList)
                .subscribe(CallBack({
                    // On failure, the same batch is retried until the budget reaches zero.
                    maxPost--
                    XLog.e(TAG, "图片第${5 - maxPost}次上传失败 +$it")
                    if (maxPost > 0) {
                        postPic(list, task)
                    } else {
                        ToastUtils.show("图片上传失败")
                    }
                }, {
                    // Server URLs are written to the image rows before the check below, which
                    // decides between a retry and the next batch.
                    it.data?.let { data -> updateImageData(data, task) }
                    Thread.sleep(500)
                    // Starts the next batch. The chain ends when getTaskAllPic returns an
                    // empty list; a batch whose files still appear there is sent again within the retry budget.
                    if (TaskManager.getTaskAllPic(task)?.any { f -> list.contains(f) } == true) {
                        maxPost--
                        if (maxPost > 0) postPic(list, task) else ToastUtils.show("图片上传失败")
                    } else {
                        // Called without the space argument, so the following batches come from
                        // the task's full picture list.
                        postPicturesAndVideo(task)
                    }
                }))
    }

    /**
     * 将File转为MultipartBody.Part对象
     */
    private fun fileToMultipart(list: ArrayList<File>): ArrayList<MultipartBody.Part> {
        val partList = arrayListOf<MultipartBody.Part>()
        list.forEach {
            // Null or missing files are skipped silently, so the part list can be shorter than the
            // file list.
            if (it == null || !it.exists()) return@forEach
            // The type is chosen by the file name ending in "mp4", in any case; every other file
            // is sent as image/jpg. All parts share the field name "file".
            if (it.absolutePath.endsWith("mp4", true)) {
                val requestBody = RequestBody.create(MediaType.parse("video/mp4"), it)
                val fileToUpload = MultipartBody.Part.createFormData("file", it.name, requestBody)
                partList.add(fileToUpload)
            } else {
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), it)
                val fileToUpload = MultipartBody.Part.createFormData("file", it.name, requestBody)
                partList.add(fileToUpload)
            }
        }
        return partList
    }

    /**
     * 更新服务器返回的imageUrl到数据库
     */
    @Synchronized private fun updateImageData(fileList: List<FileBean>, task: Task) {
        // Loads every task image row and shortcut image row of this task, then matches them in
        // memory against the uploaded files.
        val taskImageList: MutableList<TaskImage> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao
                .queryBuilder().where(TaskImageDao.Properties.TaskId.eq(task.id)).list()
        val shotCutImgList: MutableList<ShotCutImg> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao
                .queryBuilder().where(ShotCutImgDao.Properties.TaskId.eq(task.id)).list()

        // 通过originUrl匹配并更新url
        fileList.forEach { file ->
            taskImageList?.forEach { image ->
                if (!TextUtils.isEmpty(image.originUrl) && image.originUrl.contains(file.originalFileName)) {
                    // A row matches when its originUrl contains the file's original name:
                    // originUrl "/pics/a.jpg" matches originalFileName "a.jpg". A reply with an
                    // empty url leaves the row unchanged.
                    if (!file.url.isNullOrEmpty()) {
                        image.imgUrl = file.url
                        image.thumbImgUrl = file.thumbImgUrl
                    }
                }
            }
            shotCutImgList?.forEach { ting ->
                if (!TextUtils.isEmpty(ting.originUrl) && ting.originUrl.contains(file.originalFileName)) {
                    if (!file.url.isNullOrEmpty()) {
                        ting.imgUrl = file.url
                        ting.thumbImgUrl = file.thumbImgUrl
                    }
                }
            }
        }
        // All loaded rows are written back in one transaction each, including rows with no match.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(taskImageList)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.updateInTx(shotCutImgList)
        // Detaching and clearing the session drops the cached entities, so later queries read the
        // updated rows from the database.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
    }

    /**
     * 判断数据类型为 T
     */
    private inline fun <reified T> checkDataType(it: BaseResponse<out Any>): T? {
        // Because of type erasure, a type argument such as List<FileBean> is checked only as a
        // List; the element type is not verified.
        return if (it.data is T) it.data as T else null
    }

    /**
     * 获取已完成且未提交的空间集合
     */
    private fun getFinishedSpaceList(task: Task): ArrayList<PostSpace> {
        val postSpaceList = ArrayList<PostSpace>()
        task.taskSpaceList?.forEach {
            if (it.finishFlag == 1 && !it.isPost) {
                val space = PostSpace(it)
                postSpaceList.add(space)
            }
        }
        return postSpaceList
    }

    /**
     * 获取所有需要上传的图片
     */
    private fun getTaskNeedSendImage(task: Task): ArrayList<MultipartBody.Part> {
        // Builds parts for every file in the task's picture list, with the same type rules as
        // fileToMultipart, and logs the size of each video in KB.
        val partList = arrayListOf<MultipartBody.Part>()
        val picList = TaskManager.getTaskAllPic(task)
        picList?.forEach {
            if (it == null || !it.exists()) return@forEach
            if (it.absolutePath.endsWith("mp4", true)) {
                val size = it.length() / 1024
                XLog.i("TaskHttp okhttp", "视频大小： $size")
                val requestBody = RequestBody.create(MediaType.parse("video/mp4"), it)
                val fileToUpload = MultipartBody.Part.createFormData("file", it.name, requestBody)
                partList.add(fileToUpload)
            } else {
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), it)
                val fileToUpload = MultipartBody.Part.createFormData("file", it.name, requestBody)
                partList.add(fileToUpload)
            }
        }
        return partList
    }

    /**
     * 退回任务
     */
    fun returnTask(id: Long, callBack: HttpCallBack) {
        // The server expects the task id under the key "id".
        val reqMap = hashMapOf<String, Any>()
        reqMap["id"] = id
        val observable = EquipmentManagementApiRetrofit.getRequestService()!!.returnTask(reqMap)
        request(observable, {
            callBack.fail("")
        }, {
            ToastUtils.show("退回任务成功")
            // The local copy is deleted only after the server accepts the return.
            TaskManager.deleteTaskByID(id)
            callBack.success("")
        })
    }

    /**
     * 任务转发
     */
    fun forwardTask(taskId: String, remarkInfo: String, staff: Staff, callBack: HttpCallBack) {
        val reqMap = hashMapOf<String, String>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        // Staff fields that are null are left out of the request instead of being sent empty.
        if (staff.id != null) reqMap["userId"] = staff.id!!
        if (staff.name != null) reqMap["userName"] = staff.name!!
        if (staff.mobilePhone != null) reqMap["userPhone"] = staff.mobilePhone!!
        val observable = EquipmentManagementApiRetrofit.getRequestService()!!.forwardTask(reqMap)
        request(observable, {
            callBack.fail("")
        }, {
            ToastUtils.show("任务转发成功")
            callBack.success("")
        })
    }

    /**
     * 请求关闭任务
     */
    fun applyCloseTask(taskId: String, remarkInfo: String, callBack: HttpCallBack) {
        val reqMap = hashMapOf<String, String>()
        reqMap["taskId"] = taskId
        reqMap["remarkInfo"] = remarkInfo
        val observable = EquipmentManagementApiRetrofit.getRequestService()!!.applyCloseTask(reqMap)
        request(observable, {
            callBack.fail("")
        }, {
            callBack.success("")
        })
    }

    /**
     * 撤销任务
     */
    fun withdrawTask(taskId: String, callBack: HttpCallBack) {
        val reqMap = hashMapOf<String, String>()
        // The task id is sent under the key "id", while forwardTask and applyCloseTask use
        // "taskId".
        reqMap["id"] = taskId
        val observable = EquipmentManagementApiRetrofit.getRequestService()!!.withdrawTask(reqMap)
        request(observable, {
            callBack.fail("")
        }, {
            callBack.success("")
        })
    }

    private fun createVideoFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val storageDir: File? = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File(storageDir, "REN_COMPRESS_VIDEO_${timeStamp}_.mp4")
    }

    fun onDestory() {
        // Releases the requests started through the base class request helper. It is meant to be
        // called when the owner of this instance is destroyed.
        unSubscribe()
    }

    companion object {
        val TAG = "TaskHttp okhttp"
    }

    /**
     * Both methods default to an empty string. The callers in this class pass either the task id
     * or "".
     */
    interface HttpCallBack {
        fun fail(any: Any? = "")
        fun success(any: Any? = "")
    }
}
