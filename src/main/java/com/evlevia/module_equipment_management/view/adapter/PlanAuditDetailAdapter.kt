/*
 * Binds each Frequency row: taskDesc goes to the detail text and getFrequencyStr's result to the
 * frequency text. The library calls convert once per bound row.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Frequency

class PlanAuditDetailAdapter :
    BaseQuickAdapter<Frequency, BaseViewHolder>(R.layout.item_plan_audit_detail) {
    override fun convert(holder: BaseViewHolder, item: Frequency) {
        holder.setText(R.id.tv_task_detail, item.taskDesc)
        holder.setText(R.id.tv_frequency, item.getFrequencyStr())
    }
}
