/*
 * Implements the JPushHelper contract on top of the JPush and JVerification SDKs. Starting and
 * stopping push are handed to the top-level helpers in JPushUtils. One-tap login first builds a
 * portrait dialog configuration and then starts authorization. The configuration is applied
 * globally through setCustomUIWithConfig, so it has to be set before loginAuth; oneKeyLogin
 * therefore rebuilds it on every call.
 */
package com.dz.library_jpush

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig

import com.dz.module_base.BaseApplication
import com.dz.module_base.utils.JPushHelper
import com.dz.module_base.utils.px2dip

class JPushHelperImpl : JPushHelper {
    /**
     * Resuming comes before the alias step, so a push service that was stopped earlier is running
     * again when the alias request for the current user is sent.
     */
    override fun initJPush(context: Context) {
        resumeJPush(context)
        setAlias(context)
    }

    override fun stopJPush(context: Context) {
        stopPush(context)
    }

    override fun checkVerifyEnable(context: Context): Boolean {
        return JVerificationInterface.checkVerifyEnable(context)
    }

    override fun oneKeyLogin(
        context: Context,
        listener: (code: Int, content: String, operator: String?) -> Unit
    ) {
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(context))
        // The SDK callback is passed to the caller unchanged, and operator may be null, as the
        // listener type allows.
        JVerificationInterface.loginAuth(context, true) { code, content, operator ->
            listener(code, content, operator)
        }
    }


    /**
     * Every call builds a fresh configuration with a new loading ImageView, animation and Toast,
     * so no view objects are shared between login attempts.
     */
    private fun getPortraitConfig(context: Context): JVerifyUIConfig {
        val uiConfigBuilder = JVerifyUIConfig.Builder()
        val landPortView = ImageView(context.applicationContext)
        landPortView.setImageResource(R.drawable.umcsdk_load_dot_white)
        val landPortLayoutParam = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // This rule only takes effect when the SDK places the loading view inside a
        // RelativeLayout, because it belongs to RelativeLayout.LayoutParams.
        landPortLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        landPortView.layoutParams = landPortLayoutParam
        val animation =
            AnimationUtils.loadAnimation(BaseApplication.context, R.anim.umcsdk_anim_loading)

        // Dialog width follows the screen width in dp
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // This width is in raw pixels; the px2dip result below is what goes to setDialogTheme as
        // the dialog width, while the height and offsets stay fixed.
        val width = wm.defaultDisplay.width
        val px2dip = px2dip(context, width.toFloat())

        // Every size and offset here is a plain integer handed to the SDK. setPrivacyState(false)
        // starts the privacy box unchecked, and the toast passed to enableHintToast is the hint
        // the SDK can show while it stays unchecked.
        uiConfigBuilder //导航栏UI配置
            .setNavColor(-0xff7930) //导航颜色
            .setNavText("登录") // 导航标题
            .setNavTextColor(-0x1) // 导航栏标题文字颜色
            .setNavReturnImgPath("umcsdk_return_bg") // 导航返回图标
            .setLogoWidth(110)
            .setLogoHeight(30)
            .setLogoHidden(false)
            //号码栏
            .setNumberColor(0xff333333.toInt()) //号码字体颜色
            .setNumberSize(35) //号码字段大小
            .setNumFieldOffsetY(80)
            //登录按钮
            .setLogBtnText("本机号码一键登录") // 登录按钮文字
            .setLogBtnTextColor(-0x1) // 登录按钮文字颜色
            .setLogBtnImgPath("login_btn_selector") // 登录按钮图片
            .setLogBtnHeight(45)
            // 隐私栏
            .setPrivacyTopOffsetY(300)
            .setAppPrivacyColor(-0x99999a, -0xff7a30) //设置协议文字和运营商协议文字颜色
            .setUncheckedImgPath("umcsdk_uncheck_image")
            .setCheckedImgPath("umcsdk_check_image")
            .setSloganTextColor(-0x666667) //slogan 文字颜色
            .setLogoOffsetY(25)
            .setLogoImgPath("icon_logo_dz")
            .setSloganOffsetY(180)
            .setLogBtnOffsetY(200)
            .setPrivacyState(false)
            .setNavTransparent(false)
            .setPrivacyTextSize(12)
            .setPrivacyCheckboxSize(20)
            .setPrivacyOffsetY(5)
            .setDialogTheme(px2dip, 450, 0, 0, true)
            .setLoadingView(landPortView, animation)
            .enableHintToast(
                true, Toast.makeText(
                    BaseApplication.context,
                    "请勾选同意《中国移动认证服务条款》",
                    Toast.LENGTH_SHORT
                )
            )
        return uiConfigBuilder.build()
    }
}
