/*
 * An activity shell with a zero layout id, no view model and empty setup hooks, which asks for the
 * status and title bars and gives an empty title.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel

class ActionHandleActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = 0

    override fun createViewModule(): BaseViewModel? {

        return null
    }

    override fun initView() {

    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true
    override fun setTitle(): String = ""

    override fun initData() {

    }
}
