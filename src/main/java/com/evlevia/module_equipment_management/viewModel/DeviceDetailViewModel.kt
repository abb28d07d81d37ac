/*
 * Loads one device record for a space, task and device id from a per-user GreenDao database. On
 * save, it marks the device finished, replaces its task images and writes it back. getData must
 * run first, because it fills the device LiveData, and saveData reads and edits that same object
 * before persisting it with its meter items. Both methods wrap the database work in an rx
 * Observable and hand it to the base request helper, which passes results to the LiveData fields
 * or failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.DeviceDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.Device
import com.dz.module_database.equipment.TaskImage

import rx.Observable

class DeviceDetailViewModel : BaseViewModel() {

    var spaceId: String?= null
    var taskId: Long?= null
    var deviceId: Long?= null
    var isActive = false
    var device = MutableLiveData<Device>()
    var isResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    var fragmentType = 1

    /**
     * Does nothing unless all three ids are set. The lookup then runs inside the Observable, and
     * its result becomes code "200" with the device, or "-1" with a message when no row matches.
     */
    fun getData() {
        if (spaceId == null || taskId == null || deviceId == null) {
            return
        }
        val observable = Observable.create(Observable.OnSubscribe<Device> { subscriber ->
            subscriber.onNext(queryDeviceFromDB(spaceId!!, taskId!!, deviceId!!))
        }).map {
            val response = BaseResponse<Device>()
            if (it != null) {
                response.data = it
                response.code = "200"
            } else {
                response.code = "-1"
                response.message = "没有查到位置相关数据"
            }
            response
        }
        request(observable, { },
            {
                device.value = it.data
            }
        )
    }

    /**
     * Matches on all three ids together and returns the first row, or null when the result is
     * empty.
     */
    private fun queryDeviceFromDB(spaceId: String, taskId: Long, deviceId: Long): Device? {
        val queryBuilder = GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.deviceDao.queryBuilder()
        queryBuilder.where(
            DeviceDao.Properties.BuildSpaceId.eq(spaceId),
            DeviceDao.Properties.TaskId.eq(taskId),
            DeviceDao.Properties.DeviceId.eq(deviceId)
        )
        // Clearing the dao's identity scope before listing makes the query build fresh entities
        // instead of handing back cached instances.
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.deviceDao.detachAll()
        val list = queryBuilder.list()
        return if (list.size > 0) {
            list[0]
        } else {
            null
        }
    }

    /**
     * Each url becomes a TaskImage carrying whichever of the three ids are non-null. A device
     * whose runStatus is 0 is also switched to 1. The response reports "200" once the database
     * writes return.
     */
    fun saveData(imageList: ArrayList<String>) {
        val observable = Observable.create(Observable.OnSubscribe<BaseResponse<Any>> { subscriber ->
            device.value?.setFinishFlag(1)
            device.value?.submitTime = gety_m_d_h_m_s_String(System.currentTimeMillis())
            val taskImageList = ArrayList<TaskImage>()
            for (url in imageList) {
                val taskImage = TaskImage()
                taskImage.originUrl = url
                taskId?.let { taskImage.taskId = it }
                spaceId?.let { taskImage.buildSpaceId = it }
                deviceId?.let { taskImage.deviceId = it }
                taskImageList.add(taskImage)
            }
            if (device.value?.runStatus == 0 ) {
                device.value?.runStatus = 1
                device.value?.runStatusName = "运行"
            }
            saveDeviceDataToDB(taskImageList)
            val response = BaseResponse<Any>()
            response.code = "200"
            subscriber.onNext(response)
        })
        request(observable, {
           failureMessage.value = it
        }, {
            isResponseSucceed.value = it
        })
    }

    /**
     * Deletes the stored images for the current ids before inserting, so saving three urls leaves
     * only those three for this device rather than adding them to earlier rows.
     */
    private fun saveDeviceDataToDB(needSaveImageList: java.util.ArrayList<TaskImage>) {
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.taskImageDao.queryBuilder()
            .where(
                TaskImageDao.Properties.TaskId.eq(taskId),
                TaskImageDao.Properties.DeviceId.eq(deviceId),
                TaskImageDao.Properties.BuildSpaceId.eq(spaceId)
            )
            .buildDelete().executeDeleteWithoutDetachingEntities()

        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.taskImageDao.insertInTx(needSaveImageList)

        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.deviceDao.update(device.value)
        // The device's meter items are updated in one transaction after the device row itself.
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.getUserId()
        ).session.deviceMeterDao.updateInTx(device.value?.taskSpaceDeviceItemList)
    }

    private fun completeTask() {
    }
}
