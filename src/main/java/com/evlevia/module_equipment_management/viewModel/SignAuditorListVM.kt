/*
 * Pages through the signers for a special category, optionally limited to one project. load()
 * starts again at page 1, and loadMore() moves to the next page. getAuditor sends the query and
 * merges the reply into auditors. The shared page counter steps back when a later page fails or
 * comes back empty, so the next loadMore asks for that page again.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class SignAuditorListVM : BaseViewModel() {
    var projectId: Int? = null
    var specialCategoryId: Int? = null
    var page = 1
    val pageSize = 20
    var auditors: MutableLiveData<ArrayList<FirstAuditorInfo>> = MutableLiveData()
    var isResponseSuccess = MutableLiveData<Boolean>()

    fun load() {
        page = 1
        getAuditor()
    }

    fun loadMore() {
        page += 1
        getAuditor()
    }

    private fun getAuditor() {
        val dataMap: HashMap<String, Any> =
            hashMapOf(
                "current" to page,
                "size" to pageSize
            )
        // Each filter is sent only when it is set, and with neither set, searchParam goes out as
        // an empty map.
        val searchParams = HashMap<String, Any>().apply {
            specialCategoryId?.let {
                put("specialCategoryId", it)
            }
            projectId?.let {
                put("projectId", it)
            }
        }
        dataMap["searchParam"] = searchParams

        val service = EquipmentManagementApiRetrofit.getRequestService()!!
        this.request(service.getSignerByCategoryId(dataMap), {
            failureMessage.value = it
            if (page < 2) {
                auditors.value = ArrayList()
            } else {
                page -= 1
            }
        }, {
            isResponseSuccess.value = true
            if (page > 1) {
                // An empty later page marks the end: the list is kept and page returns to the last
                // page that had data.
                if (it.data.isNullOrEmpty()) {
                    page -= 1
                } else {
                    val tempData: MutableList<FirstAuditorInfo> = auditors.value?.toMutableList() ?: ArrayList()
                    it.data?.let {
                        tempData.addAll(it)
                    }
                    auditors.value = ArrayList(tempData)
                }
            } else {
                // A first page replaces the whole list, and the list becomes null when the reply
                // has no data.
                auditors.value = it.data
            }
        })
    }
}
