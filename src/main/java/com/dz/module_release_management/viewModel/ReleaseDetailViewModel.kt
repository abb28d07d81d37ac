/*
 * Shows one release order and records an audit decision on it. Set id before calling getDetails,
 * which posts the fetched order to order. auditApplicantion sends the decision for the id it is
 * passed, not the field, and posts the raw response to ifResponseSucceed. Failures from either
 * call go to failureMessage.
 */
package com.dz.module_release_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.net.ReleaseManagementApiRetrofit

/**
 * 功能　: 发布管理详情相关viewModel
 */
class ReleaseDetailViewModel : BaseViewModel() {
    var id:String=""

    var order: MutableLiveData<ReleaseOrder> = MutableLiveData()//发布单详情

    /**
     * 审核申请结果
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     * 申请详情
     */
    fun getDetails() {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
                ReleaseManagementApiRetrofit.getRequestService()!!
                        .getDetails(map),
                {
                    failureMessage.value = it
                },
                {

                    // The data is posted as is, so observers can receive null when the response
                    // carries no order.
                    order.value = it.data
                })
    }

    /**
     * 审核申请接口
     */
    fun auditApplicantion(
            id: String,
            info: String,
            releaseStatus: Int
    ) {
        // The audit body holds exactly three keys: the target id, the note text and the new status
        // code.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["info"] = info
        map["releaseStatus"] = releaseStatus

        request(
                ReleaseManagementApiRetrofit.getRequestService()!!
                        .auditApplicantion(map),
                {
                    failureMessage.value = it
                },
                {
                    ifResponseSucceed.value = it
                })
    }

}
