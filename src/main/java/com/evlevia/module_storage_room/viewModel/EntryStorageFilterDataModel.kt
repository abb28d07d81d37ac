/*
 * Loads the two option lists for an entry-storage filter once the lifecycle reaches ON_CREATE:
 * entry-reason dictionary items go into dataBeanList and warehouses go into storehouseLive. Both
 * requests go through BaseViewModel.request and report failures through failureMessage.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

/**
 * 筛选
 */
class EntryStorageFilterDataModel : BaseViewModel() {

    var storehouseLive = MutableLiveData<ArrayList<Warehouse>>()
    var dataBeanList = MutableLiveData<ArrayList<DataBean>>()


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Starts both loads back to back; neither uses the other's result.
        baseDictList()
        getWarehouseList()
    }
    /**
     * Sends an empty map; null data leaves storehouseLive unchanged.
     */
    private fun getWarehouseList() {
        val map = HashMap<String, Any>().apply {
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getWarehouseList(map),
            { failureMessage.value = it },
            { it -> it.data?.let { storehouseLive.value = it }},
        )
    }

    //获取入库原因
    private fun baseDictList() {
        val map = HashMap<String, Any>().apply {
            // Asks the dictionary for the enterStockType type only.
            put("dictTypeCode", "enterStockType")
        }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.baseDictList(map),
            { failureMessage.value = it },
            {
                // Keeps only items whose value is 1, 2, 4 or 5, so values 1, 3 and 5 leave the
                // items for 1 and 5. Null data still posts an empty list.
                val arrayList = arrayListOf<DataBean>()
                it.data?.let { dictItemBeans ->
                    val filterList = dictItemBeans.filter { dictItemBean ->
                        dictItemBean.value == "1" ||
                                dictItemBean.value == "2" ||
                                dictItemBean.value == "4" ||
                                dictItemBean.value == "5"
                    }
                    arrayList.addAll(filterList)
                }
                dataBeanList.value = arrayList
            },
        )
    }
}
