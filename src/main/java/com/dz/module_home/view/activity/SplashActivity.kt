/*
 * Runs the launch screen: a logo fades in over two seconds, then the app either shows a guide
 * pager of stored advertisements with a five-second countdown or leaves at once. Both paths end in
 * skip, which picks the home or login screen from saved credentials and closes this activity.
 * initData sets haveGuidePage, and the animation listener reads it when the fade ends, so it must
 * be set before then. The countdown coroutine is kept in job so that onDestroy can cancel it.
 */
package com.dz.module_home.view.activity

import android.content.Intent
import android.text.Html
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Advertisement
import com.dz.module_home.view.adapter.GuidePageAdapter
import com.mob.MobSDK
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_splash.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

class SplashActivity: BaseActivity<Void>(),View.OnClickListener {

    /**
     * Holds the countdown coroutine so that onDestroy can stop it before it calls skip on a
     * finished activity.
     */
    var job:Job?=null
    /**
     * Set by initData when any advertisements are stored, and read only when the logo fade ends.
     */
    var haveGuidePage = false

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_splash
    }

    override fun setTitle(): String {
        return "找回密码"
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun initView() {
        // The upgrade dialog layout and icons are set on Beta before Bugly.init starts the SDK.
        Beta.upgradeDialogLayoutId = R.layout.dialog_app_upgrade
        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.smallIconId = R.mipmap.ic_launcher
        Beta.defaultBannerId = R.mipmap.ic_launcher
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true)

        MobSDK.submitPolicyGrantResult(true, null)

        // Fades from fully transparent to opaque over 2000 ms. The listener's onAnimationEnd
        // decides where to go next.
        val alphaAnimation = AlphaAnimation(0f,1f)
        alphaAnimation.duration = 2000
        alphaAnimation.setAnimationListener(LogoAnimationListener())

        iv_logo?.let {
            it.startAnimation(alphaAnimation)
        }

        // onClick still checks the view id, so a click from any other view does nothing.
        tv_skip?.let {
            it.setOnClickListener(this)
        }
    }

    override fun createViewModule(): Void? {
        return null
    }

    /**
     * loadAll returns every stored Advertisement. If the list is empty, haveGuidePage stays false
     * and the fade end goes straight to skip.
     */
    override fun initData() {
        (GreenDaoManager.getInstance(this@SplashActivity).session.advertisementDao.loadAll() as List<Advertisement>).let {
            if (it.isNotEmpty()){
                haveGuidePage = true
                vp.adapter = GuidePageAdapter(this@SplashActivity,it)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_skip){
            skip()
        }
    }

    /**
     * Shows 5, 4, 3, 2, 1 for a second each, about five seconds in all, and then calls skip. The
     * coroutine runs off the main thread, so every view change goes through runOnUiThread.
     */
    fun startTiming(){
        job = GlobalScope.launch {
            for (i in 5 downTo 1) {
                runOnUiThread {
                    tv_skip.text = Html.fromHtml("跳过(<font color=#3FA4FF>$i</font>)")
                }
                delay(1000)
            }
            runOnUiThread {
                skip()
            }

        }
    }

    /**
     * Goes to HomeActivity only if account is set and either password is set or both accessToken
     * and userId are set. For example, an account with an empty password, a token and an empty
     * userId goes to login. finish removes the splash screen from the back stack.
     */
    private fun skip(){
        val intent = Intent()
        if (PreferenceManager.account.isNotEmpty() && (PreferenceManager.password.isNotEmpty()||(PreferenceManager.accessToken.isNotEmpty() && PreferenceManager.userId.isNotEmpty()))) {
            run {
                intent.setClass(this@SplashActivity, HomeActivity::class.java)
            }
        } else {
            intent.setClass(this@SplashActivity, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    private inner class LogoAnimationListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            // The logo is hidden whichever path follows.
            iv_logo.visibility = View.GONE
            if (haveGuidePage){
                guide_page.visibility = View.VISIBLE
                startTiming()
            }else{
                skip()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }
}
