/*
 * Binds each StandardDetail into a check-item row: its detail text plus a qualified and an
 * unqualified label. The styling of these two labels shows checkFlag as a two-way choice.
 */
package com.evlevia.module_equipment_management.view.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.StandardDetail
import com.evlevia.module_equipment_management.R

// checkFlag 1 highlights "qualified", anything else highlights "unqualified"
class StandardCheckItemAdapter :
    BaseQuickAdapter<StandardDetail, BaseViewHolder>(R.layout.item_standard_check_item) {
    override fun convert(holder: BaseViewHolder, item: StandardDetail) {
        holder.setText(R.id.tv_check_item, item.detail)
        // A null checkFlag and values such as 0 or 2 all take this branch; only exactly 1 reaches
        // else. Each branch restyles both labels because a recycled row keeps the previous
        // colours. The highlighted label gets a plain colour background, and the other gets the
        // gray corner drawable.
        if (item.checkFlag == null || item.checkFlag != 1) {
            holder.setBackgroundResource(R.id.tv_qualified, R.drawable.bg_corner_x3_gray)
            holder.setTextColor(R.id.tv_qualified, ContextCompat.getColor(context, R.color.black_one))
            holder.setBackgroundColor(R.id.tv_unqualified, ContextCompat.getColor(context, R.color.blue_two))
            holder.setTextColor(R.id.tv_unqualified, ContextCompat.getColor(context, R.color.white))
        } else {
            holder.setBackgroundColor(R.id.tv_qualified, ContextCompat.getColor(context, R.color.blue_two))
            holder.setTextColor(R.id.tv_qualified, ContextCompat.getColor(context, R.color.white))
            holder.setBackgroundResource(R.id.tv_unqualified, R.drawable.bg_corner_x3_gray)
            holder.setTextColor(R.id.tv_unqualified, ContextCompat.getColor(context, R.color.black_one))
        }
    }
}
