/*
 * Works on one order whose id is held in orderID. It loads the order's details into clearOrder and
 * sends a quit request with a message, reporting success to ifResponseSucceed. It also updates a
 * push record's status. Every failure is posted to failureMessage.
 */
package com.evlevia.module_xiao_xing.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.net.XiaoXingApiRetrofit

class OrderDetailViewModel : BaseViewModel() {
    var orderID = ""
    var clearOrder: MutableLiveData<ClearOrder> = MutableLiveData()
    val ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    fun getDetails() {
        val map = HashMap<String, Any>()
        map["id"] = orderID

        request(XiaoXingApiRetrofit.requestService!!.getDetails(map), {
            failureMessage.value = it
        }) {
            // data is assigned even when it is null, so observers must handle a null ClearOrder.
            clearOrder.value = it.data
        }
    }

    //退单
    fun quitOrder(message: String) {
        val map = HashMap<String, Any>()
        map["id"] = orderID
        map["message"] = message

        request(XiaoXingApiRetrofit.requestService!!.quitOrder(map), {
            failureMessage.value = it
        }) {
            ifResponseSucceed.value = it
        }
    }

    fun updatePushRecordStatus(pushRecordId: String) {
        val map = HashMap<String, Any>()
        // toInt throws NumberFormatException for a non-numeric id before any request is made; "42"
        // becomes the one-element list [42].
        map["ids"] = arrayListOf(pushRecordId.toInt())

        // The success result is ignored; only a failure is reported.
        request(XiaoXingApiRetrofit.requestService!!.updatePushRecordStatus(map), {
            failureMessage.value = it
        }) {

        }
    }
}
