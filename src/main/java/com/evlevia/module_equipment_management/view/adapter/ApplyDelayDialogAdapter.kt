/*
 * Binds each AuditorInfo to one row of the item_audit_pass layout, showing the text from
 * nameAndOrg() and choosing the row's background from the item's checked flag.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.AuditorInfo

class ApplyDelayDialogAdapter : BaseQuickAdapter<AuditorInfo,BaseViewHolder>(R.layout.item_audit_pass),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AuditorInfo) {
        holder.setText(R.id.tv_auditor, item.nameAndOrg())
        // Both branches set a background, so a recycled row never keeps the highlight of the item
        // it showed before.
        if (item.checked) {
            holder.setBackgroundResource(R.id.tv_auditor, R.drawable.bg_blue_corner)
        } else {
            holder.setBackgroundResource(R.id.tv_auditor, R.drawable.bg_border_corner)
        }
    }
}
