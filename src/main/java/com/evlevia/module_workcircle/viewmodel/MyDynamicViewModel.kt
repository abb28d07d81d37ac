/*
 * Loads the current user's own circle posts page by page and publishes them through dataLive and
 * hasMoreLive. load resets page to 1 and loadMore advances it, then both call getWorkList, which
 * sends the query and, on the answer, either replaces or appends to the shown list.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.DynamicBean

/**
 * 个人主页viewModel
 */
class MyDynamicViewModel : BaseViewModel() {

    /**
     * Sent as current. The success path overwrites it with the server's current, and the failure
     * path steps it back.
     */
    var page = 1
    var size = 5

    var dataLive = MutableLiveData<ArrayList<DynamicBean>>()
    var hasMoreLive = MutableLiveData<Boolean>()

    fun load() {
        page = 1
        getWorkList()
    }


    fun loadMore() {
        page++
        getWorkList()
    }

    fun getWorkList() {
        val userId = PreferenceManager.getUserId()
        val map = HashMap<String, Any>().apply {
            put("current", page)
            put("size", size)

            // 请求类型 3：我的朋友圈数据
            val searchParamMap = HashMap<String, Any>()
            searchParamMap["queryType"] = 3
            searchParamMap["taskExecutorId"] = userId
            put("searchParam", searchParamMap)
            // This is written after searchParamMap was put into the outer map, yet it is still
            // sent, because the outer map holds the same object.
            searchParamMap["showFlag"] = 1
            //按时间排序字段
            searchParamMap["orderByDesc"] = "taskSubmitTime"
        }

        request(WorkCircleApiRetrofit.getRequestService()!!
            .getDynamicList(map), {
            // Failure empties the list on the first page; a failed later page keeps the shown rows.
            if (page > 1) {
                page--
                dataLive.value = dataLive.value
            } else {
                dataLive.value = ArrayList()
            }
        }, {
            page = it.data?.current!!
            // This uses the server's size rather than the local one. For example, total 12, size 5
            // and page 2 give 12 > 10, so there is more; page 3 gives 12 > 15, so there is no
            // more.
            hasMoreLive.value = it.data?.total!! > it.data?.size!! * page

            if (page > 1) {
                val listData = arrayListOf<DynamicBean>()
                dataLive.value?.run { listData.addAll(this) }
                it.data?.records?.let { records -> listData.addAll(records) }
                dataLive.value = listData
            } else {
                dataLive.value = if (it.data == null) ArrayList() else it.data?.records ?: arrayListOf()
            }
        })


    }
}
