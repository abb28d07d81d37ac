/*
 * Runs the password-reset screen: it prefills the phone field, checks the form and sends phone,
 * verification code and both passwords to the view model. Requesting a code starts a countdown on
 * the code button that blocks repeat requests until it ends. initData registers two observers: a
 * response with code "200" swaps the form layout for the success layout, and a failure message
 * closes the loading dialog and calls normal().
 */
package com.dz.module_home.view.activity

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.viewModel.ForgetPassWordViewModel
import com.zh.module_home.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgetPassWordActivity : BaseActivity<ForgetPassWordViewModel>(),
        View.OnClickListener {
    override fun createViewModule() = ViewModelProvider(this).get(
            ForgetPassWordViewModel::class.java
    )

    override fun getLayoutId(): Int =
            R.layout.activity_module_home_forget_password

    override fun initView() {
        findViewById<Button>(R.id.bt_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener(this)
        findViewById<Button>(R.id.bt_back).setOnClickListener(this)
    }

    override fun initData() {
        // A missing or empty "account" extra falls back to the stored account from
        // PreferenceManager.
        val account = intent.extras?.getString("account")
        if (TextUtils.isEmpty(account)){
            findViewById<EditText>(R.id.et_phone).setText(PreferenceManager.getAccount())
        } else  findViewById<EditText>(R.id.et_phone).setText(account)

        findViewById<TextView>(com.dz.module_base.R.id.tv_title).text=intent.extras?.getString("title","")
        // A prefilled phone number stops the field from taking focus by touch, so the user cannot
        // edit it that way.
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isNotEmpty()){
            findViewById<EditText>(R.id.et_phone).isFocusableInTouchMode =false
        }
        // Both observers use this activity as lifecycle owner, so they only deliver while the
        // activity is active.
        addObserve()
        observeFailureMessage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_sure -> sure()
            R.id.tv_get_verification_code -> gettingVerificationCode()
            R.id.bt_back -> finish()
        }
    }

    /**修改密码确定*/
    private fun sure() {
        // The checks run in order and stop at the first failure; every message is anchored on the
        // phone field, even when another field is empty.
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isEmpty()) {
            findViewById<EditText>(R.id.et_phone).snackBar("请填写手机号")
            return
        }
        if (findViewById<EditText>(R.id.tv_verification_code).text.toString().trim().isEmpty()) {
            findViewById<EditText>(R.id.et_phone).snackBar("请填写验证码")
            return
        }
        if (findViewById<EditText>(R.id.tv_new_password).text.toString().trim().isEmpty()) {
            findViewById<EditText>(R.id.et_phone).snackBar("请填写新密码")
            return
        }
        if (findViewById<EditText>(R.id.tv_sure_password).text.toString().trim().isEmpty()) {
            findViewById<EditText>(R.id.et_phone).snackBar("请填再次填写新密码")
            return
        }
        // Both passwords are trimmed before the comparison, so "abc " and "abc" count as equal.
        if (findViewById<EditText>(R.id.tv_new_password).text.toString().trim() != findViewById<EditText>(
                        R.id.tv_sure_password
                ).text.toString().trim()
        ) {
            findViewById<EditText>(R.id.et_phone).snackBar("您两次输入的密码不一致")
            return
        }
        // If mViewModel is null, no request is sent and the user sees nothing.
        mViewModel?.forgetPassword(
                findViewById<EditText>(R.id.et_phone).text.toString().trim(),
                findViewById<EditText>(R.id.tv_verification_code).text.toString().trim(),
                findViewById<EditText>(R.id.tv_new_password).text.toString().trim(),
                findViewById<EditText>(R.id.tv_sure_password).text.toString().trim()
        )
    }

    private fun gettingVerificationCode() {
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isEmpty()) {
            findViewById<EditText>(R.id.et_phone).snackBar("请填写手机号")
            return
        }
        mViewModel?.getMessage(findViewById<EditText>(R.id.et_phone).text.toString().trim())
        // The button stops taking clicks before the countdown starts, so a second tap cannot
        // launch a second countdown.
        findViewById<TextView>(R.id.tv_get_verification_code).isClickable = false
        findViewById<TextView>(R.id.tv_get_verification_code).setTextColor(0xFF999999.toInt())
        // 60 second countdown before the code can be requested again
        countdownJob = GlobalScope.launch {
            // 60 downTo 0 gives 61 steps of 1000 ms, so the label counts from 60s to 0s over about
            // 61 seconds.
            for (it in 60 downTo 0) {
                // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so each view
                // update is posted back to the main thread.
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_get_verification_code).text =
                            "重新获取(${it}s)"
                }
                delay(1000)
            }
            // After the last step, the button gets its original label, its clickability and its
            // gold colour back.
            runOnUiThread {
                findViewById<TextView>(R.id.tv_get_verification_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_get_verification_code).isClickable = true
                findViewById<TextView>(R.id.tv_get_verification_code).setTextColor(
                        0xFFC6A14A.toInt()
                )
            }
        }
    }

    override fun setTitle(): String = "忘记密码"

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    /**
     * The countdown job is kept here so that onDestroy can cancel it.
     */
    private var countdownJob: Job? = null

    override fun onDestroy() {
        // Cancelling stops the loop at its next delay, so it no longer posts updates to views of a
        // destroyed activity.
        countdownJob?.cancel()
        super.onDestroy()
    }

    private fun addObserve() {
        mViewModel?.updatePasswordResponse?.observe(this) {
            // The code is compared as a string; any other value leaves the form visible.
            if (it.code == "200") {
                findViewById<View>(R.id.l_normal).visibility = View.GONE
                findViewById<View>(R.id.l_succeed).visibility = View.VISIBLE
            }
        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            normal()
        }
    }
}
