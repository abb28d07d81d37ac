/*
 * Logs the user out through HomeApiRetrofit and clears locally stored user data. The data is
 * cleared whether the request fails or succeeds, and only a successful response is published to
 * loginOutResponse.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.net.HomeApiRetrofit

class SettingViewModel : BaseViewModel() {

    //退出登录结果
    var loginOutResponse: MutableLiveData<BaseResponse<String>> = MutableLiveData()

    //退出登录
    fun loginOut() {
        val map = HashMap<String, Any?>()
        request(HomeApiRetrofit.requestService!!.loginOut(map), {
            failureMessage.value = it
            // Clearing on failure as well means the local session ends even when the server call
            // does not succeed.
            PreferenceManager.clearUserData()
        }, {
            loginOutResponse.value = it
            PreferenceManager.clearUserData()
        })
    }
}
