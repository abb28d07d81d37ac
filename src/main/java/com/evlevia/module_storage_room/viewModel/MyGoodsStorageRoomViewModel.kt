/*
 * Drives a paged, filterable goods stock list. Callers set the filter fields, and getUsePage reads
 * them only when it builds the nested searchParam map. Each page it receives is posted to
 * goodsList, current is updated, and haveMore says whether another page can be asked for.
 * Categories load separately into goodsCategoryList.
 */
package com.evlevia.module_storage_room.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.GetGoodWarehousePageListDataResponse
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class MyGoodsStorageRoomViewModel : BaseViewModel() {
    var goodsCategoryList = MutableLiveData<List<GoodsCategory>>()
    var goodsList = MutableLiveData<ArrayList<Goods>>()
    var warehouseList = ArrayList<Warehouse>()
    /**
     * -1 means no category filter, and any other value is sent as categoryDetailId.
     */
    var selectedGoodsType = -1
    var type = 1
    /**
     * Overwritten with the page number the server reports after each load that returns data.
     */
    var current = 1
    var haveMore = true
    var isRefresh = true
    var selectedWarehouse: Warehouse? = null
    /**
     * -1 means no type filter, and any other value is sent as type.
     */
    var outType: Int = -1
    var storeIds = ArrayList<Int>()
    var searchWord = ""

    fun getGoodsCategoryAllLevelList() {
        val parameters: HashMap<String, String> = HashMap<String, String>()
        request(
            StorageRoomApiRetrofit.requestService!!.getGoodsCategoryAllLevelList(parameters),
            { failureMessage.value = it },
            { o: BaseResponse<ArrayList<GoodsCategory>> ->
                goodsCategoryList.value = o.data
            }
        )
    }

    /**
     * The current argument shadows the field, so the request uses the argument, and the field only
     * changes from the response.
     */
    fun getUsePage(current: Int, size: Int) {
        val parameters = HashMap<String, Any>()
        parameters["current"] = current
        parameters["size"] = size
        val searchParams = HashMap<String, Any>()
        // Sent on every request, whatever other filters are set.
        searchParams["categorySource"] = "1"   // 物资来源
        if (outType != -1)
            searchParams["type"] = outType    //类型
        if (!storeIds.isEmpty())
            searchParams["warehouseIds"] = storeIds
        if (!TextUtils.isEmpty(searchWord))
            searchParams["goodInfoNameOrGoodInfoCodeLikes"] = searchWord //物资名称或者物编模糊查询
        if (selectedGoodsType != -1) {
            searchParams["categoryDetailId"] = selectedGoodsType//物资分类ID
        }
        if (selectedWarehouse != null) {
            // Both the warehouse and its id are asserted non-null, so a selected warehouse with a
            // null id throws here before any request is sent.
            searchParams["warehouseId"] = selectedWarehouse!!.id!!//仓库ID
        }
        parameters["searchParam"] = searchParams
        request(
            StorageRoomApiRetrofit.requestService!!.getUsePage(parameters),
            { failureMessage.value = it },
            { o: BaseResponse<GetGoodWarehousePageListDataResponse> ->
                if (o.data == null) {
                    // An empty data body publishes an empty list and leaves current and haveMore
                    // as the previous page set them.
                    goodsList.value = ArrayList()
                    return@request
                }
                this.current = o.data?.current!!
                o.data?.records?.let {
                    // Records keep their stock in currentQuantity; quantity starts at zero for selection
                    for (goods in it) {
                        // For example, a record with quantity 5 ends with currentQuantity 5 and
                        // quantity 0.
                        goods.currentQuantity = goods.quantity
                        goods.quantity = 0f
                    }
                    // Replaces goodsList with this page alone and does not add it to earlier
                    // pages.
                    goodsList.value = it
                    // A full page means more may follow: 20 records for size 20 keeps haveMore
                    // true, while 7 records sets it false.
                    haveMore = it.size >= o.data?.size!!
                }
            }
        )
    }
}
