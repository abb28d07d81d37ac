/*
 * Runs a two-step password recovery screen. Tapping next hides the safety-verification layout and
 * shows the password-confirm layout. Tapping the verification-code text disables it and starts a
 * countdown. The countdown runs in a GlobalScope coroutine held in countdownJob so onDestroy can
 * cancel it; nothing here requests a code or checks any input.
 */
package com.dz.module_home.view.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dz.module_base.view.activity.base.BaseActivity
import com.zh.module_home.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FindBackActivity : BaseActivity<Void>(), View.OnClickListener {

    /**
     * Set on each countdown start; GlobalScope does not end with the activity, so onDestroy must
     * cancel this job.
     */
    private var countdownJob: Job? = null

    override fun createViewModule(): Void? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_find_back_pwd
    }

    override fun isHaveTitles(): Boolean {
        return  true
    }

    override fun isHaveStatus(): Boolean {
        return  true
    }

    override fun setTitle(): String? {
        return "找回密码"
    }

    override fun initView() {
        findViewById<Button>(R.id.bt_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener(this)

    }

    override fun onDestroy() {
        countdownJob?.cancel()
        super.onDestroy()
    }

    override fun initData() {


    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_next->{
                findViewById<View>(R.id.layout_safety_verification).visibility = View.GONE
                findViewById<View>(R.id.layout_pwd_confirm).visibility = View.VISIBLE
            }
            R.id.tv_get_verification_code->{
                gettingVerificationCode()
            }
        }
    }

    private fun gettingVerificationCode() {
        // Turning off clicks first stops a second tap from starting another countdown while one is
        // running.
        findViewById<TextView>(R.id.tv_get_verification_code).isClickable = false
        findViewById<TextView>(R.id.tv_get_verification_code).setTextColor(0xff999999.toInt())
        countdownJob = GlobalScope.launch {
            // Counts 60 down to 0 inclusive, so 61 labels are shown about one second apart before
            // the text is restored.
            for (i in 60 downTo  0){
                // GlobalScope.launch with no dispatcher runs off the main thread, so view changes
                // are posted through runOnUiThread.
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_get_verification_code).text = "重新获取(${i}s)"
                }
                delay(1000)
            }
            runOnUiThread{
                findViewById<TextView>(R.id.tv_get_verification_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_get_verification_code).isClickable = true
                findViewById<TextView>(R.id.tv_get_verification_code).setTextColor(0xffc6a14a.toInt())

            }

        }
    }
}
