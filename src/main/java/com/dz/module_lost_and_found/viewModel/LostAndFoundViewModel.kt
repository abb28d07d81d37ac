/*
 * Fetches pages of lost-and-found records and removes records, publishing pages to
 * lostAndFoundList, removal responses to ifResponseSucceed and failures to failureMessage. Filters
 * sit in a searchParam map nested in the paging map: always id descending, plus optional search
 * text and the first status. A successful page updates current from the server and haveMore from
 * whether the page came back full; isRefresh and currentItem are not read here.
 */
package com.dz.module_lost_and_found.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.net.LostAndFoundApiRetrofit

/**
 * <pre>
 *     desc   : 失物招领列表ViewModel
 * </pre>
 */
class LostAndFoundViewModel:BaseViewModel() {

    var lostAndFoundList = MutableLiveData<List<LostAndFoundOrder>>()


    //是否还有更多数据
    var haveMore :Boolean = true

    //当前页数
    var current = 1

    //当前position
    var currentItem = -1

    //状态筛选，只取第一个状态作为查询条件
    var status:ArrayList<Int> ?= null

    //是否刷新列表
    var isRefresh = true

    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun getLostAndFoundList( current:Int,size:Int,searchStr:String ?= null){

        var params: MutableMap<String, Any> = HashMap<String, Any>()

        params["current"] = current
        params["size"] = size

        var searchParam: MutableMap<String, Any> = HashMap<String, Any>()
        // Stored before it is filled; the same map reference is kept, so entries added later still
        // reach the request.
        params["searchParam"] = searchParam

        //默认按照id降序
        searchParam["orderByDesc"] = "id"

        searchStr?.let { searchParam["idOrNameLikes"] = it }

        status?.let {
            if (it.size>0){
                searchParam["itemStatus"] = it[0]
            }
        }


        request(
            LostAndFoundApiRetrofit.requestService!!.getLostAndFoundList(params),
            {
                failureMessage.value = it
            },
            {
                // A missing page body publishes an empty list and leaves current and haveMore
                // unchanged.
                if (it.data==null){
                    lostAndFoundList.value = ArrayList<LostAndFoundOrder>()
                }else{
                    this.current = it.data?.current!!
                    it.data?.let { pageBean ->
                        pageBean.records?.let {
                            lostAndFoundList.value = it
                            // With a page size of 10, 7 records gives false and 10 records gives
                            // true.
                            haveMore = it.size >= pageBean.size!!
                        }
                    }
                }
            }
        )
    }

    fun removeProperty(id:String,removerInfo:String){
        var params: MutableMap<String, Any> = HashMap<String, Any>()

        params["id"] = id
        params["removerInfo"] = removerInfo

        request(
            LostAndFoundApiRetrofit.requestService!!.removeProperty(params),
            {
                failureMessage.value = it

            },
            {
                ifResponseSucceed.value = it
            }
        )
    }
}
