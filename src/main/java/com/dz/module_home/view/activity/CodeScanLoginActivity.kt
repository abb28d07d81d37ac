/*
 * Confirms or cancels a login started by scanning a code. The "id" extra from the launching intent
 * is sent to the view model's scanLogin on start. After that, the confirm button passes it to
 * sureLogin, while the cancel text or a back press passes it to cancelLogin. The observers
 * registered in initData react to the results: loginResponse closes the screen on code "200" or
 * shows its message, and failureMessage dismisses the loading dialog.
 */
package com.dz.module_home.view.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.viewModel.CodeScanLoginViewModel
import com.zh.module_home.R

class CodeScanLoginActivity : BaseActivity<CodeScanLoginViewModel>(), View.OnClickListener {
    /**
     * Stays null when the intent carries no "id" extra, and then every view model call below is
     * skipped.
     */
    private var id: String? = null

    override fun createViewModule(): CodeScanLoginViewModel? {
        return ViewModelProvider(this).get(CodeScanLoginViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_code_scan_login
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String? {
        return "扫码登录"
    }

    override fun initView() {
        findViewById<Button>(R.id.bt_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

    }

    override fun initData() {
        id= intent.extras?.getString("id")
        id?.let{
            getMViewModel()?.scanLogin(it)
        }

        observeLoginResponse()
        observeFailureMessage()
        // A back press also cancels the pending login on the server side, not only the cancel
        // text.
        setOnBackPressedListener {
            id?.let{
                getMViewModel()?.cancelLogin(it)
            }
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_sure->{
                id?.let{
                    getMViewModel()?.sureLogin(it)
                }
            }
            R.id.tv_cancel->{
                id?.let{
                    getMViewModel()?.cancelLogin(it)
                }
                // The activity finishes even when id is null, so cancel always leaves the screen.
                finish()
            }
        }
    }


    private fun observeFailureMessage() {

        getMViewModel()?.failureMessage?.observe(this){
            dismissLoadingDialog()
            normal()
        }
    }



    private fun observeLoginResponse() {
        getMViewModel()?.loginResponse?.observe(this,{
            // The code is compared as the string "200"; any other value keeps the screen open.
            if (it.code == "200"){
                finish()
            }else{
                it.message?.let{mes->findViewById<Button>(R.id.bt_sure).snackBar(mes)}
            }
        })
    }
}
