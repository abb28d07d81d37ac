/*
 * Holds a record-list screen's filters as mutable fields and turns them into paged search requests
 * against several storage-room list endpoints, plus single-call actions on individual sheets. Each
 * list method builds a map holding `current`, `size` and a nested `searchParam` map from the
 * current filter fields and its own arguments, then hands the service call to
 * `BaseViewModel.request`. A successful page replaces the whole value of `recordList` and updates
 * the shared `current` and `haveMore` paging state. Every failure goes to `failureMessage`. Every
 * action method, such as recall, approve, delete or save, posts its raw response to the single
 * `ifResponseSucceed` LiveData.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.GoodsType
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class RecordListViewModel : BaseViewModel() {
    /**
     * When non-null, each warehouse's `id` is sent as `warehouseIds` by `filterData` and by the
     * approval and stock list methods; `getToolBoxFlowPage` ignores it. Every `id` must be
     * non-null, or the `!!` in those loops throws.
     */
    var storeList: java.util.ArrayList<Warehouse>? = null
    /**
     * Used like `storeList`, but sent as `types`; the same non-null `id` rule applies.
     */
    var typeList: ArrayList<GoodsType>? = null
    /**
     * Together with `endTime`, a null or empty value means no bound; otherwise ":00" is appended,
     * so "12:30" is sent as "12:30:00".
     */
    var startTime: String? = null
    var endTime: String? = null
    /**
     * Read only by `getToolBoxFlowPage`; an empty list is still sent as an empty `projectIds`.
     */
    var projectIds: ArrayList<Int>? = null
    var searchKey: String? = null
    var status = -1
    var fragmentType = -1

    //申请记录的数据
    var recordList = MutableLiveData<ArrayList<Records>>()
    /**
     * Overwritten with the page number the server reports on each successful response with data; a
     * null `data` or a failure leaves it unchanged.
     */
    var current = 1
    /**
     * Recomputed only when a page with a non-null `records` list arrives; a null `data` response
     * does not set it to false.
     */
    var haveMore = true
    var isRefresh = true
    /**
     * Fetches one page of tool-box flow records, filtered only by the time range, `projectIds` and
     * `searchKey`; the type and warehouse filters are not sent here.
     */
    fun getToolBoxFlowPage(current: Int, size: Int) {
        val request = HashMap<String, Any>()
        request["current"] = current
        request["size"] = size
        val searchParam = HashMap<String, Any>()
        request["searchParam"] = searchParam
        // Newest records come first, because the server sorts them by `createTime` descending.
        searchParam["orderByDesc"] = "createTime"
        startTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeStart"] = "$it:00"
            }
        }
        endTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeEnd"] = "$it:00"
            }
        }
        projectIds?.let { searchParam["projectIds"] = it }
        // Unlike the enter and out stock lists, an empty `searchKey` is still sent, because this
        // only checks for null.
        searchKey?.let { searchParam["goodInfoNameOrGoodInfoCodeOrDocNoOrUseMaterialsIdLikes"] = it }
        // The `failure` and `succeed` callbacks run inside `BaseViewModel.request`; results leave
        // only through `failureMessage`, `recordList`, `current` and `haveMore`.
        request(
            StorageRoomApiRetrofit.requestService!!.getToolBoxFlowPage(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if (it.data == null) {
                    //说明已经加载到最后一页了，继续加载的话就是空的数据，用空集合使adapter非空，否则会继续请求
                    recordList.value = ArrayList<Records>()
                    // Leaves `current` and `haveMore` as they were, so only the empty list tells
                    // the observer that nothing more came back.
                    return@request
                }
                //获取到当前页数
                this.current = it.data?.current!!
                it.data?.apply {
                    //将请求到的数据集合赋值给success的集合
                    it.data?.records?.let {
                        var num = it.size
                        // Replaces the LiveData value with this page alone, so any appending of
                        // earlier pages happens in the observer.
                        recordList.value = it
                        // Here `this` is the response's `data`, so `size` is the page size the
                        // server echoes. Example: with size 10, 10 records give true and 7 give
                        // false; a null `size` throws.
                        haveMore = num >= this.size!!
                    }
                }
            }
        )
    }

    /**
     * Adds the shared filters (time range, `types`, `warehouseIds`, `searchKey`) to the given map
     * in place; only `getApplyGoodsRecord` calls it.
     */
    private fun filterData(searchParam: HashMap<String, Any>) {
        startTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeStart"] = "$it:00"
            }
        }
        endTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeEnd"] = "$it:00"
            }
        }
        // The cast only restates the declared type; each `GoodsType.id` is unwrapped with `!!`.
        if (typeList != null) {
            searchParam["types"] = ArrayList<Int>().apply {
                (typeList as java.util.ArrayList<GoodsType>).forEach {
                    add(it.id!!)
                }
            }
        }
        if (storeList != null) {
            searchParam["warehouseIds"] = ArrayList<Int>().apply {
                (storeList as java.util.ArrayList<Warehouse>).forEach {
                    add(it.id!!)
                }
            }
        }
        // Uses a different search-key name from the tool-box list, and a null check only, so an
        // empty string is still sent.
        searchKey?.let {
            searchParam["goodInfoNameOrDocNoOrCreatorNameLikes"] = it
        }
    }

    //申请单
    fun getApplyGoodsRecord(current: Int, size: Int, status: Int) {
        // Lists the current user's own application sheets through the same endpoint that
        // `getApplyApproveList` uses, with `creatorId` set and the filters added by `filterData`.
        val request = HashMap<String, Any>()
        request["current"] = current
        request["size"] = size
        val searchParam = HashMap<String, Any>()
        request["searchParam"] = searchParam
        // Sends the user id stored in `PreferenceManager` as `creatorId`.
        searchParam["creatorId"] = PreferenceManager.userId
        searchParam["orderByDesc"] = "createTime"
        // A status of -1 sends no status filter; any other value is sent as a one-element
        // `statusIn` list.
        if (status != -1)
            searchParam["statusIn"] = arrayListOf(status)
        //过滤的其他数据
        filterData(searchParam)
        request(
            StorageRoomApiRetrofit.requestService!!.getApplyApproveList(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if (it.data == null) {
                    //说明已经加载到最后一页了，继续加载的话就是空的数据，用空集合使adapter非空，否则会继续请求
                    recordList.value = ArrayList<Records>()
                    return@request
                }
                //获取到当前页数
                this.current = it.data?.current!!
                it.data?.apply {
                    //将请求到的数据集合赋值给success的集合
                    it.data?.records?.let {
                        var num = it.size
                        recordList.value = it
                        haveMore = num >= this.size!!
                    }
                }
            }
        )
    }

    //待我审批
    fun getApplyApproveList(current: Int, size: Int, status: Int, isShowSaveData: Int? = null) {
        // Lists sheets awaiting approval. It repeats the filter logic of `filterData` inline but
        // adds a default status set and an optional `isShowSaveData` flag, and it does not send a
        // `creatorId`.
        val request = HashMap<String, Any>()
        request["current"] = current
        request["size"] = size
        val searchParam = HashMap<String, Any>()
        request["searchParam"] = searchParam
        // Sorts by `id` descending, while the other list methods sort by `createTime`.
        searchParam["orderByDesc"] = "id"
        // A status of -1 is replaced by the fixed list 2, 3, 4, 5 rather than dropping the filter,
        // as `getApplyGoodsRecord` does.
        if (status != -1) {
            searchParam["statusIn"] = arrayListOf(status)
        } else {
            searchParam["statusIn"] = arrayListOf(2, 3, 4, 5)
        }
        // Sent only when the caller passes a value; null leaves the key out.
        isShowSaveData?.let {
            searchParam["isShowSaveData"] = it
        }
        startTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeStart"] = "$it:00"
            }
        }
        endTime?.let {
            if (it.isNotEmpty()) {
                searchParam["createTimeEnd"] = "$it:00"
            }
        }
        if (typeList != null) {
            searchParam["types"] = ArrayList<Int>().apply {
                typeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        if (storeList != null) {
            searchParam["warehouseIds"] = ArrayList<Int>().apply {
                storeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        searchKey?.let {
            searchParam["goodInfoNameOrDocNoOrCreatorNameLikes"] = it
        }
        request(
            StorageRoomApiRetrofit.requestService!!.getApplyApproveList(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if (it.data == null) {
                    //说明已经加载到最后一页了，继续加载的话就是空的数据，用空集合使adapter非空，否则会继续请求
                    recordList.value = ArrayList<Records>()
                    return@request
                }
                //获取到当前页数
                this.current = it.data?.current!!
                it.data?.apply {
                    //将请求到的数据集合赋值给success的集合
                    it.data?.records?.let {
                        var num = it.size
                        recordList.value = it
                        haveMore = num >= this.size!!
                    }
                }
            }
        )
    }

    //待我入库
    fun getEnterStockApproveList(
        current: Int,
        size: Int,
        status: Int,
        creatorId: String? = null,
        isShowSaveData: Int? = null
    ) {
        // Lists enter-stock sheets awaiting the user, filtered by an optional creator, the
        // document date range, types, warehouses and an exact search key.
        val request = HashMap<String, Any>()
        request["current"] = current
        request["size"] = size
        val searchParam = HashMap<String, Any>()
        request["searchParam"] = searchParam
        // Sent as a single `status` value, not a `statusIn` list; -1 omits it.
        if (status != -1) {
            searchParam["status"] = status
        }
        creatorId?.let {
            searchParam["creatorId"] = it
        }
        isShowSaveData?.let {
            searchParam["isShowSaveData"] = it
        }
        // The time range here bounds `docDate` instead of `createTime`; the ":00" suffix is still
        // appended.
        startTime?.let {
            if (it.isNotEmpty()) {
                searchParam["docDateStart"] = "$it:00"
            }
        }
        endTime?.let {
            if (it.isNotEmpty()) {
                searchParam["docDateEnd"] = "$it:00"
            }
        }
        if (typeList != null) {
            searchParam["types"] = ArrayList<Int>().apply {
                typeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        if (storeList != null) {
            searchParam["warehouseIds"] = ArrayList<Int>().apply {
                storeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        // Only a non-empty key is sent, under an `Eqs` name instead of the `Likes` names the other
        // lists use.
        if (!searchKey.isNullOrEmpty()) {
            searchParam["docNoOrCreatorNameEqs"] = searchKey!!
        }
        request(
            StorageRoomApiRetrofit.requestService!!.getEnterStockApproveList(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if (it.data == null) {
                    //说明已经加载到最后一页了，继续加载的话就是空的数据，用空集合使adapter非空，否则会继续请求
                    recordList.value = ArrayList<Records>()
                    return@request
                }
                //获取到当前页数
                this.current = it.data?.current!!
                it.data?.apply {
                    //将请求到的数据集合赋值给success的集合
                    it.data?.records?.let {
                        var num = it.size
                        recordList.value = it
                        haveMore = num >= this.size!!
                    }
                }
            }
        )
    }

    //待我出库
    fun getOutStockApproveList(
        current: Int,
        size: Int,
        status: Int,
        creatorId: String? = null,
        isShowSaveData: Int? = null
    ) {
        // Builds the same request as `getEnterStockApproveList`, key for key, and differs only in
        // the service method it calls.
        val request = HashMap<String, Any>()
        request["current"] = current
        request["size"] = size
        val searchParam = HashMap<String, Any>()
        request["searchParam"] = searchParam
        if (status != -1) {
            searchParam["status"] = status
        }
        creatorId?.let {
            searchParam["creatorId"] = it
        }
        isShowSaveData?.let {
            searchParam["isShowSaveData"] = it
        }
        startTime?.let {
            if (it.isNotEmpty()) {
                searchParam["docDateStart"] = "$it:00"
            }
        }
        endTime?.let {
            if (it.isNotEmpty()) {
                searchParam["docDateEnd"] = "$it:00"
            }
        }
        if (typeList != null) {
            searchParam["types"] = ArrayList<Int>().apply {
                typeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        if (storeList != null) {
            searchParam["warehouseIds"] = ArrayList<Int>().apply {
                storeList!!.forEach {
                    add(it.id!!)
                }
            }
        }
        if (!searchKey.isNullOrEmpty()) {
            searchParam["docNoOrCreatorNameEqs"] = searchKey!!
        }
        request(
            StorageRoomApiRetrofit.requestService!!.getOutStockApproveList(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if (it.data == null) {
                    //说明已经加载到最后一页了，继续加载的话就是空的数据，用空集合使adapter非空，否则会继续请求
                    recordList.value = ArrayList<Records>()
                    return@request
                }
                //获取到当前页数
                this.current = it.data?.current!!
                it.data?.apply {
                    //将请求到的数据集合赋值给success的集合
                    it.data?.records?.let {
                        var num = it.size
                        recordList.value = it
                        haveMore = num >= this.size!!
                    }
                }
            }
        )
    }


    //入库申请
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    //撤回入库申请
    fun recallReceive(id: Int) {
        // This and the action methods after it send the sheet `id`, and sometimes `info`, as a
        // flat map; success posts the raw `BaseResponse` to `ifResponseSucceed`. Because all of
        // them share that one LiveData, an observer cannot tell which action produced a given
        // value.
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.recallReceive(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请确认
    fun confirmReceive(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.confirmReceive(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请不通过
    fun rejectReceive(id: Int, info: String? = null) {
        // `info` is added only when non-null; the same holds in `approvalReceive` and
        // `summaryApproval`.
        val request = HashMap<String, Any>()
        request["id"] = id
        info?.let {
            request["info"] = it
        }
        request(
            StorageRoomApiRetrofit.requestService!!.rejectReceive(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请通过
    fun approvalReceive(id: Int, info: String? = null) {
        val request = HashMap<String, Any>()
        request["id"] = id
        info?.let {
            request["info"] = it
        }
        request(
            StorageRoomApiRetrofit.requestService!!.approvalReceive(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请删除
    fun removeReceive(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.removeReceive(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //撤回出库申请
    fun backOffLeaveStock(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.backOffLeaveStock(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //出库申请删除
    fun removeLeaveStock(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.removeLeaveStock(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //撤回入库申请
    fun backOffEnterStock(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.backOffEnterStock(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请删除
    fun removeEnterStock(id: Int) {
        val request = HashMap<String, Any>()
        request["id"] = id
        request(
            StorageRoomApiRetrofit.requestService!!.removeEnterStock(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //总汇单审核
    fun summaryApproval(id: Int, source: Int, status: Int, info: String? = null) {
        // Unlike the other actions, this one also sends `source` and `status` as given, with no -1
        // handling.
        val request = HashMap<String, Any>()
        request["id"] = id
        request["source"] = source
        request["status"] = status
        info?.let {
            request["info"] = it
        }
        request(
            StorageRoomApiRetrofit.requestService!!.summaryApproval(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //出库申请
    fun saveLeaveStockSheet(dataList: ArrayList<Goods>, records: Records, opeType: Int) {
        // Saves an out-stock sheet: the goods list becomes `leaveStockSheetDetails`, and `type`
        // and `id` are copied from `records` as they are, beside the caller's `opeType`.
        val request = HashMap<String, Any>()
        request["opeType"] = opeType
        request["type"] = records.type
        request["leaveStockSheetDetails"] = dataList
        records.info?.let {
            request["info"] = it
        }
        request["id"] = records.id
        // `projectId` is left out when null. Below, the map is cast to allow null values, so
        // `warehouseId` is always present, even as null, since `HashMap<String, Any>` would not
        // accept a null put.
        records.projectId?.let {
            request["projectId"] = it
        }
        //仓库id为空时也放入
        (request as MutableMap<String, Any?>)["warehouseId"] = records.warehouseId
        request(
            StorageRoomApiRetrofit.requestService!!.saveLeaveStockSheet(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //申请物品接口
    fun applyGoodsSubmit(dataList: ArrayList<Goods>, records: Records) {
        // Submits a goods application: the goods go under `detailList`, and `total` is always the
        // string "0".
        val request = HashMap<String, Any>()
        request["detailList"] = dataList
        request["type"] = records.type
        request["total"] = "0"
        // Unlike `saveLeaveStockSheet`, a null `warehouseId` is left out here instead of being
        // sent as null.
        records.warehouseId?.let {
            request["warehouseId"] = it
        }
        records.info?.let {
            request["info"] = it
        }
        request["id"] = records.id
        request(
            StorageRoomApiRetrofit.requestService!!.applyGoodsSubmit(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

    //入库申请接口
    fun saveEnterStockSheet(dataList: ArrayList<Goods>, records: Records, opeType: Int) {
        // Saves an enter-stock sheet with `enterStockSheetDetails`. Apart from `id`, `type`,
        // `opeType` and an optional `info`, no `warehouseId` or `projectId` is sent, even when
        // `records` has them.
        val request = HashMap<String, Any>()
        request["opeType"] = opeType
        request["type"] = records.type
        request["enterStockSheetDetails"] = dataList
        records.info?.let {
            request["info"] = it
        }
        request["id"] = records.id
        request(
            StorageRoomApiRetrofit.requestService!!.saveEnterStockSheet(request),
            failure = {
                failureMessage.value = it
            }, succeed = {
                ifResponseSucceed.value = it
            }
        )
    }

}
