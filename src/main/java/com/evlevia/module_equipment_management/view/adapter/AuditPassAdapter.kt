/*
 * Renders FirstAuditorInfo items into the shared item_audit_pass layout, labelling each row with
 * nameAndOrg() and marking checked items with the blue corner drawable.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo

class AuditPassAdapter : BaseQuickAdapter<FirstAuditorInfo,BaseViewHolder>(R.layout.item_audit_pass),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FirstAuditorInfo) {
        holder.setText(R.id.tv_auditor, item.nameAndOrg())
        // The else branch restores the bordered background, so a recycled row drops a stale
        // selection.
        if (item.checked) {
            holder.setBackgroundResource(R.id.tv_auditor, R.drawable.bg_blue_corner)
        } else {
            holder.setBackgroundResource(R.id.tv_auditor, R.drawable.bg_border_corner)
        }

    }
}
