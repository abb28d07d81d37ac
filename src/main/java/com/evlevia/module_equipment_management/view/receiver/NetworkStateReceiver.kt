/*
 * Reacts to connectivity broadcasts by starting the offline upload in OfflinePostManager, and also
 * holds a step-by-step task submitter of its own. The submitter consumes taskList from the front,
 * one task per round. For each task it uploads any image that still has a local path, writes the
 * returned URLs back into the local images, and submits the task. It then deletes the task's local
 * rows on a "200" reply, drops the task from the list and starts the next round. All rounds are
 * subscribed through the same CompositeSubscription, with work running on the IO scheduler and
 * results delivered on the main thread.
 */
package com.evlevia.module_equipment_management.view.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.CallBack
import com.dz.module_base.utils.checkActiveEnable
import com.dz.module_base.utils.checkWiFiEnable
import com.dz.module_base.utils.XLog
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.DeviceDao
import com.dz.module_database.db.DeviceMeterDao
import com.dz.module_database.db.SpaceDao
import com.dz.module_database.db.StandardDao
import com.dz.module_database.db.StandardDetailDao
import com.dz.module_database.db.TaskDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.dz.module_database.equipment.TaskImage
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.OfflinePostManager
import com.evlevia.module_equipment_management.utils.TaskManager

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NetworkStateReceiver : BroadcastReceiver() {
    /**
     * Queue of tasks for sendData. The head element is the task in progress, and a new shortened
     * list replaces it after each round.
     */
    var taskList: List<Task>? = null

    /**
     * Collects every subscription made by addSubscription.
     */
    private var mCompositeSubscription: CompositeSubscription? = CompositeSubscription()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action == ConnectivityManager.CONNECTIVITY_ACTION) {//监听网络状态变化
            var manager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Either check passing counts as being online; nothing happens when both fail.
            if (manager.checkWiFiEnable() || manager.checkActiveEnable()) {//当前有网络
                XLog.i("NetworkStateReceiver", "有网络了")
                OfflinePostManager.startPost()
            }

        }
    }

    private fun sendData() {
        XLog.i("okhttp NetworkStateReceiver", "有网络，开始提交数据")
        var task: Task? = null
        var reqMap = HashMap<String, Any>()
        // Each round builds its own reqMap and task reference, which the later stages fill in or
        // read. When taskList is null or empty, nothing is emitted and the round ends without a
        // request.
        var observable = Observable
                .create(Observable.OnSubscribe<Task> { subscriber ->
                    if (taskList != null && taskList!!.isNotEmpty()) {
                        task = taskList!![0]

                        if (task == null) {//没有完成的任务，结束发送
                            XLog.i("okhttp NetworkStateReceiver", "没有任务 ${task?.taskName} ${task?.taskId} ")
                            return@OnSubscribe
                        }
                        XLog.i("okhttp NetworkStateReceiver", "提交任务 ${task?.taskName} ${task?.taskId} ")

                        //预先读取懒加载的关联数据
                        val spaceList = task?.taskSpaceList
                        if (spaceList != null) {
                            // Touching these getters makes greenDAO resolve the lazy to-many lists
                            // and keep them on the entity, so the later image and space steps all
                            // work on the same loaded objects.
                            for (space in task!!.taskSpaceList!!) {
                                val standardList = space.standardList
                                val deviceList = space.taskSpaceDeviceList
                                for (device in deviceList) {
                                    val itemList = device.taskSpaceDeviceItemList
                                }
                            }
                        }

                        reqMap["taskId"] = task!!.id
                        task?.standardList?.let { reqMap["standardList"] = it }
                        // Only spaces with finishFlag 1 are sent as nodeList.
                        reqMap["nodeList"] = getFinishedSpaceList(task!!)
                        reqMap["taskStatus"] = task!!.taskStatus
                        subscriber.onNext(task)
                    }
                })
                .map { getTaskNeedSendImage(it) }
                .flatMap {
                    // With at least one local image, the images are uploaded first. Otherwise the
                    // task is submitted directly, and the next stage receives the submit response.
                    if (it.size > 0) EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(it)
                    else EquipmentManagementApiRetrofit.requestService!!.submitTask(reqMap)
                }.flatMap {
                    // A List payload is taken as the upload result: URLs are written back, then
                    // the task is submitted. Any other payload is the submit response and is
                    // passed on unchanged.
                    var module = checkDataType<List<FileBean>>(it)
                    if (module != null) {
                        updateImageData(module, task!!)
                        EquipmentManagementApiRetrofit.requestService!!.submitTask(reqMap)
                    } else Observable.fromCallable { it }
                }
                .map {
                    if ("200" == it.code) {
                        task?.let { deleteTaskByID(it.id) }
                    }
                    if (taskList?.contains(task) == true) {
                        // minus removes the first element equal to the head, for example [A, B, C]
                        // becomes [B, C], so the recursive sendData picks B next.
                        taskList = taskList!!.minus(taskList!![0])
                    }
                    sendData()
                }
        // Both callbacks are empty, so each round's outcome shows only through its database
        // changes and the taskList update.
        request(observable, {}, {})
    }

    //在数据提交成功后，移除本地数据库中的对应任务信息
    private fun deleteTaskByID(id: Long) {
        // Bulk deletes leave already-loaded entities in the session cache. Standard details are
        // removed by standard id before the standards themselves are deleted by task id.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.queryBuilder()
                .where(TaskDao.Properties.TaskId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        //删除标准明细
        TaskManager.getStandardListNoType(id)?.let {
            it.forEach {
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.queryBuilder()
                        .where(StandardDetailDao.Properties.StandardNewId.eq(it.id))
                        .buildDelete().executeDeleteWithoutDetachingEntities()
            }
        }
        //删除空间、标准、图片和设备
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.queryBuilder()
                .where(SpaceDao.Properties.TaskId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.queryBuilder()
                .where(StandardDao.Properties.TaskId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.queryBuilder()
                .where(TaskImageDao.Properties.TaskId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceDao.queryBuilder()
                .where(DeviceDao.Properties.TaskId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceMeterDao.queryBuilder()
                .where(DeviceMeterDao.Properties.TaskId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities()
    }

    //把转换后的图片url回写到本地数据库中
    private fun updateImageData(fileList: List<FileBean>, task: Task) {
        // Gathers the images of every space and of every device in those spaces into one list, so
        // a single pass can match them.
        var list = ArrayList<TaskImage>()
        task.taskSpaceList?.forEach {
            list.addAll(it.imgList)
            it.taskSpaceDeviceList.forEach {
                list.addAll(it.imgList)
            }
        }
        for (e in fileList) {
            for (item in list) {
                // Matching is by substring. For example, a local path "/sdcard/pic/a.jpg" matches
                // an uploaded file whose originalFileName is "a.jpg", and both URLs are replaced.
                // Every image that contains the name is updated.
                if (item.imgUrl.contains(e.originalFileName)) {
                    item.imgUrl = e.url
                    item.thumbImgUrl = e.thumbImgUrl
                }
            }
        }
        // Writes all collected images in one transaction, including the ones that were not
        // changed.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(list)
    }

    //把任务中已经完成的空间提取出来
    private fun getFinishedSpaceList(task: Task): ArrayList<Space> {
        val list = ArrayList<Space>()
        task.taskSpaceList?.let {
            it.forEach { s ->
                if (s.finishFlag == 1) {
                    list.add(s)
                }
            }
        }
        return list
    }

    //返回响应数据，类型不符时返回null
    private inline fun <reified T> checkDataType(it: BaseResponse<out Any>): T? {
        // Generic arguments are erased at run time, so for T = List<FileBean> only the List type
        // is checked, not the element type.
        return if (it.data is T) it.data as T else null
    }

    //把任务数据中本地图片路径（非http地址）提取出来转换成网络请求对象
    private fun getTaskNeedSendImage(task: Task): ArrayList<MultipartBody.Part> {
        val list = ArrayList<MultipartBody.Part>()
        task.taskSpaceList?.let {
            it.forEach {
                list.addAll(getSpaceNeedSendImage(it))
            }
        }
        return list
    }

    //把空间中本地图片路径（非http地址）提取出来转换成网络请求对象
    private fun getSpaceNeedSendImage(space: Space): ArrayList<MultipartBody.Part> {
        // Space images come first, then each device's images, so the parts keep that order.
        val list = ArrayList<String>()
        for (image in space.imgList) {
            list.add(image.imgUrl)
        }
        for (device in space.taskSpaceDeviceList) {
            for (image1 in device.imgList) {
                list.add(image1.imgUrl)
            }
        }

        val list1 = ArrayList<MultipartBody.Part>()
        for (s in list) {
            if (!s.contains("http")) {
                val file = File(s)
                // Every file is declared as image/jpg, whatever its extension.
                val body = RequestBody.create(MediaType.parse("image/jpg"), file)
                list1.add(MultipartBody.Part.createFormData("file", file.name, body))
            }
        }
        return list1
    }

    //查询要提交的数据
    private fun queryFinishedTaskList(): List<Task> {
        val taskQueryBuilder = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.queryBuilder()
        // Selects tasks whose status is 5.
        taskQueryBuilder.where(TaskDao.Properties.TaskStatus.eq(5))
        // Clearing the identity scope before list() makes the query build fresh entities instead
        // of returning cached ones that earlier deletes or edits may have left stale.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.detachAll()
        return taskQueryBuilder.list()
    }

    fun <O> request(observable: Observable<O>, failure: (String) -> Unit, succeed: (O?) -> Unit) {
        // Wraps the two lambdas in CallBack, which becomes the subscriber.
        addSubscription(observable, CallBack<O>(failure, succeed))
    }

    fun <O> addSubscription(observable: Observable<O>, subscriber: Subscriber<O>) {
        mCompositeSubscription!!.add(
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber)
        )
    }

}
