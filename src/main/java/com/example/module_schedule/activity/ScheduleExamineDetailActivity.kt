/*
 * Shows the details of one scheduling approval request: a shift change, a leave or an overtime
 * request, chosen by the id and type passed in the intent. initData starts one of three view-model
 * fetches based on the type. It then observes the three result LiveData streams and the failure
 * stream. Each result callback hides the loading dialog and fills the shared header fields. It
 * then fills either the shift-change panel or the panel shared by leave and overtime, and hands
 * the approval-person list to the progress adapter built in initView.
 */
package com.example.module_schedule.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.View
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.ApplyDetailProgressAdapter
import com.example.module_schedule.bean.ApplyDetailChange
import com.example.module_schedule.bean.ApplyDetailLeave
import com.example.module_schedule.bean.ApplyDetailOvertime
import com.example.module_schedule.viewmodule.ExamineDetailViewModel
import kotlinx.android.synthetic.main.activity_examine_detail.*

/**
 * desc：排班-审批详情
 */
@Route(path = "/module_schedule/ScheduleExamineDetailActivity")
class ScheduleExamineDetailActivity:BaseActivity<ExamineDetailViewModel>() {
    // Null until initView runs; the ?. calls below skip it until then.
    var adapter:ApplyDetailProgressAdapter? = null
    val TAG = "ScheduleExamineDetailActivity"
    override fun initView() {
        adapter = ApplyDetailProgressAdapter()
        recycler_progress.adapter = adapter

    }

    override fun initData() {
        // A null or empty id starts no request and shows no dialog, but the observers below are
        // still registered.
        var id = intent.getStringExtra("id")
        // A missing type extra defaults to 0, so it is treated as a shift change.
        var type = intent.getIntExtra("type",0)
        when{
            !id.isNullOrEmpty() ->{
                showLoadingDialog()
                when(type){
                    //转班
                    0 ->{
                        mViewModel?.getDetailChange(id)
                    }
                    //请假
                    1 ->{
                        mViewModel?.getDetailLeave(id)
                    }
                    //加班
                    2 ->{
                        mViewModel?.getDetailOvertime(id)
                    }
                }
            }
        }

        // The bottom bar is hidden for every request type.
        ll_bottom.visibility = View.GONE
        mViewModel?.changeLive?.observe(this){
            dismissLoadingDialog()
            setDataChange(it)
        }
        mViewModel?.leaveLive?.observe(this){
            dismissLoadingDialog()
            setDataLevel(it)

        }
        mViewModel?.overtimeLive?.observe(this){
            dismissLoadingDialog()
            setDataOvertime(it)
        }
        // A failure only closes the dialog, so the fields keep their layout defaults.
        mViewModel?.failureMessage?.observe(this){
            dismissLoadingDialog()
        }
    }

    fun setDataChange(data:ApplyDetailChange){
        tv_nums.text = data.applyDoc
        tv_name.text = data.creatorName
        tv_apply_time.text = data.createTime
        // Swaps panels so that only the shift-change layout is visible.
        bg_detail.visibility = View.GONE
        bg_detail_change.visibility = View.VISIBLE

        tv_people_change.text = "${data.shiftPersonName} ${data.shiftPersonId}"
        // Joins date, shift name and work start~end with spaces, and keeps a trailing space.
        tv_change_shift.text = "${data.shiftDate} ${data.shiftName} ${data.workStartTime}~${data.workEndTime} "
        tv_changed.text = "${data.changeShiftPersonName} ${data.changeShiftPersonId}"
        tv_changed_shift.text ="${data.changeShiftDate} ${data.changeShiftName} ${data.changeWorkStartTime}~${data.changeWorkEndTime} "
        // Empty info leaves tv_info unchanged rather than clearing it.
        if(!TextUtils.isEmpty(data.info)){
            tv_info.text ="${data.info}"
        }
        // Replaces the adapter's whole list with this request's approvers.
        adapter?.setNewInstance(data.approvalPersonList)
    }

    fun setDataLevel(data:ApplyDetailLeave){
        tv_nums.text = data.applyDoc
        tv_name.text = data.creatorName
        tv_apply_time.text = data.createTime
        bg_detail_change.visibility = View.GONE
        bg_detail.visibility = View.VISIBLE
        // Leave and overtime share one panel, so only this label tells them apart.
        tv_people_name_left.text = resources.getString(R.string.level)
        tv_people_name.text = data.leavePersonName
        tv_time_start.text = data.startDate
        tv_time_end.text = data.endDate
        // The number of leave days is shown as its plain toString form.
        tv_daynums.text =data.leaveDays.toString()
        if(!TextUtils.isEmpty(data.info)){
            tv_info.text ="${data.info}"
        }
        adapter?.setNewInstance(data.approvalPersonList)
    }

    fun setDataOvertime(data:ApplyDetailOvertime){
        tv_nums.text = data.applyDoc
        tv_name.text = data.creatorName
        tv_apply_time.text = data.createTime
        bg_detail_change.visibility = View.GONE
        bg_detail.visibility = View.VISIBLE
        // Same panel as leave, but labelled with the overtime string resource.
        tv_people_name_left.text = resources.getString(R.string.overtime)
        tv_people_name.text = data.overtimePersonName
        tv_time_start.text = data.startDate
        tv_time_end.text = data.endDate
        tv_daynums.text =data.overtimeDays.toString()
        if(!TextUtils.isEmpty(data.info)){
            tv_info.text ="${data.info}"
        }
        adapter?.setNewInstance(data.approvalPersonList)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_examine_detail
    }

    override fun setTitle(): String {
        return "详情"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }
}
