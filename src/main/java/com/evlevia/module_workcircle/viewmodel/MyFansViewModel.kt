/*
 * Pages through the user's fans list, 20 rows per request, into dataLive and hasMoreLive. load
 * starts again at page 1 and loadMore asks for the next page; both go through getData.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.FansBeans

class MyFansViewModel : BaseViewModel(){


    var hasMoreLive = MutableLiveData<Boolean>() //是否有更多


    val dataLive = MutableLiveData<ArrayList<FansBeans>>() //数据

    var page = 1
    var size = 20

    fun load(){
        page = 1
        getData()
    }

    fun loadMore(){
        page++
        getData()
    }

    private fun getData(){
        val map = hashMapOf<String,Any>()
        map.put("size",size)
        map.put("current",page)
        // An empty searchParam is sent, so no filter is applied on this side.
        map.put("searchParam",hashMapOf<String,Any>())


        request(
            WorkCircleApiRetrofit.getRequestService()!!.getFansList(map),{
                // Steps back the page that loadMore advanced, so the next loadMore asks for the
                // same page again. The error text goes to failureMessage.
                if (page > 1) page -= 1
                failureMessage.value = it
            },{

                page = it.data?.current!!
                hasMoreLive.value = it.data?.total!! > it.data?.size!! * page

                // Later pages are appended to a new list copied from the shown one, so observers
                // receive a fresh object.
                if (page > 1){
                    val listData = arrayListOf<FansBeans>()
                    dataLive.value?.run { listData.addAll(this) }
                    it.data?.records?.let { records -> listData.addAll(records) }
                    dataLive.value = listData
                }else{
                    dataLive.value = if(it.data== null) arrayListOf()
                    else it.data?.records ?:arrayListOf()
                }

            }

        )

    }


}
