/*
 * Sends the selected staff and a message for the order in orderId, either to the confirm endpoint
 * or to the clean-order again endpoint. Both methods build the same body with the keys id, message
 * and users. Success goes to ifResponseSucceed and failure text to failureMessage.
 */
package com.evlevia.module_xiao_xing.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.net.XiaoXingApiRetrofit

class ConfirmViewModel : BaseViewModel() {
    var orderId = ""
    var type = 1
    val ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()


    fun confirm(users: ArrayList<Staff>, message: String) {
        val map = HashMap<String, Any>()
        map["id"] = orderId
        map["message"] = message
        map["users"] = users

        request(XiaoXingApiRetrofit.requestService!!.confirm(map), {
            failureMessage.value = it
        }) {
            ifResponseSucceed.value = it
        }
    }

    /**
     * Differs from confirm only in the endpoint it calls.
     */
    fun again(users: ArrayList<Staff>, message: String) {
        val map = HashMap<String, Any>()
        map["id"] = orderId
        map["message"] = message
        map["users"] = users

        request(XiaoXingApiRetrofit.requestService!!.cleanOrderAgain(map), {
            failureMessage.value = it
        }) {
            ifResponseSucceed.value = it
        }
    }

}
