/*
 * Binds one switch to a notification-closed flag stored in PreferenceManager. The switch shows the
 * inverse of that flag and writes it back on each click.
 */
package com.dz.module_home.view.activity

import android.view.View
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_base.widget.SwitchButton
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_notification_setting.*

/**
 *@describe 通知设置
 */
class NotificationSettingActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_notification_setting
    }

    override fun initView() {
        voice_state_switch.setOnClickListener(this)
    }

    override fun initData() {
        // Checked means notifications are on, so a stored true (closed) shows the switch off.
        voice_state_switch.isChecked = !PreferenceManager.getIsCloseNotification()
        // A view keeps only one click listener, so this lambda replaces the activity listener set
        // in initView when it runs later. Each click stores the inverse of the new state, e.g.
        // switching on stores false.
        voice_state_switch.setOnClickListener {
            if (voice_state_switch.isChecked) {
                PreferenceManager.setIsCloseNotification(false)
            } else {
                PreferenceManager.setIsCloseNotification(true)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.voice_state_switch -> {
                // 开关点击由 initData 中设置的监听处理
            }
        }
    }
}
