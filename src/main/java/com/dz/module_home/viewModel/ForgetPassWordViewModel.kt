/*
 * Drives a password screen. getMessage asks the server for a verification code, then
 * updatePassword or forgetPassword sends the account, that code and both password entries to its
 * own endpoint. The two submit methods build the same body with type "2", and both publish the
 * whole response in updatePasswordResponse, so an observer cannot tell which call produced it.
 * Every failure goes to failureMessage.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.net.HomeApiRetrofit

class ForgetPassWordViewModel : BaseViewModel() {
    /**
     * 更新或修改密码
     */
    var updatePasswordResponse = MutableLiveData<BaseResponse<String>>()

    /**
     * 获取验证码
     * @param account 账号
     */
    fun getMessage(account: String) {
        val params = hashMapOf<String, Any>()

        params["account"] = account
        // This request uses type "3", unlike the "2" of the submit calls. Its success result is
        // ignored, so only a failure reaches the screen.
        params["type"] = "3"
        request(
            HomeApiRetrofit.requestService!!.getMessage(params),
            { failureMessage.value = it },
            {
                // 无需处理返回结果
            }
        )
    }

    /**
     * 更新密码
     * @param account 账号
     * @param code 发送的验证码
     * @param password 登陆密码
     * @param repassword 重复登陆密码
     */
    fun updatePassword(account: String, code: String, password: String, repassword: String) {
        val params = hashMapOf<String, Any>()

        params["account"] = account
        params["code"] = code
        params["password"] = password
        // Both entries are passed on unchanged; this code does not compare them.
        params["repassword"] = repassword
        params["type"] = "2"
        request(
            HomeApiRetrofit.requestService!!.updatePassword(params),
            { failureMessage.value = it },
            {
                updatePasswordResponse.value = it
            }
        )
    }

    /**
     * 忘记密码
     * @param account 账号
     * @param code 发送的验证码
     * @param password 登陆密码
     * @param repassword 重复登陆密码
     */
    fun forgetPassword(account: String, code: String, password: String, repassword: String) {
        val params = hashMapOf<String, Any>()
        params["account"] = account
        params["code"] = code
        params["password"] = password
        params["repassword"] = repassword
        params["type"] = "2"
        request(
            HomeApiRetrofit.requestService!!.forgetPassword(params),
            { failureMessage.value = it },
            {
                updatePasswordResponse.value = it
            }
        )
    }

}
