/*
 * Looks up a scanned barcode together with a scan type on the server and publishes the returned
 * goods in scanGoods, or a message in failureMessage when the request fails or no goods come back.
 */
package com.evlevia.module_storage_room.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

/**
 * @describe：二维码
 */
class ScanGoodsViewModel : BaseViewModel() {

    var scanGoods = MutableLiveData<Goods>()

    /**
     * 根据条码获取该物品最新的信息
     */
    fun findByGoodsInfo(barcode: String, warehouseId: String, scanType: String) {
        val map = HashMap<String, Any>()
        map["barcode"] = barcode
        map["scanType"] = scanType
        // TextUtils.isEmpty treats null and an empty string alike, so a blank warehouse id leaves
        // the key out of the request entirely.
        if (!TextUtils.isEmpty(warehouseId)) {
            map["warehouseId"] = warehouseId
        }
        request(StorageRoomApiRetrofit.getRequestService()!!.findByGoodsInfo(map), {
            failureMessage.value = it
        }, {
            // a code the server does not know comes back without goods: report it as the failure
            if (it.data == null) failureMessage.value = it.message ?: "" else scanGoods.value = it.data
        })
    }
}
