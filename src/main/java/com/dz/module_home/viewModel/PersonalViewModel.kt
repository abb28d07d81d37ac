/*
 * Holds observable account state for a screen (user details, QQ and WeChat binding flags,
 * work-order counts, order-receiving state and app version info) and fills it from HomeApiRetrofit
 * calls sent through the base class's request helper. Each method builds a parameter map and sends
 * one call. Failures go to failureMessage, and on success the result is written into one of the
 * LiveData fields. Once registered as a lifecycle observer, every ON_RESUME reloads work-order
 * counts and user info. Bind and unbind calls set the binding flags directly to 1 or 0 instead of
 * reloading user info.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.bean.AppVersion
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.bean.OrderReceiveState
import com.dz.module_home.bean.WorkOrderCount
import com.dz.module_home.net.HomeApiRetrofit

class PersonalViewModel : BaseViewModel() {


    private val orderReceiveState = MutableLiveData<BaseResponse<OrderReceiveState>>()

    /**
     * Returns the mutable holder itself, so callers observe, and can write, the same instance
     * these methods update.
     */
    fun getOrderReceiveState() = orderReceiveState

    /**
     * 用户信息
     */
    var userInfo: MutableLiveData<UserBean> = MutableLiveData()

    //是否绑定微信
    var wechatIs: MutableLiveData<Int> = MutableLiveData()

    //是否绑定QQ
    var qqIs: MutableLiveData<Int> = MutableLiveData()

    //工单数量
    var workOrderCountList: MutableLiveData<ArrayList<WorkOrderCount>> = MutableLiveData()

    //缓存大小
    var cacheSize: MutableLiveData<String> = MutableLiveData()



    //版本更新
    var appVersionLive: MutableLiveData<AppVersion> = MutableLiveData()


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Runs on every resume, so returning to the screen refreshes both counts and user details
        // for the user id stored in PreferenceManager.
        appMineRepairOrder()
        getUserInfo(PreferenceManager.getUserId())
    }

    /**
     * 获取接单状态
     */
    private fun getUserOrderReceiveFlag() {
        val map = HashMap<String,Any>()

        // requestService must be initialised before any of these methods run, or the !! throws a
        // NullPointerException.
        request(HomeApiRetrofit.requestService!!.getUserOrderReceiveFlag(map), {

            failureMessage.value = it
        }, {
            // Keeps the whole response, not just its data, so observers also get the response
            // fields around the flag.
            orderReceiveState.value = it
        })
    }

    /**
     * 设置接单状态
     */
    fun setUserOrderReceiveFlag(orderReceiveFlag: Boolean) {

        val map = HashMap<String,Any>()
        map["orderReceiveFlag"] = orderReceiveFlag
        // Changes the cached object in place before the request is sent. No new value is posted,
        // so observers are not notified, and the cached flag keeps the new value whatever the
        // server answers.
        orderReceiveState.value?.data?.orderReceiveFlag = orderReceiveFlag
        request(HomeApiRetrofit.requestService!!.setUserOrderReceiveFlag(map), {
            failureMessage.value = it
        }, {

        })
    }

    /**
     * 我的工单列表
     */
    fun appMineRepairOrder() {
        val map = HashMap<String,Any>()
        request(HomeApiRetrofit.requestService!!.appMineRepairOrder(map), {

            failureMessage.value = it
        }, {

            workOrderCountList.value = it.data
        })

    }

    /**
     * 用户详情
     */
    fun getUserInfo(accountId: String) {
        val map = HashMap<String, Any>()
        map["accountId"] = accountId
        // A success response with null data shows its message in a snackbar and leaves every field
        // unchanged.
        request(HomeApiRetrofit.requestService!!.userInfo(map), { failureMessage.value = it }, { it ->
            if (it.data == null) {
                it.message?.snackBar()
            } else {

                // The binding flags are set before userInfo, so an observer of userInfo already
                // sees matching wechatIs and qqIs values.
                wechatIs.value = it.data!!.wechatIs
                qqIs.value = it.data!!.qqIs
                userInfo.value = it.data
            }
        })
    }

    /**
     * 绑定qq
     */
    fun bindQQUser(unionid: String, nickname: String? = null, headImgUrl: String? = null) {
        val map = HashMap<String, Any?>()
        map["code"] = ""
        // Nickname and avatar keys are added only when non-null, so absent values are left out of
        // the map rather than sent as nulls.
        headImgUrl?.let { map["headImgUrl"] = headImgUrl }
        map["mobilePhone"] = PreferenceManager.getAccount()
        nickname?.let { map["nickname"] = nickname }
        map["unionid"] = unionid

        request(HomeApiRetrofit.requestService!!.bindQQUser(map), {
            failureMessage.value = it
        }, {
            // Marks QQ as bound locally without another user-info request; unbindQQUser resets it
            // to 0.
            qqIs.value = 1
        })
    }

    /**
     * 解绑qq
     */
    fun unbindQQUser() {
        val map = HashMap<String, Any?>()
        map["mobilePhone"] = PreferenceManager.getAccount()
        request(HomeApiRetrofit.requestService!!.unbindQQUser(map), { failureMessage.value = it }, {
            qqIs.value = 0
        })
    }

    /**
     * 绑定微信
     */
    fun bindWXUser(unionid: String, nickname: String? = null, headImgUrl: String? = null) {
        val map = HashMap<String, Any?>()
        map["code"] = ""
        headImgUrl?.let { map["headImgUrl"] = headImgUrl }
        map["mobilePhone"] = PreferenceManager.getAccount()
        nickname?.let { map["nickname"] = nickname }
        map["unionid"] = unionid

        request(HomeApiRetrofit.requestService!!.bindWXUser(map), {
            failureMessage.value = it
        }, {
            wechatIs.value = 1
        })
    }

    /**
     * 绑定微信_app
     */
    fun bindWXUserApp(unionid: String, nickname: String? = null, headImgUrl: String? = null) {
        // Builds the same parameters as bindWXUser but sends them to a separate endpoint. Success
        // updates the same wechatIs flag.
        val map = HashMap<String, Any?>()
        map["code"] = ""
        headImgUrl?.let { map["headImgUrl"] = headImgUrl }
        map["mobilePhone"] = PreferenceManager.getAccount()
        nickname?.let { map["nickname"] = nickname }
        map["unionid"] = unionid

        request(HomeApiRetrofit.requestService!!.bindWXUserApp(map), {
            failureMessage.value = it
        }, {
            wechatIs.value = 1
        })
    }

    /**
     * 解绑微信
     */
    fun unbindWXUser() {
        val map = HashMap<String, Any?>()
        map["mobilePhone"] = PreferenceManager.getAccount()
        request(HomeApiRetrofit.requestService!!.unbindWXUser(map), {
            failureMessage.value = it
        }, {
            wechatIs.value = 0
        })
    }

    /**
     * app更新
     */
    fun getAppVersion(versionName: String) {
        val map = HashMap<String, Any?>()
        map["appId"] = 1
        // The caller's version name is sent under the versionNumber key.
        map["versionNumber"] = versionName
        request(HomeApiRetrofit.requestService!!.getAppVersion(map), { failureMessage.value = it }, {
            appVersionLive.value = it.data
        })
    }
}
