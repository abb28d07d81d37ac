package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Environment
import com.dz.module_home.net.HomeApiRetrofit
import rx.Observable

/**
 * Sign-in for LoginActivity: password (with the image captcha the server asks for with "205"),
 * SMS code, carrier one-key and WeChat / QQ sign-in. A signed-in user is saved with
 * PreferenceManager.saveUser before [userInfo] is set; other codes show the server's message.
 */
class LoginViewModel : BaseViewModel() {
    var userInfo = MutableLiveData<BaseResponse<UserBean>>()
    /** The code of a refused sign-in ("205": the image captcha is needed). */
    var ifError = MutableLiveData<String>()
    /** The message of a refused WeChat / QQ sign-in (an unbound account opens BindPhoneActivity). */
    var ifThreeLoginFailure = MutableLiveData<String>()
    /** The captcha image, a URL or data URI. */
    var imageCode = MutableLiveData<String>()
    var ifNeedImageCode = false
    /** The servers the user may switch to (app/bdp/baseEnvironment/getList). */
    var areaPathList: ArrayList<Environment>? = null

    // the third-party profile, kept to retry the sign-in after a phone is bound
    var unionid: String? = null
    var city: String? = null
    var country: String? = null
    var province: String? = null
    var nickname: String? = null
    var sex: String? = null
    var headimgurl: String? = null

    init {
        request(HomeApiRetrofit.requestService!!.baseEnvironmentList(hashMapOf<String, Any>()), {}, {
            if (it.code == "200") areaPathList = it.data
        })
    }

    fun passWordLogin(account: String, pwd: String, imgCode: String) {
        val params = hashMapOf("account" to account, "password" to pwd)
        if (imgCode.isNotEmpty()) params["imgCode"] = imgCode
        login(HomeApiRetrofit.requestService!!.userNumber(params), false)
    }

    fun messageLogin(phone: String, code: String) {
        login(HomeApiRetrofit.requestService!!.messageLogin(hashMapOf("account" to phone, "code" to code)), false)
    }

    /** Sends the SMS code for [messageLogin]. */
    fun getMessage(phone: String) {
        request(HomeApiRetrofit.requestService!!.getMessage(hashMapOf("account" to phone, "type" to "3")),
            { failureMessage.value = it },
            { if (it.code != "200") it.message?.snackBar() })
    }

    fun getPhoneCaptcha(phone: String) {
        request(HomeApiRetrofit.requestService!!.getPhoneCaptcha(hashMapOf("account" to phone)),
            { failureMessage.value = it },
            { it.data?.img?.let { img -> imageCode.value = img } })
    }

    fun oneKeyLogin(token: String) {
        login(HomeApiRetrofit.requestService!!.oneKeyLogin(hashMapOf("token" to token)), false)
    }

    fun loginByUserInfoApp(unionid: String, city: String?, country: String?, province: String?,
                           headimgurl: String?, nickname: String?, sex: String?) {
        keepProfile("Wechat", unionid, city, country, province, nickname, sex, headimgurl)
        login(HomeApiRetrofit.requestService!!.loginByUserInfoApp(profile()), true)
    }

    fun loginQQByUserInfo(unionid: String, city: String?, country: String?, province: String?,
                          nickname: String? = null, sex: String? = null) {
        keepProfile("QQ", unionid, city, country, province, nickname, sex, headimgurl)
        login(HomeApiRetrofit.requestService!!.loginQQByUserInfo(profile()), true)
    }

    private fun keepProfile(platform: String, unionid: String, city: String?, country: String?, province: String?,
                            nickname: String?, sex: String?, headimgurl: String?) {
        this.unionid = unionid; this.city = city; this.country = country; this.province = province
        this.nickname = nickname; this.sex = sex; this.headimgurl = headimgurl
        PreferenceManager.setPlatformName(platform)
        PreferenceManager.setUnionid(unionid)
        PreferenceManager.setAvatar(headimgurl ?: "")
    }

    private fun profile(): HashMap<String, Any> {
        val params = hashMapOf<String, Any>("unionid" to unionid!!)
        city?.let { params["city"] = it }
        country?.let { params["country"] = it }
        province?.let { params["province"] = it }
        nickname?.let { params["nickname"] = it }
        sex?.let { params["sex"] = it }
        headimgurl?.let { params["headimgurl"] = it }
        return params
    }

    private fun login(observable: Observable<BaseResponse<UserBean>>, thirdParty: Boolean) {
        request(observable, { failureMessage.value = it }, {
            if (it.code == "200" && it.data != null) {
                PreferenceManager.saveUser(it.data)
            } else {
                it.message?.snackBar()
                if (thirdParty) it.message?.let { m -> ifThreeLoginFailure.value = m }
                ifError.value = it.code ?: ""
            }
            userInfo.value = it
        })
    }
}
