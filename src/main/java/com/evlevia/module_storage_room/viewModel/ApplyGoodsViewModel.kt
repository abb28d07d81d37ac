/*
 * Backs a goods-application screen. When ON_CREATE fires, it loads the warehouse list. The caller
 * then sets selectedDataBean, selectedWarehouse and, if needed, record, and submits or temporarily
 * saves a detail list through the storage-room request service. Every network call goes through
 * BaseViewModel.request with a failure lambda that writes failureMessage and a success lambda that
 * writes one of the LiveData fields, so the screen reacts by observing them. The per-warehouse
 * goods lookup and the use-page lookup both assign warehouseGoodsList, so the later assignment
 * replaces the earlier one.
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
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class ApplyGoodsViewModel : BaseViewModel() {
    var goodsList = MutableLiveData<ArrayList<Goods>>()
    var scanGoods = MutableLiveData<Goods>()
    /**
     * Receives the response of both applyGoodsSubmit and applySaveTemp, so an observer gets the
     * same signal for either call.
     */
    var ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    var warehouseList = MutableLiveData<ArrayList<Warehouse>>()
    var dataBeanList = arrayListOf<DataBean>()
    /**
     * Plain fields, not LiveData, read only while a submit or save map is built, so they must be
     * set before those calls; a null selection or null id drops the type, typeName or warehouseId
     * key.
     */
    var selectedDataBean: DataBean? = null
    var selectedWarehouse: Warehouse? = null
    var warehouseGoodsList = MutableLiveData<ArrayList<Goods>>()
    var actionType: Int = 1
    /**
     * When set, its id is sent under the id key by both submit and save.
     */
    var record: Records? = null
    /**
     * Index 0 is empty so positions line up with the type ids: usedDataList ids 1 and 4 match
     * entries 1 and 4 of this list.
     */
    var actionTypeNameList = arrayListOf(
        "",
        "领取",
        "以旧换新",
        "以坏换新",
        "借用",
        "退还",
        "退货"
    )
    /**
     * Offers only two of the six named types, ids 1 and 4.
     */
    var usedDataList =
        arrayListOf(
            DataBean(id = 1, name = "领取"),
            DataBean(id = 4, name = "借用")
        )

    /**
     * Runs only if this object is registered as an observer of a lifecycle, once that lifecycle
     * reaches ON_CREATE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        loadWarehouseList()

    }

    /**
     * Builds the request body from the given detail list, the note text and the current
     * selections; total is always the string "0".
     */
    fun applyGoodsSubmit(dataList: ArrayList<Goods>, info: String) {
        val map = HashMap<String, Any>().apply {
            put("detailList", dataList)
            selectedDataBean?.let {
                it.id?.let {
                    put("type", it)
                }
            }
            selectedDataBean?.let {
                it.name?.let {
                    put("typeName", it)
                }
            }
            put("total", "0")
            selectedWarehouse?.let {
                it.id?.let {
                    put("warehouseId", it)
                }
            }
            put("info", info)
            record?.let {
                put("id", it.id)
            }
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.applyGoodsSubmit(map),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it },
        )
    }

    /**
     * Sends the same map as applyGoodsSubmit, key for key, to the applySaveTemp endpoint instead;
     * a key added to one builder must be added to the other to keep them in step.
     */
    fun applySaveTemp(dataList: ArrayList<Goods>, info: String) {
        val map = HashMap<String, Any>().apply {
            put("detailList", dataList)
            selectedDataBean?.let {
                it.id?.let {
                    put("type", it)
                }
            }
            selectedDataBean?.let {
                it.name?.let {
                    put("typeName", it)
                }
            }
            put("total", "0")
            selectedWarehouse?.let {
                it.id?.let {
                    put("warehouseId", it)
                }
            }
            put("info", info)
            record?.let {
                put("id", it.id)
            }
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.applySaveTemp(map),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it },
        )
    }

    /**
     * Sends an empty map; a response with null data leaves warehouseList at its previous value.
     */
    private fun loadWarehouseList() {
        val map = HashMap<String, Any>().apply {
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getWarehouseList(map),
            { failureMessage.value = it },
            { it -> it.data?.let { warehouseList.value = it } },
        )
    }

    /**
     * Sends the goodInfoId of each goods in order, duplicates included, so goods with ids 3, 3, 7
     * send [3, 3, 7]. Unlike getUsePage, null data is assigned as is.
     */
    fun getGoodWarehouseListData(goodsList: ArrayList<Goods>) {
        val goodsIdList = arrayListOf<Int>()
        goodsList.forEach { goods ->
            goodsIdList.add(goods.goodInfoId)
        }
        val map = HashMap<String, Any>().apply {
            put("goodInfoIds", goodsIdList)
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getGoodWarehouseListData(map),
            { failureMessage.value = it },
            { it -> warehouseGoodsList.value = it.data },
        )
    }

    fun getUsePage(goodsList: ArrayList<Goods>) {
        val goodsIdList = arrayListOf<Int>()
        goodsList.forEach { goods ->
            goodsIdList.add(goods.goodInfoId)
        }
        val map = HashMap<String, Any>().apply {
            put("goodInfoIds", goodsIdList)
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getUserList(map),
            { failureMessage.value = it },
            { it ->
                if (it.data != null) {
                    // Seeds currentQuantity from quantity for every returned item before
                    // publishing, so quantity 5 gives currentQuantity 5.
                    it.data!!.forEach {
                        it.currentQuantity = it.quantity
                    }
                    warehouseGoodsList.value = it.data
                } else {
                    // A null result publishes an empty list rather than null, so observers can
                    // iterate without a null check.
                    warehouseGoodsList.value = arrayListOf()
                }
            },
        )
    }
}
