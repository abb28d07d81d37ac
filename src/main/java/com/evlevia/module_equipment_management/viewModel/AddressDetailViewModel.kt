/*
 * Loads one location (Space) of a task from the per-user GreenDao database by spaceId and taskId,
 * and saves its photos and completion state back. Both ids must be set before getData,
 * updateSpaceDetail or saveData is called. getData publishes the loaded Space through the space
 * LiveData, and saveData reads and writes that same value. saveData hands an Observable to the
 * base request helper, and that Observable runs three steps in order. It first updates the parent
 * task's completion counters, then replaces the location's images and writes devices, space and
 * standards, then emits a locally built response.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.SpaceDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.dz.module_database.equipment.TaskImage
import com.evlevia.module_equipment_management.utils.TaskManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import rx.Observable

class AddressDetailViewModel : BaseViewModel() {
    var spaceId: String? = null // 编码
    var taskId: Long? = null // 任务id
    var space = MutableLiveData<Space>()
    var isActive = false
    var isResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    var fragmentType: Int = 1
    var tabSelectLive = MutableLiveData<Int>()

    var isNewStandard = false

    /**
     * Does nothing if spaceId or taskId is null; if no row matches, it shows a snackbar and leaves
     * the current space value as it was.
     */
    suspend fun getData() {
        withContext(Dispatchers.IO) {
            spaceId?.let { spaceId1 ->
                taskId?.let { taskId1 ->
                    val space1 = querySpaceFromDB(spaceId1, taskId1)
                    if (space1 == null) {
                        snackBar("没有查到位置相关数据")
                        return@withContext
                    }
                    // LiveData.value may only be set on the main thread, so the result is handed
                    // back from the IO context here.
                    withContext(Dispatchers.Main) {
                        space.value = space1
                    }
                }
            }
        }
    }


    /**
     * 重新查询位置数据
     */
    suspend fun updateSpaceDetail(): Space? = withContext(Dispatchers.IO) {
        // Returns null when either id is null or no row matches. Unlike getData it does not
        // publish the fresh Space; the caller receives it as the return value.
        spaceId?.let { spaceId1 ->
            taskId?.let { taskId1 ->
                val space1 = querySpaceFromDB(spaceId1, taskId1)
                if (space1 == null) {
                    snackBar("没有查到位置相关数据")
                    return@withContext null
                }
                // This resets the standard list on the Space currently held in LiveData, not on
                // the freshly queried space1.
                space.value?.resetStandardList()
                space1
            }
        }
    }



     /**
      * Returns the first Space whose BuildSpaceId and TaskId both match, or null when none do.
      */
     private fun querySpaceFromDB(spaceId: String, taskId: Long): Space? {
        GreenDaoManager.getInstance(
            BaseApplication.context, PreferenceManager.getUserId()
        ).session.spaceDao.run {
            val query = queryBuilder().apply {
                where(SpaceDao.Properties.BuildSpaceId.eq(spaceId), SpaceDao.Properties.TaskId.eq(taskId))
            }
            // detachAll empties the DAO's identity scope, so query.list() builds new entities from
            // the stored rows instead of handing back cached instances holding unsaved edits.
            GreenDaoManager.getInstance(
                BaseApplication.context,
                PreferenceManager.getUserId()
            ).session.getSpaceDao().detachAll()
            val list = query.list()
            if (list.size > 0) {
                return list[0]
            }
            return null
        }
    }

    /**
     * 保存数据
     * @param imageList ArrayList<String> 位置图片
     */
    fun saveData(imageList: ArrayList<String>) {
        // The emitted response is built locally rather than received from a server. It reaches
        // isResponseSucceed through succeed; anything routed to failure is written to
        // failureMessage.
        request<BaseResponse<Any>>(
            observable = Observable.create {
                // Must run before saveSpaceDataToDB so that the finishFlag and task counter
                // changes it makes are included when the space is written.
                checkFinishFlag()
                //设置提交时间
                space.value?.submitTime =
                    gety_m_d_h_m_s_String(System.currentTimeMillis())
                // Each image path becomes one TaskImage stamped with this location's taskId and
                // buildSpaceId. A null id leaves that field at the TaskImage default.
                val taskImageList = ArrayList<TaskImage>()

                imageList.forEach { image ->
                    TaskImage().apply {
                        originUrl = image
                        this@AddressDetailViewModel.taskId?.let {
                            taskId = it
                        }
                        this@AddressDetailViewModel.spaceId?.let {
                            buildSpaceId = it
                        }
                    }.also {
                        taskImageList.add(it)
                    }
                }
                // 保存到本地数据库
                saveSpaceDataToDB(taskImageList)
                val response =
                    BaseResponse<Any>()
                response.code = "200"
                it.onNext(response)
            },
            succeed = {
                isResponseSucceed.value = it
            },
            failure = {failureMessage.value = it}
        )
    }

    // 检查位置和设备的完成状态
    private fun checkFinishFlag() {
        // A location with devices counts as finished only when every device has finishFlag 1. For
        // example, 3 of 3 finished gives deviceNum 3, equal to the size, so the task is updated.
        // With 2 of 3, neither the task nor the space changes.
        if (space.value?.taskSpaceDeviceList != null && space.value?.taskSpaceDeviceList?.isNotEmpty() == true) {
            //判断设备，如果所有设备完成，则该位置的任务完成数量+1
            var deviceNum = 0
            space.value?.taskSpaceDeviceList?.forEach { device ->
                if (device.finishFlag == 1) {
                    deviceNum++
                }

            }
            if (deviceNum == space.value?.taskSpaceDeviceList?.size) {
                // 设备长度如果等于已经完成设备数量，就必然当前项目设备为完成状态，则直接刷新任务的完成数量
                space.value?.taskId?.apply {
                    val nativeTask = TaskManager.queryTaskFromNative(this)
                    nativeTask?.also { task ->
                        if ( checkIsAllFinished(task) ) {
                            // 如果设备完成之后刚好任务完成，则状态变为5
                            task.taskStatus = 5
                            task.taskStatusName = "已完成"
                            task.taskFinishNum = task.taskSpaceNum
                        } else {
                            task.taskStatus = 3
                            task.taskStatusName = "执行中"
                            // 如果 设备完成，位置没有一块完成 那么当前任务的完成数量自增1
                            if (space.value?.finishFlag != 1) {
                                // The counter is incremented only if this space was not already
                                // finished, so saving an already finished location again does not
                                // count it twice.
                                task.taskFinishNum = task.taskFinishNum!!.plus(1)
                            }
                        }
                    }
                    TaskManager.updateTask(nativeTask!!)
                }
                // Set after the task update because the checks above must read the space's
                // previous finishFlag.
                space.value?.finishFlag = 1
            }
        } else {
            // 没有设备，直接刷新任务和位置的完成状态
            space.value?.taskId?.apply {
                // With no devices, saving the location alone finishes it, with the same task
                // update as the device branch.
                val nativeTask = TaskManager.queryTaskFromNative(this)
                nativeTask?.also { task ->
                    if ( checkIsAllFinished(task) ) {
                        // 如果位置完成之后刚好任务完成，则状态变为5
                        task.taskStatus = 5
                        task.taskStatusName = "已完成"
                        task.taskFinishNum = task.taskSpaceNum
                    } else {
                        task.taskStatus = 3
                        task.taskStatusName = "执行中"
                        // 如果位置之前没有完成，那么当前任务的完成数量自增1
                        if (space.value?.finishFlag != 1) {
                            task.taskFinishNum = task.taskFinishNum!!.plus(1)
                        }
                    }
                }
                TaskManager.updateTask(nativeTask!!)
            }
            space.value?.finishFlag = 1
        }
    }

    /**
     * i starts at 1 to count the current location as finished, then adds each other location with
     * finishFlag 1. For example, with 4 locations and the other 3 finished, i becomes 4, equal to
     * the size, so the result is true. A null list gives false, and so does an empty list, because
     * 1 ≠ 0.
     */
    fun checkIsAllFinished(task: Task): Boolean {
        var i = 1
        task.taskSpaceList?.apply {
            this.forEachIndexed { _, space ->
                if (space.buildSpaceId != spaceId && space.finishFlag == 1) {
                    i += 1
                }
            }
        }
        return  task.taskSpaceList != null
                && i == task.taskSpaceList?.size
    }


    /**
     * 保存任务位置数据到数据库中
     * @param finallyPhoneList ArrayList<TaskImage> 需要保存的图片
     */
    private fun saveSpaceDataToDB(finallyPhoneList: ArrayList<TaskImage>) {
        // Existing images for this task and location with DeviceId 0 are deleted before the
        // insert. The saved set therefore replaces the earlier one instead of being appended to
        // it.
        GreenDaoManager.getInstance(
            BaseApplication.context, PreferenceManager.getUserId()
        ).session.taskImageDao.queryBuilder().apply {
            where(
                TaskImageDao.Properties.TaskId.eq(taskId),
                TaskImageDao.Properties.DeviceId.eq(0),
                TaskImageDao.Properties.BuildSpaceId.eq(spaceId)
            )
        }.buildDelete().executeDeleteWithoutDetachingEntities()

        //保存图片
        GreenDaoManager.getInstance(
            BaseApplication.context, PreferenceManager.getUserId()
        ).session.taskImageDao.insertInTx(finallyPhoneList)//保存图片到本地
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.deviceDao.updateInTx(space.value!!.taskSpaceDeviceList)
        // 更新space标准设备图片状态
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.spaceDao.updateInTx(*arrayOf(space.value))
        // 更新标准状态
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.standardDao.updateInTx(space.value?.standardList)
        // 清除会话缓存
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.clear()
    }


}
