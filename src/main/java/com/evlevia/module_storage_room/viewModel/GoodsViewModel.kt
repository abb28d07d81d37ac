/*
 * Loads goods categories and the goods list from the storage-room service into LiveData for
 * observers, and starts both loads when the observed lifecycle reaches ON_CREATE. Each call goes
 * through the inherited request helper, which sends error text to failureMessage and successful
 * data to the matching LiveData.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class GoodsViewModel : BaseViewModel() {
    var goodsCategoryList = MutableLiveData<List<GoodsCategory>>()
    var goodsList = MutableLiveData<List<Goods>>()

    /**
     * Fires only if this object is added as a lifecycle observer, and the two loads write to
     * separate LiveData, so the order they finish in does not matter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getGoodsCategoryAllLevelList()
        getGoodsInfoListData()
    }

    private fun getGoodsCategoryAllLevelList() {
        val parameters: HashMap<String, String> = HashMap<String, String>()
        request(
            StorageRoomApiRetrofit.requestService!!.getGoodsCategoryAllLevelList(parameters),
            { failureMessage.value = it },
            { o: BaseResponse<ArrayList<GoodsCategory>> ->
                goodsCategoryList.value = o.data
            }
        )
    }

    fun getGoodsInfoListData(categoryDetailId: Int? = null) {
        val parameters = HashMap<String, Any>()
        // A null id leaves the key out, so the goods list is not filtered by category, as in
        // onCreate; for example, 12 sends {categoryDetailId=12}.
        categoryDetailId?.let {
            parameters["categoryDetailId"] = it
        }
        request(
            StorageRoomApiRetrofit.requestService!!.getGoodsInfoListData(parameters),
            { failureMessage.value = it },
            { o: BaseResponse<List<Goods>> ->
                goodsList.value = o.data
            })
    }

    fun getGoodWarehouseListData(goodsId: Int) {
        val parameters = HashMap<String, Any>()
        // The goods id is sent under the key "id".
        parameters["id"] = goodsId
        request(
            StorageRoomApiRetrofit.requestService!!.getGoodWarehouseListData(parameters),
            { failureMessage.value = it },
            { _: BaseResponse<ArrayList<Goods>> -> })
    }
}
