/*
 * Pages through the current user's supervisor tasks with status 5, 6, 7 or 8, ten per page,
 * optionally filtered by taskDateStartLive. load restarts at page 1 and replaces taskListLive,
 * while loadMore requests the next page and appends. A failed request undoes the page increment,
 * so a retry asks for the same page.
 */
package com.evlevia.module_equipment_management.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class SuperviorHistoryTaskViewModel: BaseViewModel() {
    var taskListLive = MutableLiveData<ArrayList<SupervisorTask>>()
    var taskStatusLive = MutableLiveData<ArrayList<Int>>()
    var taskDateStartLive = MutableLiveData<String>()
    /**
     * Recomputed from the server's totals after each successful response.
     */
    var hasMore = false
    val pageSize = 10
    var page:Int = 1

    fun load(){
        page = 1
        getHistoryTaskList()
    }

    fun loadMore() {
        page++
        getHistoryTaskList()
    }
    private fun getHistoryTaskList(){
        val params = HashMap<String, Any>()
        params["current"] = page
        params["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        params["searchParam"] = searchParam
        val taskState:Array<Int?> = arrayOf(5,6,7,8)
        searchParam["taskStatusIn"] = taskState
        // A null or empty date leaves the taskDate filter out.
        if(!TextUtils.isEmpty(taskDateStartLive.value)){
            searchParam["taskDate"] = taskDateStartLive.value.toString()
        }
        request(EquipmentManagementApiRetrofit.requestService!!.getMySupervisorTaskList(params),{
            // Reverts loadMore's increment; page 1 is never decremented.
            if(page > 1) page--
            failureMessage.value = it
        },{
            // A null data body empties the list whatever page was requested.
            if(it.data == null){
                taskListLive.value = ArrayList()
            }else{
                it.data?.apply {
                    // The page number follows the server's current value rather than the requested
                    // one.
                    page = current!!
                    // Example: total 25 with size 10 gives true on page 2 (25 > 20) and false on
                    // page 3 (25 > 30 fails).
                    hasMore = total!! > size!! * page
                    if(page == 1){
                        taskListLive.value = records
                    }else{
                        // Appends to the existing list and sets the same instance again so
                        // observers fire; if no list exists yet, the value stays null.
                        val value = taskListLive.value
                        value?.addAll(records)
                        taskListLive.value = value
                    }
                }
            }
        })
    }
}
