/*
 * Binds a phone number to the account through a verification code. Requesting a code starts a
 * countdown job that keeps the request button disabled. sure validates both fields, shows the
 * loading dialog and calls bindQQ when the stored platform name is QQ, or bindWechatApp otherwise.
 * The view model answers through two LiveData fields observed in initData: a response with code
 * 200 ends the activity with RESULT_OK, and any failure message dismisses the dialog.
 */
package com.dz.module_home.view.activity

import android.app.Activity
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.viewModel.BindPhoneViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_bind_phone.*

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BindPhoneActivity : BaseActivity<BindPhoneViewModel>(), View.OnClickListener {
    /**
     * Handle to the running countdown, kept so that a new request or onDestroy can cancel it; the
     * job runs in GlobalScope, so the activity's lifecycle does not stop it.
     */
    private var countdownJob: Job? = null

    override fun onDestroy() {
        countdownJob?.cancel()
        super.onDestroy()
    }
    override fun createViewModule(): BindPhoneViewModel? {
        return ViewModelProvider(this).get(BindPhoneViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_bind_phone
    }

    override fun initView() {
        tv_get_verification_code.setOnClickListener(this)
        bt_sure.setOnClickListener(this)
    }

    override fun initData() {
        observeIfBindSucceed()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        getMViewModel()?.failureMessage?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Any failure text, whatever its content, hides the loading dialog that sure
                // showed.
                dismissLoadingDialog()
                normal()
            }
        })
    }

    private fun observeIfBindSucceed() {
        getMViewModel()?.ifBindSucceed?.observe(this, object : Observer<BaseResponse<Any>> {
            override fun onChanged(t: BaseResponse<Any>) {
                // Other codes leave the screen open; in this class only the failure observer
                // dismisses the loading dialog.
                if (t.code.equals("200")){
                    setResult(Activity.RESULT_OK)
                    this@BindPhoneActivity.finish()
                }
            }
        })
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "绑定手机"
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_get_verification_code -> {
                this.gettingVerificationCode()
            }
            R.id.bt_sure->{
                sure()
            }
        }
    }

    private fun sure() {
        if (et_phone.text.toString().trim().length == 0) {
            "请填写手机号".snackBar()
            return
        }

        if (tv_verification_code.text.toString().trim().length == 0){
            "请填写验证码".snackBar()
            return
        }

        showLoadingDialog()
        // Any platform name other than QQ, including none, goes to the WeChat app binding; both
        // calls pass the code first and the phone number second.
        if (PreferenceManager.getPlatformName() == "QQ"){
            getMViewModel()?.bindQQ(tv_verification_code.text.toString().trim(),et_phone.text.toString().trim())
        }else{
            getMViewModel()?.bindWechatApp(tv_verification_code.text.toString().trim(),et_phone.text.toString().trim())
        }
    }

    private fun gettingVerificationCode() {
        if (et_phone.text.toString().trim().length == 0) {
            "请填写手机号".snackBar()
            return
        }
        getMViewModel()?.getMessage(et_phone.text.toString().trim())
        // The button is disabled and greyed as soon as the request is sent, and the countdown's
        // end restores it with the accent colour.
        tv_get_verification_code.setClickable(false)
        tv_get_verification_code.setTextColor(0xFF999999.toInt())
        // 60 second countdown before the code can be requested again
        countdownJob?.cancel()
        countdownJob = GlobalScope.launch {
            // Shows 61 labels, from 60s down to 0s, one second apart, so the button re-enables
            // about 61 seconds after the tap; UI updates go through runOnUiThread because the
            // coroutine runs off the main thread.
            for (i in 60 downTo 0) {
                runOnUiThread {
                    tv_get_verification_code.setText("重新获取(${i}s)")
                }
                delay(1000)
            }
            runOnUiThread {
                tv_get_verification_code.setText("获取验证码")
                tv_get_verification_code.setClickable(true)
                tv_get_verification_code.setTextColor(0xFFC6A14A.toInt())
            }
        }
    }
}
