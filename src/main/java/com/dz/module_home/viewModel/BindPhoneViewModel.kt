/*
 * Requests a verification code and binds a mobile phone number to a QQ, WeChat or WeChat-app
 * account through HomeApiRetrofit.requestService, which must be non-null because each call
 * dereferences it with !!. Each bind call sends the same four parameters: two come from the caller
 * and two are read from PreferenceManager. Results are reported through two LiveData:
 * failureMessage from BaseViewModel and ifBindSucceed here.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.net.HomeApiRetrofit

class BindPhoneViewModel:BaseViewModel() {
    /**
     * Shared by all three bind methods, so an observer cannot tell which endpoint produced the
     * response it receives.
     */
    var ifBindSucceed = MutableLiveData<BaseResponse<Any>>()
    fun getMessage(account: String) {
        val map = HashMap<String, Any>()
        map["account"] = account
        map["type"] = "3"
        // The success callback is empty, so the UI only hears about this request if it fails.
        request(
            HomeApiRetrofit.requestService!!.getMessage(map),
            {
                failureMessage.value = it
            },
            {
            }
        )
    }

    fun bindQQ(
        code: String,
        mobilePhone: String
    ) {
        val map = HashMap<String, Any>()
        map["code"] = code
        map["mobilePhone"] = mobilePhone
        // Avatar and unionid are whatever PreferenceManager holds at call time; nothing here
        // checks that they were stored first.
        map["headImgUrl"] = PreferenceManager.getAvatar()
        map["unionid"] = PreferenceManager.getUnionid()
        request(
            HomeApiRetrofit.requestService!!.bindQQ(map),
            {
                failureMessage.value = it
            },
            {
                ifBindSucceed.value = it
            }
        )
    }

    fun bindWechat(
        code: String,
        mobilePhone: String
    ) {
        val map = HashMap<String, Any>()
        map["code"] = code
        map["mobilePhone"] = mobilePhone
        map["headImgUrl"] = PreferenceManager.getAvatar()
        map["unionid"] = PreferenceManager.getUnionid()
        request(
            HomeApiRetrofit.requestService!!.bindWechat(map),
            {
                failureMessage.value = it
            },
            {
                ifBindSucceed.value = it
            }
        )
    }

    fun bindWechatApp(
        code: String,
        mobilePhone: String
    ) {
        val map = HashMap<String, Any>()
        map["code"] = code
        map["mobilePhone"] = mobilePhone
        map["headImgUrl"] = PreferenceManager.getAvatar()
        map["unionid"] = PreferenceManager.getUnionid()
        request(
            HomeApiRetrofit.requestService!!.bindWechatApp(map),
            {
                failureMessage.value = it
            },
            {
                ifBindSucceed.value = it
            }
        )
    }
}
