/*
 * Backs a storage-room goods screen: it loads the warehouse list on create, fetches category trees
 * into goodsCategoryList, and fetches goods lists into goodsList. Each paged loader builds a map
 * with current, size and a nested searchParam, which it fills from shared state (projectId,
 * selectedGoodsType, selectedWarehouse) read at call time. So callers set those fields before
 * starting a load. On success a loader stores the server's page number in current, sets haveMore,
 * and replaces goodsList with that one page rather than appending to it. Every failure message
 * goes to failureMessage.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class StorageRoomViewModel : BaseViewModel() {

    /**
     * When non-null, sent as projectId by getRepairTypeList and getPayMaterialConfigPage.
     */
    var projectId: String? = null
    var isSearch = false
    var selectedWarehouse: Warehouse? = null

    var goodsCategoryList = MutableLiveData<List<GoodsCategory>>()
    var goodsList = MutableLiveData<List<Goods>>()
    /**
     * A plain list rather than LiveData, so adding warehouses notifies no observer.
     */
    var warehouseList = ArrayList<Warehouse>()
    /**
     * The value -1 means no category filter; any other value is sent under a key that depends on
     * the loader (categoryDetailId, categoryId or repairTypeId).
     */
    var selectedGoodsType = -1
    var type = 1
    /**
     * Overwritten with the page number the server reports back.
     */
    var current = 1
    /**
     * True when the last page came back full, e.g. size 20 with 20 records gives true, with 12
     * records gives false.
     */
    var haveMore = true
    var isRefresh = true


    /**
     * Runs when the ViewModel is registered as an observer of a lifecycle that reaches ON_CREATE.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        loadWarehouseList()


    }

    /**
     * Sends no parameters and publishes the server's category list unchanged.
     */
    fun getGoodsCategoryAllLevelList() {

        val map = HashMap<String, String>()


        request(
            StorageRoomApiRetrofit.getRequestService()!!.getGoodsCategoryAllLevelList(
                map
            ),
            { failureMessage.value = it },
            { goodsCategoryList.value = it.data }
        )
    }

    fun getRepairTypeList(){
        val map = HashMap<String, String>()
        projectId?.let { map["projectId"] = it }
        // Asks only for repair types flagged with the pay-order config value "1".
        map["onlyShowPayOrderConfig"] = "1"
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getRepairTypeList(
                map
            ),
            { failureMessage.value = it },
            {
                val data = it.data
                // On null data the previous categories stay published; otherwise the flat list is
                // rebuilt into a tree rooted at parent id 0.
                if(data != null){
                    goodsCategoryList.value = refactorData(0,data)
                }
            }
        )
    }

    // Builds the category tree: children of the given parent id, each with its own children filled in
    private fun refactorData(id: Int, categories: ArrayList<GoodsCategory>) : ArrayList<GoodsCategory>{
        val sonList = ArrayList<GoodsCategory>()
        for(item in categories){
            // Items with a null parentId never attach anywhere, e.g. A(id 1, parent 0) and B(id 2,
            // parent 1) give [A with sonList [B]].
            if(item.parentId != null && item.parentId == id){
                sonList.add(item)
            }
        }
        for(item in sonList) {
            item.sonList = refactorData(item.id,categories)
        }
        return sonList
    }

    /**
     * Unpaged load, filtered by category only when an id is passed.
     */
    fun getGoodsInfoListData(categoryDetailId : Int? = null){

        val map = HashMap<String, Any>()
        categoryDetailId?.let { map["categoryDetailId"] = it }
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getGoodsInfoListData(
                map
            ),
            { failureMessage.value = it },
            { goodsList.value = it.data }
        )
    }

    fun getGoodInfoPageListData(current: Int,size: Int, searchStr: String? = null){

        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchMap = HashMap<String, Any>()
        // The nested map is stored before it is filled; the entries added afterwards are still
        // sent because the same map object is referenced.
        map["searchParam"] = searchMap
        searchMap["categorySource"] = "1"
        searchStr?.let { searchMap["nameOrBarCode"] = it}
        if(selectedGoodsType != -1) searchMap["categoryDetailId"] = selectedGoodsType
        selectedWarehouse?.let {
            // The warehouse goes as a one-element list; a warehouse with a null id throws here.
            searchMap["warehouseIds"] = arrayListOf<Int>(it.id!!)
        }


        request(
            StorageRoomApiRetrofit.getRequestService()!!.getGoodInfoPageListData(
                map
            ),
            { failureMessage.value = it },
            {

                // Publishes an empty list so observers clear the old page.
                if(it.data == null) {
                    goodsList.value = arrayListOf()
                    return@request
                }
                // Throws if the server omits current.
                this.current = it.data?.current!!

                it.data?.records?.let { resultList ->

                    resultList.forEach { item ->
                        item.id?.let { item.goodInfoId = it }
                        // Copies name and code into the goodInfo fields and blanks info, so these
                        // records carry the same fields as the other loaders' results.
                        item.goodInfoName = item.name
                        item.goodInfoCode = item.code
                        item.info = ""
                    }

                    goodsList.value = resultList
                    // Compares against the page size the server echoes, not the size argument.
                    haveMore = resultList.size >= it.data?.size!!
                }

            }
        )
    }

    /**
     * Same flow as getGoodInfoPageListData, but with the search key goodInfoNameOrCode and the
     * category sent as categoryId.
     */
    fun getGoodWarehousePageListData(current: Int,size: Int, searchStr: String? = null){

        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchMap = HashMap<String, Any>()
        map["searchParam"] = searchMap
        searchMap["categorySource"] = "1"
        searchStr?.let { searchMap["goodInfoNameOrCode"] = it}
        if(selectedGoodsType != -1) searchMap["categoryId"] = selectedGoodsType
        selectedWarehouse?.let {
            searchMap["warehouseIds"] = arrayListOf<Int>(it.id!!)
        }


        request(
            StorageRoomApiRetrofit.getRequestService()!!.getGoodWarehousePageListData(
                map
            ),
            { failureMessage.value = it },
            {

                if(it.data == null) {
                    goodsList.value = arrayListOf()
                    return@request
                }

                this.current = it.data?.current!!

                it.data?.records?.let { resultList ->


                    goodsList.value = resultList
                    haveMore = resultList.size >= it.data?.size!!
                }

            }
        )
    }


    /**
     * Unlike the two loaders above, sends the warehouse as a single warehouseId rather than a
     * list.
     */
    fun getUsePage(current: Int,size: Int, searchStr: String? = null){

        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchMap = HashMap<String, Any>()
        map["searchParam"] = searchMap
        searchMap["categorySource"] = "1"
        searchStr?.let { searchMap["goodInfoNameOrGoodInfoCodeOrBarcodeOrProductSpecsLikes"] = it}
        if(selectedGoodsType != -1) searchMap["categoryDetailId"] = selectedGoodsType
        selectedWarehouse?.let {
            searchMap["warehouseId"] = it.id!!
        }


        request(
            StorageRoomApiRetrofit.getRequestService()!!.getUsePage(
                map
            ),
            { failureMessage.value = it },
            {

                if(it.data == null) {
                    goodsList.value = arrayListOf()
                    return@request
                }
                this.current = it.data?.current!!

                it.data?.records?.let { resultList ->

                    resultList.forEach { item ->
                        item.currentQuantity = item.quantity
                        item.quantity = 0f
                    }

                    goodsList.value = resultList
                    haveMore = resultList.size >= it.data?.size!!
                }

            }
        )
    }


    /**
     * Filters by project, and sends the selected category as repairTypeId, the same kind of id
     * that getRepairTypeList's tree holds.
     */
    fun getPayMaterialConfigPage(current: Int,size: Int,searchStr: String? = null){

        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size

        val searchMap = HashMap<String, Any>()
        map["searchParam"] = searchMap
        searchMap["categorySource"] = "1"
        projectId?.let { searchMap["projectId"] = it }
        searchStr?.let { searchMap["goodInfoNameOrGoodInfoCodeOrBarcodeOrProductSpecsLikes"] = it}
        if(selectedGoodsType != -1) searchMap["repairTypeId"] = selectedGoodsType
        selectedWarehouse?.let {
            searchMap["warehouseId"] = it.id!!
        }


        request(
            StorageRoomApiRetrofit.getRequestService()!!.getPayMaterialConfigPage(
                map
            ),
            { failureMessage.value = it },
            {

                if(it.data == null) {
                    goodsList.value = arrayListOf()
                    return@request
                }
                this.current = it.data?.current!!

                it.data?.records?.let { resultList ->

                    resultList.forEach { item ->
                        item.id?.let { item.goodInfoId = it }
                        // Here the display name comes from goodsName rather than name.
                        item.goodInfoName = item.goodsName
                        item.info = ""
                    }

                    goodsList.value = resultList
                    haveMore = resultList.size >= it.data?.size!!
                }

            }
        )
    }

    fun loadWarehouseList(){
        val map = HashMap<String, Any>()
        request(
            StorageRoomApiRetrofit.getRequestService()!!.getWarehouseList(
                map
            ),
            { failureMessage.value = it },
            {
                it.data?.let {
                    // Appends without clearing, so each further call adds the warehouses again as
                    // duplicates.
                    warehouseList.addAll(it)
                }
            }
        )
    }
}
