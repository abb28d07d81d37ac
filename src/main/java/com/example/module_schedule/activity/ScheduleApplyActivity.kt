/*
 * Works as a menu for scheduling requests: each of four labels starts its own screen, for change,
 * leave, overtime and the record list. The activity loads no data of its own, so initData stays
 * empty and the work happens in the click listeners.
 */
package com.example.module_schedule.activity

import android.content.Intent
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.R
import kotlinx.android.synthetic.main.activity_schedule_apply.*

class ScheduleApplyActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId()= R.layout.activity_schedule_apply

    override fun initView() {
        tv_exchange.setOnClickListener {
            startActivity(Intent(this,ScheduleApplyChangeActivity::class.java))
        }
        tv_apply.setOnClickListener {
            startActivity(Intent(this,ScheduleApplyLeaveActivity::class.java))
        }
        tv_workover.setOnClickListener {
            startActivity(Intent(this,ScheduleApplyOverTimeActivity::class.java))
        }
        // The record list reuses ScheduleExamineActivity, opened with approve set to false and the
        // record title passed as extras.
        tv_record.setOnClickListener {
            val intent = Intent(this, ScheduleExamineActivity::class.java)
            intent.putExtra("approve",false)
            intent.putExtra("title","申请记录")
            startActivity(intent)
        }
    }

    override fun initData() {
    }

    override fun isHaveTitles()=true

    override fun isHaveStatus()=true

    override fun setTitle()="申请"
}
