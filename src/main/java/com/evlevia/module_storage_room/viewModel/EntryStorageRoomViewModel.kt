/*
 * Backs the stock-entry screen by sending request maps through StorageRoomApiRetrofit and storing
 * the results in LiveData and plain fields. On ON_CREATE it loads the entry-type dictionary and a
 * default warehouse. The screen then sets selectedDataBean and record, which saveEnterStockSheet
 * reads when it builds the save request. For every request, the first callback copies its argument
 * into failureMessage and the second handles the response.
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

class EntryStorageRoomViewModel : BaseViewModel() {
    var goodsList = MutableLiveData<ArrayList<Goods>>()
    var scanGoods = MutableLiveData<Goods>()
    var ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()
    var dataBeanList = MutableLiveData<ArrayList<DataBean>>()
    /**
     * Picked from dataBeanList; saveEnterStockSheet sends its value as "type", and the !! there
     * throws if that value is null.
     */
    var selectedDataBean: DataBean? = null
    var warehouseList = MutableLiveData<ArrayList<Warehouse>>()
    var defaultWarehouse: Warehouse? = null
    var selectedWarehouse: Warehouse? = null
    var currentGoods: Goods? = null
    /**
     * When set, its id is added to the save map; when null, no "id" key is sent.
     */
    var record: Records? = null

    /**
     * This fires only if the ViewModel has been added as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDictList()
        getDefaultWarehouseList()
    }

    fun saveEnterStockSheet(dataList: ArrayList<Goods>, info: String, opeType: Int) {
        val map = HashMap<String, Any>()
        map["opeType"] = opeType
        // With no selection the map has no "type" key.
        selectedDataBean?.let {
            map["type"] = it.value!!
        }
        map["enterStockSheetDetails"] = dataList
        map["info"] = info
        record?.let {
            map["id"] = it.id
        }
        // ifResponseSucceed receives the whole response, so observers can inspect it rather than
        // just a flag.
        request(StorageRoomApiRetrofit.requestService!!.saveEnterStockSheet(map), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    private fun baseDictList() {
        val map = HashMap<String, Any>()
        map["dictTypeCode"] = "enterStockType"
        request(StorageRoomApiRetrofit.requestService!!.baseDictList(map), {
            failureMessage.value = it
        }, {
            val datas = ArrayList<DataBean>()
            // Only entry types 1, 2, 4 and 5 are offered
            it.data?.filter {
                it.value == "1" || it.value == "2" || it.value == "4" || it.value == "5"
            }?.let {
                datas.addAll(it)
            }
            // An empty list is still posted when the response data is null, so observers always
            // receive a list.
            dataBeanList.value = datas
        })
    }

    fun getDefaultWarehouseList() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.requestService!!.getWarehouseList(map), {
            failureMessage.value = it
        }, {
            it.data?.let {
                // The first warehouse becomes the default; a null or empty list keeps the previous
                // default.
                if (it.size > 0) {
                    defaultWarehouse = it[0]
                }
            }
        })
    }

    /**
     * A null goodInfoId leaves the filter key out. This differs from getDefaultWarehouseList in
     * also posting the list and in overwriting defaultWarehouse.
     */
    fun getWarehouseList(goodInfoId: Int? = null) {
        val map = HashMap<String, Any>()
        goodInfoId?.let {
            map["goodInfoId"] = it
        }
        request(StorageRoomApiRetrofit.requestService!!.getWarehouseList(map), {
            failureMessage.value = it
        }, {
            it.data?.let {
                warehouseList.value = it
                if (it.size > 0) {
                    defaultWarehouse = it[0]
                }
            }
        })
    }
}
