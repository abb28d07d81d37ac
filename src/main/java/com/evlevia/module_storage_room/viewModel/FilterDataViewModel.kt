/*
 * Loads the full warehouse list without filters once the observed lifecycle reaches ON_CREATE, and
 * posts it to storehouseLive for the filter screen. The first callback copies its argument into
 * failureMessage.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class FilterDataViewModel : BaseViewModel() {
    var storehouseLive = MutableLiveData<ArrayList<Warehouse>>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getWarehouseList()
    }

    private fun getWarehouseList() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.requestService!!.getWarehouseList(map), {
            failureMessage.value = it
        }, {
            // A null data field leaves storehouseLive unchanged, so observers keep the list they
            // already have.
            it.data?.let {
                storehouseLive.value = it
            }
        })
    }
}
