/*
 * Builds and sends the outbound request for the goods a user picked: each Goods becomes a flat map
 * of detail fields under detailList, beside fixed categoryType and approvalStatus values and the
 * note. The server's reply goes to ifResponseSucceed, and a failure text goes to failureMessage.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class SelectedGoodsViewModel : BaseViewModel() {

    var ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     *  categoryType(类型)
     *  detailList(物品明细)
     *  info(备注)
     *  approvalStatus(审批状态)
     */
    fun outStorageRoom(
        goodsList: List<Goods>,
        info: String
    ) {

        val map = HashMap<String, Any>()
        // Both values are the same on every call; only info and the detail list vary.
        map["categoryType"] = 1
        map["approvalStatus"] = 3
        map["info"] = info
        map["detailList"] = arrayListOf<HashMap<String, Any>>()
        // detailList is put into the map first and then filled in place through a cast, so every
        // detail map lands in the list that is sent; an empty goodsList sends an empty list.
        for (goods in goodsList) {
            // Several goods fields may be null, which is why the detail map allows Any? values.
            val detailMap = HashMap<String, Any?>()
            detailMap["amount"] = goods.amount
            detailMap["barcode"] = goods.barcode
            detailMap["categoryDetailId"] = goods.categoryDetailId
            detailMap["currentQuantity"] = goods.currentQuantity
            // goodInfoId is the goods id converted with toInt; when id is null the key is absent
            // rather than present with a null value.
            goods.id?.let {
                detailMap["goodInfoId"] = it.toInt()
            }
            // The goods name is sent under the goodInfoName key.
            detailMap["goodInfoName"] = goods.name
            detailMap["info"] = goods.info
            detailMap["price"] = goods.price
            detailMap["quantity"] = goods.quantity
            detailMap["shelfId"] = goods.shelfId
            detailMap["unitId"] = goods.unitId
            detailMap["unitName"] = goods.unitName
            detailMap["warehouseId"] = goods.warehouseId
            detailMap["warehouseName"] = goods.warehouseName
            (map["detailList"] as ArrayList<HashMap<String, Any?>>).add(detailMap)
        }

        request(StorageRoomApiRetrofit.getRequestService()!!.outStorageRoom(map), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }


}
