/*
 * Login screen offering password login, SMS-code login, one-key login through a helper looked up
 * by route path, and WeChat or QQ login through ShareSDK, plus a bottom dialog for switching the
 * server environment. initView routes every clickable view to onClick, and initData fills the
 * fields from PreferenceManager and then registers observers on the view model's LiveData.
 * Requests started in onClick therefore report back later, through those observers. loginType
 * decides which input group is visible and which view model call passWordLogin makes. A
 * third-party login with no bound user goes to BindPhoneActivity with request code 1, and
 * onActivityResult repeats the login using the unionid and profile fields read from the view
 * model.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Dialog
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.bumptech.glide.Glide
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.utils.JPushHelper
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.view.adapter.EnvironmentSelectorAdapter
import com.dz.module_home.viewModel.LoginViewModel
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_login.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/module_home/LoginActivity")
class LoginActivity : BaseActivity<LoginViewModel>(), View.OnClickListener {
    /**
     * True while the password is shown as plain text; only setEye changes it, and since it starts
     * false the first tap on iv_eye reveals the password.
     */
    private var ifShowPassword = false
    private var loginType = 0             // loginType = 0 密码登录    1 验证码登录
    /**
     * Holds the countdown coroutine so onDestroy can cancel it; GlobalScope is not bound to the
     * activity, so without the cancel the loop would keep posting UI updates after the screen is
     * gone.
     */
    private var countdownJob: Job? = null

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so it outlives configuration
     * changes.
     */
    override fun createViewModule(): LoginViewModel {
        return ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_login
    }

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun initView() {
        iv_one_key_login.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        code_or_password_login.setOnClickListener(this)
        tv_get_verification_code.setOnClickListener(this)
        iv_eye.setOnClickListener(this)
        tv_forget_pwd.setOnClickListener(this)
        iv_we_chat.setOnClickListener(this)
        iv_qq.setOnClickListener(this)
        tv_change_environment.setOnClickListener(this)
        iv_refresh.setOnClickListener(this)
        // The checkbox is set from the stored flag before the listener is attached, so this
        // initial assignment does not write the preference back.
        remember_password.isChecked=PreferenceManager.getIsRememberPassword()
        remember_password.setOnCheckedChangeListener { buttonView, isChecked ->
            //记住密码选项状态改变
            PreferenceManager.setIsRememberPassword(isChecked)
        }
    }

    override fun initData() {
        //判断是否记住密码
        et_phone.setText(PreferenceManager.account)
        // Prefilled unconditionally; the stored password is empty when remembering is off, because
        // observeUserInfo writes an empty string in that case.
        tv_password.setText(PreferenceManager.password)

        // The label is the stored environment name followed by "版", the same format the
        // environment dialog writes.
        tv_change_environment.text = "${PreferenceManager.environmentName}版"
        if (PreferenceManager.userName.isEmpty()) {
            tv_name.visibility = View.GONE
        } else {
            tv_name.visibility = View.VISIBLE
            tv_name.text = PreferenceManager.userName
        }

        // A loginMode of "0" hides both third-party buttons; any other stored value, including
        // empty, shows them, the same rule the environment dialog applies.
        if (PreferenceManager.loginMode == "0") {
            iv_we_chat.visibility = View.GONE
            iv_qq.visibility = View.GONE
        } else {
            iv_we_chat.visibility = View.VISIBLE
            iv_qq.visibility = View.VISIBLE

        }

        // With a stored avatar the header image takes the logo's place; INVISIBLE keeps the logo's
        // layout space, while GONE on the header in the else branch removes it.
        if (PreferenceManager.avatar.isNotEmpty()) {     //显示头像
            iv_header.visibility = View.VISIBLE
            iv_logo.visibility = View.INVISIBLE
            tv_recent_login.visibility = View.VISIBLE

            Glide.with(this)
                .load(PreferenceManager.avatar)
                .centerCrop()
                .placeholder(R.mipmap.icon_head_man)
                .into(iv_header)
        } else {
            iv_header.visibility = View.GONE
            iv_logo.visibility = View.VISIBLE
            tv_recent_login.visibility = View.GONE
        }

        // Each observer uses this activity as LifecycleOwner, so results are only delivered while
        // the screen is alive.
        observeUserInfo()
        observeIfError()
        observeFailureMessage()
        observeIfThreeLoginFailure()
        observeImageCode()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and does nothing.
        when (v?.id) {
            R.id.iv_one_key_login -> {
                oneKeyLogin()
            }
            R.id.bt_login -> {
                passWordLogin()
            }
            R.id.iv_eye -> {
                setEye()
            }
            R.id.tv_forget_pwd -> {
                // The current trimmed account is passed along so the next screen can start with
                // it.
                val intent = Intent(this, ForgetPassWordActivity::class.java)
                intent.putExtra("title", "忘记密码")
                intent.putExtra("account", et_phone.text.toString().trim())
                startActivity(intent)
            }
            R.id.code_or_password_login -> {
                // SMS mode always hides the image-code group; password mode restores it only if
                // the view model has flagged ifNeedImageCode after a "205" error.
                if (loginType == 0) {                       //切换到短信验证码登录
                    loginType = 1
                    code_or_password_login.text = "账号密码登录"
                    group_password.visibility = View.INVISIBLE
                    group_verification_code.visibility = View.VISIBLE
                    tv_phone_str.text = "手机号"
                    et_phone.hint = "请输入手机号"
                    group_img_code.visibility=View.GONE
                } else {                                  //切换账号密码登录
                    loginType = 0
                    code_or_password_login.text = "短信验证码登录"
                    group_password.visibility = View.VISIBLE
                    group_verification_code.visibility = View.INVISIBLE
                    tv_phone_str.text = "手机号或工号"
                    et_phone.hint = "请输入手机号或工号"
                    group_img_code.visibility=if (mViewModel?.ifNeedImageCode==true)View.VISIBLE else View.GONE
                }
            }
            R.id.tv_get_verification_code -> {
                gettingVerificationCode()
            }
            R.id.iv_we_chat -> {
                // removeAccount(true) drops any cached authorization, so each tap authorizes
                // again; showUser(null) asks for the user's own profile, which arrives in a new
                // ThreePlatformActionListener.onComplete.
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                wechat.removeAccount(true)
                wechat.SSOSetting(false)
                wechat.platformActionListener = ThreePlatformActionListener()
                wechat.showUser(null)
            }
            R.id.iv_qq -> {
                val qq = ShareSDK.getPlatform(QQ.NAME)
                qq.removeAccount(true)
                qq.SSOSetting(false)
                qq.platformActionListener = ThreePlatformActionListener()
                qq.showUser(null)
            }

            R.id.tv_change_environment -> {
                showEnvironmentDialog()
            }
            R.id.iv_refresh -> {
                // Requests a fresh image captcha for the typed phone; the new image reaches
                // iv_code through observeImageCode.
                mViewModel?.getPhoneCaptcha(et_phone.text.toString().trim())
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun gettingVerificationCode() {
        // With an empty phone no request is sent and the countdown does not start.
        if (et_phone.text.toString().trim().isEmpty()) {
            snackBar(et_phone, "请填写手机号")
            return
        }

        mViewModel?.getMessage(et_phone.text.toString().trim())
        // The button is disabled and greyed right after the request is sent, without waiting for
        // the server's answer.
        tv_get_verification_code.isClickable = false
        tv_get_verification_code.setTextColor(0xff999999.toInt())
        countdownJob = GlobalScope.launch {
            // 60 downTo 0 yields 61 ticks, from "60s" to "0s", one second apart, so the button
            // unlocks about 61 seconds later; each update goes through runOnUiThread because
            // GlobalScope.launch runs off the main thread.
            for (i in 60 downTo 0) {
                runOnUiThread {
                    tv_get_verification_code.text = "重新获取(${i}s)"
                }
                delay(1000L)
            }
            // Restores the original text, clickability and gold colour once the loop ends.
            runOnUiThread {
                tv_get_verification_code.text = "获取验证码"
                tv_get_verification_code.isClickable = true
                tv_get_verification_code.setTextColor(0xffC6A14A.toInt())
            }
        }


    }

    /**
     * 设置小眼睛的开关，设置密码是否可见
     */
    private fun setEye() {
        if (ifShowPassword) {       //false  隐藏
            ifShowPassword = false
            iv_eye.setImageResource(R.mipmap.icon_eye_close)
            tv_password.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ifShowPassword = true
            iv_eye.setImageResource(R.mipmap.icon_eye_open)
            tv_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    /**
     * 一键登录
     */
    private fun oneKeyLogin() {
        val jPushHelper =
            ModuleHelper.getObject("/library_jpush/JPushHelperImpl") as JPushHelper
        // When one-key verification is unavailable nothing happens, with no message to the user.
        if (jPushHelper.checkVerifyEnable(this)) {
            jPushHelper.oneKeyLogin(this) { code, content, operator ->
                if (code == 6000) {
                    showLoadingDialog()
                    mViewModel?.oneKeyLogin(content)
                }
            }
        }
    }

    /**
     * 监听验证码变化
     */
    private fun observeImageCode() {
        // Each new captcha image is loaded into iv_code, and the captcha group is shown if it was
        // GONE.
        mViewModel?.imageCode?.observe(this, Observer {
            Glide.with(this)
                .load(it)
                .centerCrop()
                .placeholder(R.mipmap.icon_loading_failed)
                .into(iv_code)
            if (group_img_code.visibility==View.GONE)group_img_code.visibility=View.VISIBLE
        })
    }

    /**
     * 监听失败信息变化
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            // Any failure message closes the loading dialog before normal() is called.
            dismissLoadingDialog()
            normal()
        })
    }

    /**
     * 监听登录请求发生异常
     */
    private fun observeIfError() {
        mViewModel?.ifError?.observe(this, Observer {
            dismissLoadingDialog()
            // "205" means the server wants an image captcha: the flag is set and a captcha is
            // fetched, after which passWordLogin requires the captcha field.
            if (it=="205"){    //需要输入验证码情况
                mViewModel?.ifNeedImageCode=true
                mViewModel?.getPhoneCaptcha(et_phone.text.toString().trim())
            }
        })
    }

    /**
     * 监听登录请求成功信息变化
     */
    private fun observeUserInfo() {
        mViewModel?.userInfo?.observe(this,
            Observer<BaseResponse<UserBean>> {
                dismissLoadingDialog()
                // Success requires code "200" and a non-empty account; anything else only closes
                // the loading dialog.
                if (it.code == "200")
                    if (!it.data?.account.isNullOrEmpty()) {
                        // The password saved is whatever the field holds when the response
                        // arrives, or an empty string when remembering is off.
                        if (PreferenceManager.getIsRememberPassword()){
                            //记住密码
                            PreferenceManager.password=tv_password.text.toString().trim()
                        }else{
                            PreferenceManager.password=""
                        }
                        val intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        // finish() removes the login screen from the back stack, so Back from
                        // HomeActivity does not return here.
                        finish()
                    }
            })
    }

    /**
     * 监听第三方登录找不到账号返回 remind 返回信息
     */
    private fun observeIfThreeLoginFailure() {
        mViewModel?.ifThreeLoginFailure?.observe(this, Observer {
            // Exact text match; both messages open BindPhoneActivity with request code 1, and any
            // other text is ignored.
            if (it == "此微信未绑定任何用户") {        //跳转绑定手机号
                val intent = Intent(this, BindPhoneActivity::class.java)
                startActivityForResult(intent, 1)
            } else if (it == "此QQ未绑定任何用户") {
                val intent = Intent(this, BindPhoneActivity::class.java)
                startActivityForResult(intent, 1)
            }
        })
    }

    /**
     * 账号密码登录
     */
    private fun passWordLogin() {

        // Checks run in order: phone, then the captcha if its group is visible, then the field for
        // the current mode.
        if (et_phone.text.toString().trim().isEmpty()) {
            snackBar(et_phone, "请填写手机号")
            return
        }

        // The captcha is required only while its group is visible; its text is sent only with
        // password login, even when empty.
        if (group_img_code.visibility==View.VISIBLE && tv_verification_code_two.text.toString().trim().isEmpty()) {
            snackBar(et_phone, "请填写验证码")
            return
        }

        if (loginType == 0) {
            if (tv_password.text.toString().trim().isEmpty()) {
                snackBar(et_phone, "请填写密码")
                return
            }

            showLoadingDialog()
            // Arguments are the account, the password and the image captcha text.
            mViewModel?.passWordLogin(
                et_phone.text.toString().trim(),
                tv_password.text.toString().trim(),
                tv_verification_code_two.text.toString().trim()
            )
        } else {
            if (tv_verification_code.text.toString().trim().isEmpty()) {
                snackBar(et_phone, "请填写验证码")
                return
            }

            showLoadingDialog()
            mViewModel?.messageLogin(
                et_phone.text.toString().trim(),
                tv_verification_code.text.toString().trim()
            )
        }
    }

    /**
     * 三方登录回调方法
     */
    inner class ThreePlatformActionListener : PlatformActionListener {
        override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
            // Every profile value is read before the validity check and may be null; null values
            // are passed on as they are.
            val unionId = platform?.db?.get("unionid")
            val city = platform?.db?.get("city")
            val country = platform?.db?.get("country")
            val province = platform?.db?.get("province")
            val nickName = platform?.db?.get("nickname")
            val gender = platform?.db?.get("sex")

            if (platform != null && platform.isAuthValid) {
                // The platform name "QQ" selects the QQ request; any other name is treated as
                // WeChat.
                if (platform.name == "QQ") {    //qq 登录
                    unionId?.let {
                        mViewModel?.loginQQByUserInfo(
                            it, city, country,
                            province, nickname = nickName, sex = gender
                        )
                    }
                } else {    //微信登录
                    val avatar = result?.get("headimgurl") as String
                    // Without a unionid no login request is sent.
                    unionId?.let {
                        mViewModel?.loginByUserInfoApp(
                            it,
                            city,
                            country,
                            province,
                            avatar,
                            nickName,
                            gender
                        )
                    }
                }
            }
        }

        /**
         * Errors and cancellations are only logged; no loading dialog was shown for third-party
         * login, so none needs closing.
         */
        override fun onError(platform: Platform?, action: Int, t: Throwable?) {
            Log.i("Login_", platform.toString())
        }

        override fun onCancel(platform: Platform?, action: Int) {
            Log.i("Login_", platform.toString())
        }
    }

    /**
     * 展示环境选择 dialog
     */
    private fun showEnvironmentDialog() {
        // A new dialog is built on every tap; inflating with a null root leaves sizing to the
        // window parameters set below.
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.dialog_module_home_environment_selector, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(inflate)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        // Writing the attributes back applies the full-width, wrap-height changes made to lp.
        dialogWindow?.attributes = lp
        val container = inflate.findViewById<RecyclerView>(R.id.environment_container)
        inflate.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()

        container.layoutManager = LinearLayoutManager(this)
        val adapter = EnvironmentSelectorAdapter(this)
        container.adapter = adapter
        // When areaPathList is null the list stays empty and only the cancel action remains.
        mViewModel?.areaPathList?.let {
            adapter.setData(it)
        }

        // On selection the label and stored name, url and loginMode are updated before refreshData
        // is called, so the refresh sees the new values.
        adapter.setOnEnvironmentSelectedListener { environment ->
            dialog.dismiss()
            tv_change_environment.text = "${environment.name}版"

            PreferenceManager.environmentName = environment.name
            PreferenceManager.environmentPath = environment.url

            // A null loginMode leaves the previously stored mode unchanged.
            environment.loginMode?.let {
                PreferenceManager.loginMode = it
            }

            BaseApiRetrofit.getInstance()?.refreshData()

            // Visibility uses the selected environment's own loginMode, so a null value shows the
            // buttons even when the stored mode is still "0".
            if (environment.loginMode == "0") {
                iv_we_chat.visibility = View.GONE
                iv_qq.visibility = View.GONE
            } else {
                iv_we_chat.visibility = View.VISIBLE
                iv_qq.visibility = View.VISIBLE

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from BindPhoneActivity, request code 1, repeats the third-party
        // login.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The platform is chosen from the stored platformName: "QQ" repeats the QQ login, and
            // any other value repeats the WeChat login.
            val ifQQ = PreferenceManager.platformName == "QQ"
            if (ifQQ) {
                mViewModel?.let {
                    // Nothing is sent when the view model holds no unionid.
                    it.unionid?.let { it1 ->
                        it.loginQQByUserInfo(
                            it1, it.city,
                            it.country, it.province, nickname = it.nickname, sex = it.sex
                        )
                    }
                }
            } else {    //微信登录
                mViewModel?.let {
                    it.unionid?.let { it1 ->
                        it.loginByUserInfoApp(
                            it1, it.city, it.country, it.province,
                            it.headimgurl, it.nickname, it.sex
                        )
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops the countdown from touching views of a destroyed
        // activity.
        countdownJob?.cancel()
        countdownJob = null
        super.onDestroy()
    }


}
