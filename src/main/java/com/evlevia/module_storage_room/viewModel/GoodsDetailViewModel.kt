/*
 * Looks up a single Goods by a code and posts it to goods. The request sends the code together
 * with scanType.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class GoodsDetailViewModel : BaseViewModel() {
    var goods = MutableLiveData<Goods>()
    /**
     * Sent as "scanType" with each lookup, so set it before calling findByGoodsInfo; it defaults
     * to 1.
     */
    var scanType = 1

    fun saveFavorite() {

    }

    fun findByGoodsInfo(id: String) {

        val map = HashMap<String, Any>()
        map["code"] = id
        map["scanType"] = scanType
        request(StorageRoomApiRetrofit.requestService!!.findByGoodsInfo(map), {
            failureMessage.value = it
        }, {
            // Posts data as it is, which may be null.
            goods.value = it.data
        })
    }
}
