/*
 * Pages through push messages filtered by the user's project ids. On creation it fetches the
 * projects first and only then asks for page 1 with a size of 10, because the query reads
 * projectIdList and pushType at the moment it is called. Each result updates current and haveMore
 * for the next page. Updating the status of all records also reloads page 1.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.bean.Message
import com.dz.module_home.net.HomeApiRetrofit

class MessageViewModel : BaseViewModel() {
    var messageList = MutableLiveData<ArrayList<Message>>()

    //当前记消息页码
    var current: Int = 1
    //是否有更多
    var haveMore = true


    /**
     * 页面创建执行
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getProjectList()
    }

    /**
     * 获取接收到的消息列表
     */
    fun pushRecordQuery(current:Int,size:Int) {

        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        searchParam["pushType"] = pushType
        // targetNames carries the project id strings gathered by getProjectList. It is an empty
        // list if that call has not succeeded yet.
        searchParam["targetNames"] = projectIdList
        map["searchParam"] = searchParam
        request(
            HomeApiRetrofit.requestService!!.pushRecordQuery(map),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if(it.data==null){
                    // When data is null, an empty list is posted and current and haveMore keep
                    // their old values.
                    messageList.value = ArrayList()
                }else{
                    this.current = it.data!!.current!!
                    messageList.value = it.data?.records
                    // A full page means there may be more: with size 10 and 10 records haveMore is
                    // true, and with 7 records it is false.
                    haveMore = it.data!!.records.size>=it.data!!.size!!
                }


            }
        )
    }

    var projectIdList=ArrayList<String>()
    //新消息类型
    var pushType=4

    var isRefresh=true
    /**
     * 更新消息状态
     */
    fun updatePushRecordStatus(){
        val map = HashMap<String, Any>()
        map["all"] = 1
        request(
            HomeApiRetrofit.requestService!!.updatePushRecordStatus(map),
            failure = {
                failureMessage.value = it
            }, succeed = {
                if(it.code=="200"){
                    isRefresh=true
                    pushRecordQuery(1, 10)
                }

            }
        )
    }

    /**
     * 获取项目列表，再查询消息列表
     */
    private fun getProjectList() {

        // The failure lambda is empty, so if this request fails no message query follows.
        request(
            HomeApiRetrofit.requestService!!.getProjectList(HashMap<String, Any>()), {
            },
            {
                it.data?.apply {
                    forEach {
                        // Ids are appended, not replaced, so a second call would add duplicates.
                        projectIdList.add(it.id.toString())
                    }
                }

                // The query runs even when data is null, and then it uses whatever ids are already
                // in the list.
                pushRecordQuery(1, 10)
            })

    }
}
