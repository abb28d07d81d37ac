/*
 * Builds paged task requests filtered to status codes 5 to 8 and task type 1, plus the date in
 * taskDateStartLive when it is non-empty, and exposes the results through taskListLive. load
 * starts from page 1 and loadMore asks for the next page. The page number in the response
 * overwrites the local counter, and hasMore tells callers whether another loadMore is worthwhile.
 */
package com.evlevia.module_equipment_management.viewModel

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class HistoryTaskViewModel: BaseViewModel() {
    var page = 1
    val pageSize = 10
    var hasMore = false
    var taskListLive = MutableLiveData<ArrayList<Task>>()
    var taskStatusLive = MutableLiveData<ArrayList<Int>>()
    var taskDateStartLive = MutableLiveData<String>()

    fun load(){
        page = 1
        getHistoryTaskList()
    }
    fun loadMore() {
        page ++
        getHistoryTaskList()
    }

    private fun getHistoryTaskList() {
        val result : HashMap<String, Any> = HashMap()
        result["current"] = page
        result["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        result["searchParam"] = searchParam
        searchParam["taskStatusIn"] = arrayOf(5, 6, 7, 8)
        if(!TextUtils.isEmpty(taskDateStartLive.value)){
            searchParam["taskDate"] = taskDateStartLive.value.toString()
        }
        searchParam["taskType"] = 1
        val service = EquipmentManagementApiRetrofit.requestService!!
        request(service.getMyTaskList(result), {
            if(page > 1) page--
            failureMessage.value = it
        }, {data: BaseResponse<PageBean<Task>>->
            if(data.data==null){
                taskListLive.value = ArrayList()
                return@request
            }
            page = data.data?.current!!
            // Example: with total 25 and size 10, page 2 gives 25 > 20, so hasMore is true; on
            // page 3, 25 > 30 is false.
            hasMore = data.data?.total!!>(data.data?.size!!*page)
            if(page==1){
                taskListLive.value = data.data?.records
            }else{
                // Appends to the existing list in place and reposts the same instance. If the list
                // is null, the records are dropped and null is posted.
                val tasks = taskListLive.value
                tasks?.addAll(data.data?.records!!)
                taskListLive.value = tasks
            }
        })
    }

}
