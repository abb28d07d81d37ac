/*
 * Binds approval records of one request kind to rows, with a status label, applicant data,
 * kind-specific fields and action buttons. The caller picks the kind with setExamineType and the
 * viewer role with setApprove; convert reads both on every bind, so they should be set before data
 * is shown. convert maps the record's status to an index, colors the label by it in
 * setstatusColor, then decides the buttons by it in setButtonVisiable, which runs last and so
 * overrides visibility set in the kind branches.
 */
package com.example.module_schedule.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.manager.PreferenceManager
import com.example.module_schedule.R
import com.example.module_schedule.bean.ExamineRecord

class ExamineAdapter :
    BaseQuickAdapter<ExamineRecord, BaseViewHolder>(R.layout.item_schedule_examine) {
    /**
     * Selects the fields filled in convert: 0 uses shift-change fields, 1 leave fields, 2 overtime
     * fields; other values set only the shared fields.
     */
    var type = 0
    /**
     * Read once when the adapter is created, then compared as a string with each record's current
     * approver id.
     */
    var useId = PreferenceManager.getUserId()
    /**
     * Indexed by approvalStatus minus one, so status 1 maps to the first label and 5 to the last.
     */
    var statusList = arrayOf("待审批", "审批中", "已驳回", "已失效", "已通过")
    /**
     * True gives the approver's two buttons, false the applicant's single button; see
     * setButtonVisiable.
     */
    private var isApprove: Boolean = true;
    override fun convert(holder: BaseViewHolder, item: ExamineRecord) {
        // Clamps the index into the label range: status 0 or below gives 0 and status 7 gives 4,
        // so the array lookup stays in bounds.
        var status = item.approvalStatus - 1
        if (status < 0) status = 0
        if (status >= statusList.size) status = statusList.size - 1
        holder.setText(R.id.tv_status, statusList[status])
        setstatusColor(holder, status)
        holder.setText(R.id.tv_nums, "" + item.applyDoc)
        holder.setText(R.id.tv_name, item.creatorName)
        holder.setText(R.id.tv_apply_time, item.createTime)
        if (type == 0) {
            holder.setText(R.id.tv_title, "换班")
            holder.setText(R.id.tv_four_left, context.resources.getString(R.string.change))
            holder.setText(R.id.tv_four, item.shiftPersonName)
            holder.setText(R.id.tv_five_left, "换班时间：")
            holder.setText(
                R.id.tv_five,
                item.shiftDate + " " + item.shiftName + " " + item.workStartTime + "~" + item.workEndTime
            )
            // Shift changes have no day count, so that row is removed rather than left blank.
            holder.setGone(R.id.tv_fix_left, true)
            holder.setGone(R.id.tv_fix, true)
            holder.setVisible(R.id.tv_one, true)
            holder.setVisible(R.id.tv_two, true)
        } else if (type == 1) {
            holder.setText(R.id.tv_title, "请假")
            holder.setText(R.id.tv_four_left, context.resources.getString(R.string.level))
            holder.setText(R.id.tv_four, item.leavePersonName)
            holder.setText(R.id.tv_five_left, "请假时间：")
            holder.setText(R.id.tv_five, item.startDate + " ~ " + item.endDate)
            holder.setVisible(R.id.tv_fix_left, true)
            holder.setVisible(R.id.tv_fix, true)
            // Leave and overtime share the day-count label and show their own day field beside it.
            holder.setText(R.id.tv_fix_left, context.resources.getString(R.string.day_nums))
            holder.setText(R.id.tv_fix, item.leaveDays)
        } else if (type == 2) {
            holder.setText(R.id.tv_title, "加班")
            holder.setText(R.id.tv_four_left, context.resources.getString(R.string.overtime))
            holder.setText(R.id.tv_four, item.overtimePersonName)
            holder.setText(R.id.tv_five_left, "加班时间：")
            holder.setText(R.id.tv_five, item.startDate + " ~ " + item.endDate)
            holder.setVisible(R.id.tv_fix_left, true)
            holder.setVisible(R.id.tv_fix, true)
            holder.setText(R.id.tv_fix_left, context.resources.getString(R.string.day_nums))
            holder.setText(R.id.tv_fix, item.overtimeDays)
            holder.setVisible(R.id.tv_one, true)
            holder.setVisible(R.id.tv_two, true)
        }
        setButtonVisiable(holder, status, item)

    }


    /**
     * In approver view, tv_one and tv_two appear only for index 0 or 1 when the current approver
     * is this user, and tv_tree is hidden. In applicant view, tv_one and tv_two are hidden and
     * tv_tree appears for index 0 or 1. Example: index 1, approver view, curApprovalPersonId 42
     * and stored user id "42" shows both buttons.
     */
    fun setButtonVisiable(holder: BaseViewHolder, index: Int, item: ExamineRecord) {
        if (isApprove) {
            holder.setGone(R.id.tv_tree, true)
            if (index == 0 || index == 1) {
                if (useId == item.curApprovalPersonId.toString()) {//当前审批人
                    holder.setVisible(R.id.tv_one, true)
                    holder.setVisible(R.id.tv_two, true)
                } else {
                    holder.setGone(R.id.tv_one, true)
                    holder.setGone(R.id.tv_two, true)
                }
            } else {
                holder.setGone(R.id.tv_one, true)
                holder.setGone(R.id.tv_two, true)
            }

        } else {
            holder.setGone(R.id.tv_one, true)
            holder.setGone(R.id.tv_two, true)
            if (index == 0) {
                holder.setVisible(R.id.tv_tree, true)
            } else if (index == 1) {
                holder.setVisible(R.id.tv_tree, true)
            } else {
                holder.setGone(R.id.tv_tree, true)
            }
        }

    }

    /**
     * Index 0 and 1 use blue_two, 2 and 3 red_one, and 4 green; convert clamps to 0..4, so the
     * else branch is reached only by other callers.
     */
    fun setstatusColor(holder: BaseViewHolder, index: Int) {
        when (index) {
            0 -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.blue_two
                    )
                )
            }
            1 -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.blue_two
                    )
                )
            }
            2 -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.red_one
                    )
                )
            }
            3 -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.red_one
                    )
                )
            }
            4 -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.green
                    )
                )
            }
            else -> {
                holder.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        context,
                        R.color.green
                    )
                )
            }
        }
    }

    fun setExamineType(mtype: Int) {
        this.type = mtype;
    }

    fun setApprove(b: Boolean) {
        isApprove = b;
    }
}
