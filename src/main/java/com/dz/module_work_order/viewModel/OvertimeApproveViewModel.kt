/*
 * Loads pages of overtime work orders and submits approval decisions through the work-order
 * Retrofit service, publishing results as LiveData. orderOvertimePageList builds a paging map with
 * a nested search map. On success it publishes the page response and its records, and updates
 * current and haveMore for the caller's next page request. orderOvertimeApproval posts one
 * decision and publishes the raw response. Failures from either call go to failureMessage.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.GetWorkOrderListResponse
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class OvertimeApproveViewModel : BaseViewModel() {
    /**
     * Only the first element is sent as the status filter; a null or empty list sends no status.
     */
    var status: List<Int>? = null
    val workOrderList = MutableLiveData<ArrayList<WorkOrder>>()
    var getWorkOrderListResponse = MutableLiveData<GetWorkOrderListResponse>()
    var current = 1
    var haveMore = true
    var isRefresh = true//标志刷新还是加载更多
    var currentItem = -1
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun orderOvertimePageList(current: Int, size: Int, multiQuery: String?) {
        val param = HashMap<String, Any>()
        param["current"] = current
        param["size"] = size
        val searchParam = HashMap<String, Any>()
        // searchParam is attached before it is filled; it is the same map, so later entries still
        // reach the request.
        param["searchParam"] = searchParam
        if (status?.isNotEmpty() == true) {
            searchParam["status"] = status!![0]
        }
        if (multiQuery != null) {
            searchParam["multiQuery"] = multiQuery
        }
        request(WorkOrderApiRetrofit.requestService!!.orderOvertimePageList(param), { failureMessage.value = it }) {
            getWorkOrderListResponse.value = it.data
            // Null data still publishes an empty list so observers clear, while current and
            // haveMore keep their old values.
            if (it.data == null) {
                workOrderList.value = ArrayList()
                return@request
            }
            this.current = it.data?.current!!
            // With a page size of 10, a page of 10 records sets haveMore true and 7 sets it false;
            // null records leave the list and haveMore untouched.
            it.data?.records?.let { list ->
                workOrderList.value = list
                //只有当当前返回的列表size等于实际所需请求数量时才判定还可以加载更多
                haveMore = list.size >= it.data?.size!!
            }
        }
    }

    fun orderOvertimeApproval(id: String, approvalInfo: String, status: Int, repairOrderId: String) {
        val param = HashMap<String, Any>()
        param["id"] = id
        param["approvalInfo"] = approvalInfo
        param["status"] = status
        param["repairOrderId"] = repairOrderId
        request(WorkOrderApiRetrofit.requestService!!.orderOvertimeApproval(param), { failureMessage.value = it }) {
            ifResponseSucceed.value = it
            snackBar("审批完成")
        }
    }
}
