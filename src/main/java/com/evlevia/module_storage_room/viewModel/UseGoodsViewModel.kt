/*
 * Backs the goods-use screen. Once the lifecycle reaches ON_CREATE it loads warehouses into
 * warehouseList. useMaterials sends the chosen goods with optional docNo and info. Results reach
 * observers through the LiveData fields, and request errors go to the inherited failureMessage.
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

class UseGoodsViewModel : BaseViewModel() {

    var goodsList = MutableLiveData<ArrayList<Goods>>()
    var scanGoods = MutableLiveData<Goods>()
    var ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    var warehouseList = MutableLiveData<ArrayList<Warehouse>>()
    var dataBeanList = arrayListOf<DataBean>()
    var docNo: String? = null
    var selectedWarehouse: Warehouse? = null
    var projectId: String? = null
    var record: Records? = null

    /**
     * Runs only if this ViewModel is added as an observer of a lifecycle, so without that the
     * warehouse list never loads.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        getWarehouseList()
    }

    fun useMaterials(dataList: ArrayList<Goods>, info: String) {
        val params = HashMap<String, Any>()
        params["detailList"] = dataList
        // The docNo key is left out entirely when unset, rather than sent as null.
        if (docNo != null) {
            params["docNo"] = docNo!!
        }
        params["info"] = info
        params["useType"] = 2
        request(
            StorageRoomApiRetrofit.getRequestService()!!.useMaterials(params),
            { message -> failureMessage.value = message },
            { baseResponse ->
                ifResponseSucceed.value = baseResponse
            }
        )
    }

    private fun getWarehouseList() {
        val params = HashMap<String, Any>()
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getWarehouseList(params),
            { message -> failureMessage.value = message },
            { baseResponse ->
                baseResponse.data?.let {
                    warehouseList.value = it
                }
            }
        )
    }
}
