/*
 * Builds paged complaint-list queries whose filters depend on fragmentType and status, then sends
 * them through the inherited request helper. Successful pages go to complaintOrderList and error
 * text goes to failureMessage. Each reply also updates current and haveMore, so a caller can
 * decide whether to ask for the next page. pickupComplaint sends a single id and passes the raw
 * reply to ifResponseSucceed.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit

class CommonComplaintViewModel : BaseViewModel() {
    var complaintOrderList = MutableLiveData<ArrayList<CommonOrder>>()
    var current = 1
    var haveMore = true
    var status: ArrayList<Int>? = null

    var currentItem = -1//点击订单详情时的position
    var currentOrder: ComplaintOrder? = null

    //是否是刷新的请求
    var isRefresh = true

    var fragmentType = 1 // type 1 待办列表 type 2 抽样抽中的 type 3 申诉后的状态
    var finishDetail: String? = null
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun getCommonComplaintList(current: Int, size: Int) {
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParamMap = HashMap<String, Any>()
        searchParamMap["orderByDesc"] = "id"
        // fragmentType picks belongBusinessIn. Type 1 also filters by the current user as handler,
        // and types 4, 5 and 6 send "3", "4" and "2". Any other value, including 3, sends "1".
        when (fragmentType) {
            1 -> {
                //待办的投诉单，就一种数据源，投诉工单，handlerId 填当前用户
                searchParamMap["handlerId"] = PreferenceManager.getUserId()
                searchParamMap["belongBusinessIn"] = arrayListOf("1")
            }
            4 -> {
                searchParamMap["belongBusinessIn"] = arrayListOf("3")
            }
            5 -> {
                searchParamMap["belongBusinessIn"] = arrayListOf("4")
            }
            6 -> {
                searchParamMap["belongBusinessIn"] = arrayListOf("2")
            }
            else -> {
                searchParamMap["belongBusinessIn"] = arrayListOf("1")
            }
        }
        //如果是申诉后的状态 参数不一样
        if (fragmentType == 3) status?.let { it1 ->
            searchParamMap["proposalCheckStatusIn"] = it1
        }
        else status?.let {
            searchParamMap["statusIn"] = it
        }
        // When status is exactly [9], complaintValidity 2 is added as well. A list such as [9, 10]
        // does not add it.
        if (status != null &&  status!!.size == 1 && status!!.get(0) == 9) {
            searchParamMap["complaintValidity"] = 2
        }
        map["searchParam"] = searchParamMap

        request(
            CustomerServiceApiRetrofit.requestService!!.getCommonComplaintList(map),
            { failureMessage.value = it },
            {
                // Null data still publishes an empty list so observers get a value, while current
                // and haveMore keep their old values.
                if (it.data == null) {
                    complaintOrderList.value = ArrayList<CommonOrder>()
                } else {
                    // current is replaced by the page number the server reports, not the one that
                    // was requested.
                    this.current = it.data?.current!!
                    it.data?.records?.let { records ->
                        complaintOrderList.value = records
                        // A full page means there may be more. With size 10, 10 records gives true
                        // and 7 gives false. Null records leaves both the list and haveMore
                        // unchanged.
                        haveMore = records.size >= it.data?.size!!
                    }
                }
            })

    }

    /**
     * 逐单申诉中的返抢接口
     */
    fun pickupComplaint(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            CustomerServiceApiRetrofit.requestService!!.pickupComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })

    }

}
