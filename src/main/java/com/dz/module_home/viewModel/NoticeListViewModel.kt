/*
 * Loads one page of notices and publishes the records, plus a notice URL taken from the response
 * info; the ON_CREATE callback requests page 1 with 10 items per page.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.net.HomeApiRetrofit

class NoticeListViewModel:BaseViewModel() {
    var current = 1
    var haveMore = true
    var noticeUrl: String = ""
    var noticeList = MutableLiveData<ArrayList<NoticeBean>>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        getNoticeList(1,10)
    }

    fun getNoticeList(current :Int,size : Int){
        val params = HashMap<String, Any>()
        params["current"] = current
        params["size"] = size
        request(HomeApiRetrofit.requestService!!.getNoticeList(params), {
        }) {
            // Each response replaces the list instead of appending to it, and a null info gives an
            // empty URL.
            noticeUrl = it.data?.info?.toString() ?: ""
            noticeList.value = it.data?.records
        }
    }
}
