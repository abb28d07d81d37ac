/*
 * Drives a scan-to-login flow by sending a single id to three endpoints on
 * HomeApiRetrofit.requestService. Only sureLogin publishes a success, through loginResponse.
 * cancelLogin and scanLogin report only failures via failureMessage, and the code enforces no
 * order among the three calls.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.net.HomeApiRetrofit

class CodeScanLoginViewModel: BaseViewModel() {
    /**
     * Written only by sureLogin's success callback, carrying the full response including its
     * String payload.
     */
    var loginResponse = MutableLiveData<BaseResponse<String>>()
    fun cancelLogin(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            HomeApiRetrofit.requestService!!.cancelLogin(map),
            {
                failureMessage.value = it
            },
            {
            }
        )
    }
    fun sureLogin(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            HomeApiRetrofit.requestService!!.sureLogin(map),
            {
                failureMessage.value = it
            },
            {
                loginResponse.value = it
            }
        )
    }
    fun scanLogin(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            HomeApiRetrofit.requestService!!.scanLogin(map),
            {
                failureMessage.value = it
            },
            {
            }
        )
    }
}
