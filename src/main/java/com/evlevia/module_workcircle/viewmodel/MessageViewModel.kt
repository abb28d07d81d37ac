/*
 * Pages through the message records from the API and gathers the results in dataLive. load resets
 * to page 1 and replaces the list, while loadMore moves to the next page and appends. Each request
 * asks for size records of page current, newest createTime first. The response then decides the
 * page and whether more records remain.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.MessageBean

class MessageViewModel : BaseViewModel() {
    //加载更多的标记
    var hasMoreLive = MutableLiveData<Boolean>()
    var dataLive = MutableLiveData<ArrayList<MessageBean>>()
    var taskId: String = ""
    var page = 1
    var size = 20

    /**
     * 第一次加载
     */
    fun load() {
        page = 1
        getMessage()
    }

    /**
     * 获取分页数据
     */
    fun loadMore() {
        // page is raised before the request. If the request fails it is lowered again, and a
        // success overwrites it with the server's current page.
        page += 1
        getMessage()
    }

    /**
     * 获取消息列表
     */
    private fun getMessage() {
        val map = hashMapOf<String, Any>()
        map["size"] = size
        map["current"] = page
        val map2 = hashMapOf<String, Any>()
        map2["orderByDesc"] = "createTime"
        map["searchParam"] = map2
        request(WorkCircleApiRetrofit.getRequestService()!!.getRecord(map), {
            // Only a page above 1 is rolled back, so a failed first load stays on page 1.
            if (page > 1) page -= 1
            failureMessage.value = it
        }, {
            page = it.data?.current!!
            // With total 45 and size 20, page 2 gives 45 > 40, so more remain; page 3 gives 45 >
            // 60, so none remain.
            hasMoreLive.value = it.data?.total!! > it.data?.size!! * page
            if (page > 1) {
                val list = ArrayList<MessageBean>()
                // The old items are copied into a new list, so observers get a fresh instance with
                // the new page appended.
                dataLive.value?.let {
                    list.addAll(it)
                }
                it.data?.records?.let { list.addAll(it) }
                dataLive.value = list
            } else {
                // On page 1 the list is replaced, and an empty list stands in when the response
                // has no records.
                dataLive.value = it.data?.records ?: ArrayList<MessageBean>()
            }
        })
    }


    /**
     * 标记已读
     */
    fun readRecord() {
        // Sends no parameters; neither success nor failure changes any state.
        request(WorkCircleApiRetrofit.getRequestService()!!.readRecord(), {
        }, {
        })
    }
}
