/*
 * Fills one item_delay_task_audit row per DelayTaskInfo with its category, task, project and
 * time-limit texts plus the audit status label. It also shows or removes the row's button bar
 * depending on the audit status.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.DelayTaskInfo

class DelayTaskAuditAdapter : BaseQuickAdapter<DelayTaskInfo, BaseViewHolder>(R.layout.item_delay_task_audit) {
    override fun convert(holder: BaseViewHolder, item: DelayTaskInfo) {
        holder.setText(R.id.tv_special_plan_text, item.specialCategoryName)
        holder.setText(R.id.tv_task_name_text, item.taskName)
        holder.setText(R.id.tv_status, item.getAuditStatusText())
        holder.setText(R.id.tv_belong_project_text, item.projectName)
        holder.setText(R.id.tv_start_time_text, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time_text, item.taskLimitEndTime)

        // Audit status 11 or 12 removes ll_button with setGone, and any other status shows it
        // again. Both cases are set on every bind because rows are recycled.
        if(arrayOf(11, 12).contains(item.auditStatus)){
            holder.setGone(R.id.ll_button, true)
        }else{
            holder.setVisible(R.id.ll_button, true)
        }
    }


}
