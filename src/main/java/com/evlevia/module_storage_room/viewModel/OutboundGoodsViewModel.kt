/*
 * Backs the outbound (collection) screen: it loads the outbound-type dictionary when an observed
 * lifecycle dispatches ON_CREATE, looks up warehouse stock for chosen goods, and saves or submits
 * a leave-stock sheet. Every request sends a failure text to failureMessage and puts a success
 * into the matching LiveData field. The caller sets selectedDataBean and record before
 * saveLeaveStockSheet, which reads them to fill the type and id keys. goodsList and scanGoods are
 * only held here so the screen can share them.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

/**
 * @describe：出库，领取
 */
class OutboundGoodsViewModel : BaseViewModel() {

    //数据要传
    var selectedDataBean: DataBean? = null
    var record: Records? = null

    /**
     * 选择的物品数据
     */
    var goodsList = MutableLiveData<ArrayList<Goods>>()

    /**
     * 扫码得到的物品
     */
    var scanGoods = MutableLiveData<Goods>()

    var ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    var dataBeanList = MutableLiveData<ArrayList<DataBean>>()

    var warehouseGoodsList = MutableLiveData<ArrayList<Goods>>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDictList()
    }

    /**
     * opeType(0保存 1提交)
     * type(出库类型)
     * leaveStockSheetDetails(出库内容)
     * info(备注)
     * id (主键,修改时必传)
     */
    fun saveLeaveStockSheet(dataList: ArrayList<Goods>, info: String, opeType: Int) {
        val map = HashMap<String, Any>()
        map["opeType"] = opeType
        // The type key is the selected dictionary entry's value, so that value must be non-null;
        // with no selection the key is left out of the request.
        selectedDataBean?.let { map["type"] = it.value!! }
        map["leaveStockSheetDetails"]= dataList
        map["info"]= info
        // id is sent only when a record is set, which makes the call act on that existing sheet
        // instead of creating one.
        record?.let { map["id"] = it.id }

        // The same map serves both save and submit; only opeType tells them apart.
        request(StorageRoomApiRetrofit.getRequestService()!!.saveLeaveStockSheet(map), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /**
     * 基础字典
     */
    private fun baseDictList() {
        val map = HashMap<String, Any>()
        map["dictTypeCode"] = "leaveStockType"

        request(StorageRoomApiRetrofit.getRequestService()!!.baseDictList(map), {
            failureMessage.value = it
        }, {
            val list = arrayListOf<DataBean>()
            it.data?.run {
                // 只保留值为 2、4、5 的出库类型
                val inOrOutData = arrayListOf<DataBean>()
                for (bean in this) {
                    // Example: dictionary values 1, 2, 3, 4 and 5 leave a list holding the entries
                    // for 2, 4 and 5, in the order the server returned them.
                    if (bean.value == "2"
                        || bean.value == "4"
                        || bean.value == "5"
                    ) {
                        inOrOutData.add(bean)
                    }
                }
                list.addAll(inOrOutData)
            }
            // Posted even when data is null, so observers then receive an empty list rather than
            // nothing.
            dataBeanList.value = list
        })
    }

    /**
     * goodInfoIds:物品id列表
     */
    fun getGoodWarehouseListData(goodsList: ArrayList<Goods>) {
        val goodInfoIds = arrayListOf<Int>()
        for (goods in goodsList) {
            // One id per goods, in list order; duplicates are kept, and an empty goodsList sends
            // an empty id list.
            goodInfoIds.add(goods.goodInfoId)
        }
        val map = HashMap<String, Any>()
        map["goodInfoIds"] = goodInfoIds
        request(StorageRoomApiRetrofit.getRequestService()!!.getGoodWarehouseListData(map), {
            failureMessage.value = it
        }, {
            warehouseGoodsList.value = it.data
        })
    }

}
