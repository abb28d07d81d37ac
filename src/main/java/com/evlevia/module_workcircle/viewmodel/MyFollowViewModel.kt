/*
 * Pages through the users the current user follows, in the same way as the fans list, and can also
 * unfollow a user. load and loadMore set page and call getData; removeFollow reports its outcome
 * on removeFollowLive only.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.MyFollowBean

class MyFollowViewModel :BaseViewModel() {

    var hasMoreLive = MutableLiveData<Boolean>() //是否有更多


    val dataLive = MutableLiveData<ArrayList<MyFollowBean>>() //数据
    var page = 1
    var size = 20

    /**
     * Set to true after a successful unfollow and false after a failed one.
     */
    var removeFollowLive = MutableLiveData<Boolean>()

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
        map.put("searchParam",hashMapOf<String,Any>())


        request(
            WorkCircleApiRetrofit.getRequestService()!!.getFollowList(map),{
                if (page > 1) page -= 1
                failureMessage.value = it
            },{

                page = it.data?.current!!
                // hasMore holds while total exceeds the server's size times page. For example,
                // total 45, size 20 and page 2 give 45 > 40, so one more page is left.
                hasMoreLive.value = it.data?.total!! > it.data?.size!! * page

                if (page > 1){
                    val listData = arrayListOf<MyFollowBean>()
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

    /**
     * Leaves dataLive and page unchanged, so an observer of removeFollowLive has to reload or edit
     * the list itself.
     */
    fun removeFollow(userId:Int){
        val map = hashMapOf<String,Any>()
        map["userId"] = userId
        request(
            WorkCircleApiRetrofit.getRequestService()!!.removeFollow(map),{
                removeFollowLive.value = false
            },{
                removeFollowLive.value = true
            }
        )
    }

}
