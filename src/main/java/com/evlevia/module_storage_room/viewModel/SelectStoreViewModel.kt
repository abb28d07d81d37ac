/*
 * Fetches the warehouse list with an empty parameter map and publishes it in storehouseLive; a
 * failure text goes to failureMessage instead.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class SelectStoreViewModel : BaseViewModel() {

    var storehouseLive: MutableLiveData<ArrayList<Warehouse>> = MutableLiveData()


    /**
     * 查询仓库
     */
    fun getWarehouseList() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.getRequestService()!!.getWarehouseList(map), {
            failureMessage.value = it
        }, {
            // A null data field emits nothing, so observers keep whatever list they had before.
            it.data?.also{ list ->
                storehouseLive.value = list
            }
        })
    }
}
