/*
 * Fetches a paged list of auditors, optionally filtered by special category and project, and
 * publishes it through LiveData. load resets to page 1 and loadMore advances the page, and both
 * then call the same request builder. On success, page 1 replaces the list and later pages append
 * to it, so pages must be requested in order.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.AuditorInfo
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class FirstAuditorListVM: BaseViewModel() {
    var specialCategoryId: Int? = null
    var projectId: Int? = null
    var page = 1
    val pageSize = 20



    var auditors = MutableLiveData<ArrayList<AuditorInfo>>()
    var isResponseSuccess = MutableLiveData<Boolean>()

    fun load(){
        page = 1
        getAuditor()
    }

    fun loadMore() {
        page ++
        getAuditor()
    }

    private fun getAuditor() {
        val pageParam = hashMapOf<String, Any>()
        pageParam["current"] = page
        pageParam["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        // Only non-null filters are sent. The cast is needed because a var property cannot be
        // smart-cast.
        if(specialCategoryId!=null) searchParam["specialCategoryId"] = specialCategoryId as Int
        if(projectId!=null) searchParam["projectId"] = projectId as Int
        pageParam["searchParam"] = searchParam

        val service = EquipmentManagementApiRetrofit.requestService!!
        request(service.getAuditorByCategoryId(pageParam), {
            failureMessage.value = it
            // On a failed first page clear the list, otherwise step back to the last loaded page
            if(page<2){
                auditors.value = ArrayList()
            }else{
                page--
            }
        }, {result: BaseResponse<ArrayList<AuditorInfo>>->
            isResponseSuccess.value = true
            if(page>1){
                // Copies the current list so the appended result is posted as a new ArrayList
                // instance, which observers see as a changed value.
                val list: MutableList<AuditorInfo> = auditors.value?.toMutableList() ?: ArrayList()
                result.data?.let {
                    list.addAll(it)
                }
                auditors.value = java.util.ArrayList(list)
            }else{
                auditors.value = result.data
            }
        })
    }


}
