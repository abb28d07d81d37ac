/*
 * Registers an ARouter route for a workspace screen that only inflates its layout, creates no view
 * model, does no view or data setup, and returns false for both the status and title flags.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R

@Route(path = "/module_home/WorkSpaceActivity")
class WorkSpaceActivity:BaseActivity<BaseViewModel>() {
    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_module_home_work_space


    override fun initView() {}
    override fun initData() {}


    override fun isHaveStatus(): Boolean = false
    override fun setTitle(): String = ""

    override fun isHaveTitles(): Boolean = false
}
