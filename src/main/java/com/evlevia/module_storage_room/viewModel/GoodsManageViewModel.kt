/*
 * Fetches two status-count lists, one for stock entries and one for stock leaves, through two
 * separate requests started together on ON_CREATE. Each request has its own LiveData, so the two
 * lists can arrive in either order. Both methods are public, so a screen can refresh either count
 * on its own.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.StatusCount
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class GoodsManageViewModel : BaseViewModel() {

    var enterCountList = MutableLiveData<ArrayList<StatusCount>>()
    var leaveCountList = MutableLiveData<ArrayList<StatusCount>>()

    /**
     * This runs only if the ViewModel is registered as a lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        enterStockStatusCount()
        leaveStockStatusCount()
    }

    fun enterStockStatusCount() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.requestService!!.enterStockStatusCount(map), {
            failureMessage.value = it
        }, {
            // The response data is posted even when it is null, so observers must handle a null
            // list.
            enterCountList.value = it.data
        })
    }

    fun leaveStockStatusCount() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.requestService!!.leaveStockStatusCount(map), {
            failureMessage.value = it
        }, {
            // Like the entry count, a null list is posted as it is.
            leaveCountList.value = it.data
        })
    }
}
