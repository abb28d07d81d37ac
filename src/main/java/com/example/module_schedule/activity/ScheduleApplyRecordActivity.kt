/*
 * Shows a titled page on the apply layout, with the status and title bars enabled, but wires no
 * views and loads no data.
 */
package com.example.module_schedule.activity

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.R

class ScheduleApplyRecordActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId()=R.layout.activity_schedule_apply

    override fun initView() {
    }

    override fun initData() {
    }

    override fun isHaveTitles()=true

    override fun isHaveStatus()=true

    override fun setTitle()="申请记录"
}
