/*
 * Backs an outbound filter screen. When the lifecycle it observes reaches ON_CREATE, it requests
 * the outbound-type dictionary and the warehouse list. Results go to dataBeanList and
 * storehouseLive, and failures go to failureMessage. onCreate only runs if this object has been
 * added as an observer of a lifecycle.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class OutboundFilterDataModel : BaseViewModel() {

    //仓库集合
    var storehouseLive: MutableLiveData<ArrayList<Warehouse>> = MutableLiveData()

    //出库类型
    var dataBeanList: MutableLiveData<ArrayList<DataBean>> = MutableLiveData()

    /**
     * 创建时加载出库类型和仓库集合
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDictList()
        getWarehouseList()
    }

    /**
     * 返回仓库集合
     */
    private fun getWarehouseList() {
        val map = HashMap<String, Any>()
        request(StorageRoomApiRetrofit.requestService!!.getWarehouseList(map), {

            failureMessage.value = it
        },

            {
                //回调成功，添加数据到bean
                it.data?.let { item ->
                    storehouseLive.value = item
                }

            })
    }

    /**
     * 返回出库类型集合
     */
    private fun baseDictList() {
        val map = HashMap<String, Any>()
        // This dictionary type code picks which dictionary entries the server returns.
        map["dictTypeCode"] = "leaveStockType"
        request(StorageRoomApiRetrofit.requestService!!.baseDictList(map), {

            failureMessage.value = it
        },

            {
                //回调成功，添加数据到bean
                val listBean = ArrayList<DataBean>()
                it.data?.let { item ->
                    val filterList = item.filter {
                        // Only entries whose value is "2", "4" or "5" are kept. For example,
                        // values 1 to 5 give the three entries 2, 4 and 5.
                        it.value == "2" || it.value == "4" || it.value == "5"
                    }
                    listBean.addAll(filterList)
                }
                // This is posted even when data is null, so observers get an empty list. The
                // warehouse call instead leaves its LiveData unchanged when data is null.
                dataBeanList.value = listBean

            })
    }

}
