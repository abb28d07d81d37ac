/*
 * Fills each plan-audit row from a PlanTaskInfo as plain text: category name, status text, project
 * name, and the plan start and end times. It applies no formatting, colouring or click handling.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.PlanTaskInfo

class PlanTaskAuditAdapter :
    BaseQuickAdapter<PlanTaskInfo, BaseViewHolder>(R.layout.item_plan_task_audit) {
    override fun convert(holder: BaseViewHolder, item: PlanTaskInfo) {
        holder.setText(R.id.tv_plan_type, item.specialCategoryName)
        holder.setText(R.id.tv_status, item.statusText)
        holder.setText(R.id.tv_project, item.projectName)
        holder.setText(R.id.tv_begin_time, item.planStartTime)
        holder.setText(R.id.tv_end_time, item.planEndTime)
    }
}
