/*
 * Serves the ordinary staff screen: when an observed lifecycle dispatches ON_CREATE, it fetches
 * per-status application counts into applyCountList. getGoodWarehouseList sends the stored user id
 * but publishes nothing when it succeeds; only its failures reach failureMessage.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.StatusCount
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

/**
 * @describe：普通员工界面
 */
class StaffGoodsViewModel : BaseViewModel() {

    /**
     * 申请状态统计
     */
    var applyCountList: MutableLiveData<ArrayList<StatusCount>> = MutableLiveData()


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getApplyStatusList()
    }


    /**
     * 物品管理/查询所有物品
     */
    fun getGoodWarehouseList() {
        val map = HashMap<String, Any>()
        // The user id is read from PreferenceManager at call time, so it is the value stored when
        // the request is made.
        map["userId"] = PreferenceManager.getUserId()

        request(StorageRoomApiRetrofit.getRequestService()!!.getGoodWarehouseList(map), {
            failureMessage.value = it
        }, {
        })
    }

    /**
     * 获取申请状态统计
     */
    fun getApplyStatusList() {
        val map = HashMap<String, Any>()

        request(StorageRoomApiRetrofit.getRequestService()!!.getApplyStatusList(map), {
            failureMessage.value = it
        }, {
            // Assigned even when data is null, so observers may receive null.
            applyCountList.value = it.data
        })
    }


}
