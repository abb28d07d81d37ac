/*
 * Shows its layout under a title bar and status bar. It has no view model and does no work in
 * initView or initData, so everything on screen comes from the layout itself.
 */
package com.dz.module_home.view.activity

import com.dz.module_base.view.activity.base.BaseActivity
import com.zh.module_home.R

class UserBasicInfoActivity : BaseActivity<Void>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_user_basic_info
    }

    override fun createViewModule(): Void? {
        return null
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun setTitle(): String {
        return "昵称/手机号码"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }
}
