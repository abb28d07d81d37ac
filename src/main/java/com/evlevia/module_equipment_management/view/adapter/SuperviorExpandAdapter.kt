/*
 * Puts each string item into both a one-line text and an expandable detail text. The view
 * tv_standard_desc_expand acts as a toggle that shows or hides tv_superviorDetail_desc_expand, and
 * its label switches between 隐藏 and 展示.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R

class SuperviorExpandAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_supervior_standard_expand) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_superviorDetail_one, item)
        holder.setText(R.id.tv_superviorDetail_desc_expand, item)
        val btn_expand = holder.getView<TextView>(R.id.tv_standard_desc_expand)
        val btn_standard_expand = holder.getView<TextView>(R.id.tv_superviorDetail_desc_expand)
        // The toggle decides from the detail view's current visibility, so the first tap depends
        // on the visibility set in the layout.
        btn_expand.setOnClickListener {
            if (btn_standard_expand.visibility == View.GONE) {
                btn_standard_expand.visibility = View.VISIBLE
                holder.setText(R.id.tv_standard_desc_expand, "隐藏")
            } else {
                btn_standard_expand.visibility = View.GONE
                holder.setText(R.id.tv_standard_desc_expand, "展示")
            }
        }

    }
}
