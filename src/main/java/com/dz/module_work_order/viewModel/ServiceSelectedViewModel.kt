/*
 * Holds the state for choosing paid services for a work order and runs three server requests:
 * repair types arranged as a tree, a page of services filtered by project and chosen repair type,
 * and the combined price of chosen services and materials. Each request reads workOrder,
 * projectId, selectedGoods, isClientMaterials or selectedFixType when it builds its parameters, so
 * callers set those fields before calling it. Results are posted to LiveData fields, and every
 * failure is written to failureMessage.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.ByListCalServiceAndMaterialPriceResponse
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class ServiceSelectedViewModel : BaseViewModel() {

    var workOrder: WorkOrder? = null
    var projectId: String? = null
    var selectedGoods: ArrayList<Goods>? = null
    var isClientMaterials: Int = 0
    val fixTypeList = MutableLiveData<ArrayList<FixType>>()
    /**
     * A value of -1 means no repair type is chosen, and getPayServiceInfo then leaves repairTypeId
     * out of the search.
     */
    var selectedFixType = -1
    var serviceList = MutableLiveData<ArrayList<Service>>()
    var byListCalServiceAndMaterialPriceResponse = MutableLiveData<ByListCalServiceAndMaterialPriceResponse>()

    /**
     * Overwritten by getPayServiceInfo with the page number that the server returns.
     */
    var current = 1
    /**
     * Set by getPayServiceInfo to true when the last page came back full, meaning another page may
     * exist.
     */
    var haveMore = true
    var isRefresh = true


    fun byListCalServiceAndMaterialPrice(payServiceInfoList: ArrayList<Service>) {
        val param = HashMap<String, Any>()

        workOrder?.projectId?.also {
            param["projectId"] = it
        }
        param["customerOwnedMaterial"] = isClientMaterials
        param["payServiceInfoList"] = payServiceInfoList
        selectedGoods?.also {
            param["payMaterialConfigList"] = it
        }

        // This nested map is attached even when workOrder is null, in which case it stays empty.
        val payServiceConfig = HashMap<String, Any?>()
        param["payServiceConfig"] = payServiceConfig
        workOrder?.also {
            payServiceConfig["chargeMode"] = it.chargeMode
        }
        workOrder?.also {
            payServiceConfig["price"] = it.price
        }

        request(WorkOrderApiRetrofit.requestService!!.byListCalServiceAndMaterialPrice(param), { failureMessage.value = it
        }, {
            byListCalServiceAndMaterialPriceResponse.value = it.data
        })
    }


    fun getPayServiceInfo(current: Int, size: Int) {
        val param = HashMap<String, Any?>()
        param["current"] = current
        param["size"] = size

        val searchParam = HashMap<String, Any?>()
        param["searchParam"] = searchParam

        searchParam["categorySource"] = "1"
        projectId?.also {
            searchParam["projectId"] = it
        }
        if (selectedFixType != -1) {
            searchParam["repairTypeId"] = selectedFixType
        }

        request(WorkOrderApiRetrofit.requestService!!.getPayServiceInfo(param), { failureMessage.value = it
        }, {
            if (it.data == null) {
                serviceList.value = arrayListOf()
            } else {
                // The response's current and size are asserted non-null here and in the haveMore
                // check.
                this.current = it.data!!.current!!
                // If records is null, serviceList keeps its old value and haveMore is not changed.
                it.data!!.records?.also { records ->
                    serviceList.value = records
                    // With a page size of 10, receiving 10 records gives true and receiving 7
                    // gives false.
                    haveMore = records.size >= it.data!!.size!!
                }
            }
        })
    }

    fun getFixType() {
        val param = HashMap<String, Any?>()
        workOrder?.projectId?.also {
            param["projectId"]=it
        }
        param["onlyShowPayOrderConfig"] = "1"
        request(WorkOrderApiRetrofit.requestService!!.getRepairTypeList(param),
            {
                failureMessage.value = it
            },
            {
                it.data?.also { cList ->
                    fixTypeList.value = refactorData(0, cList)
                }
            })
    }

    /**
     * Picks every entry whose parentId equals id, then fills each picked entry's childList by
     * calling itself with that entry's id. The top level uses 0. Entries with a null parentId
     * never appear in the result. For example, A(id 1, parent 0) and B(id 2, parent 1) give [A],
     * with A.childList = [B]. An entry with a null id gets a null childList.
     */
    private fun refactorData(id: Int, fixTypes: ArrayList<FixType>): ArrayList<FixType> {
        val array = ArrayList<FixType>()
        for (fixType in fixTypes) {
            if (fixType.parentId == null) continue
            if (fixType.parentId!! == id) {
                array.add(fixType)
            }
        }

        for (fixType in array) {
            fixType.childList = if (fixType.id != null) {
                refactorData(fixType.id!!, fixTypes)
            } else {
                null
            }
        }

        return array
    }
}
