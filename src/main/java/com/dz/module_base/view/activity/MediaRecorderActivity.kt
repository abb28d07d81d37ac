/*
 * Declares an activity that shows R.layout.base_activity and returns false from isHaveTitles and
 * isHaveStatus, an empty title and empty initData and initView, so it adds no behaviour of its
 * own.
 */
package com.dz.module_base.view.activity

import com.dz.module_base.R
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel

class MediaRecorderActivity: BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.base_activity
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    override fun initData() {
    }

    override fun initView() {
    }
}
