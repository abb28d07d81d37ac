/*
 * Shows a settings screen and routes taps on its four text rows to logout, password change,
 * notification settings and log upload. The overrides give the base activity its layout, title bar
 * and view model, while initView wires this activity as the click listener. Logout sends the view
 * model request, stops push, clears the collected activities and opens login in one pass, without
 * waiting for a reply. Log upload shows a loading dialog that only the upload callback dismisses.
 */
package com.dz.module_home.view.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dz.module_base.utils.ActivityCollector
import com.dz.module_base.utils.JPushHelper
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.viewModel.SettingViewModel
import com.luck.picture.lib.tools.DoubleUtils
import com.zh.module_home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity<SettingViewModel>(), View.OnClickListener {

    override fun createViewModule(): SettingViewModel {
        // Scoping the view model to this activity keeps one instance across configuration changes.
        return ViewModelProvider(this).get(SettingViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_module_home_setting

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle(): String {
        return "设置"
    }

    override fun initView() {
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_login_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change_password).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_notification_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_report_log).setOnClickListener(this)
    }

    override fun initData() {
        addLoginOutObserve()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login_out -> {
                showLoadingDialog()
                mViewModel?.loginOut()
                (ModuleHelper.getObject("/library_jpush/JPushHelperImpl") as JPushHelper).stopJPush(this)
                // Clearing the collected activities before starting login leaves login as the only
                // screen the user can return to.
                ActivityCollector.finishAll()
                startActivity(Intent(this, LoginActivity::class.java))
            }
            R.id.tv_change_password -> {
                //修改密码
                val intent = Intent(this, ForgetPassWordActivity::class.java)
                intent.putExtra("title","修改密码")
                startActivity(intent)
            }
            R.id.tv_notification_setting -> {
                startActivity(Intent(this, NotificationSettingActivity::class.java))
            }
            R.id.tv_report_log -> {
                // Ignores a rapid second tap so a second upload and loading dialog are not
                // started.
                if (DoubleUtils.isFastDoubleClick()) return
                showLoadingDialog()
                lifecycleScope.launch {
                    XLog.reportLog(this@SettingActivity) { code, msg ->
                        lifecycleScope.launch(Dispatchers.Main) {
                            // A code of 0 counts as success; any other code shows the returned
                            // message.
                            ToastUtils.show(if (code == 0) "上报成功" else "上报失败：$msg")
                            dismissLoadingDialog()
                        }
                    }
                }
            }
        }
    }
    private fun addLoginOutObserve() {
        mViewModel?.loginOutResponse?.observe(this) {

        }
    }

}
