/*
 * Shows OrderLevel items as single-choice buttons, drawing the checked one in white on a blue
 * background and the rest in black with a gray border. A click moves the selection to the tapped
 * row, reports its position to the listener, and redraws every row so only one stays highlighted.
 */
package com.dz.module_work_order.view.adapter

import android.widget.Button
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.R

class OrderLevelAdapter:
    BaseQuickAdapter<OrderLevel, BaseViewHolder>(R.layout.item_order_level) {
    var listence: ((Int) -> Unit)? = null
    /**
     * Position of the highlighted item; starting at 1 means the second item shows as selected
     * before any click.
     */
    var checked = 1
    override fun convert(holder: BaseViewHolder, item: OrderLevel) {

        holder.setText(R.id.btn_text, item.name)
        if (checked == holder.layoutPosition) {
            holder.setTextColor(R.id.btn_text, ContextCompat.getColor(context, R.color.white))
            holder.setBackgroundResource(R.id.btn_text, R.drawable.corner_x50_blue_selector)
        } else {
            holder.setTextColor(R.id.btn_text, ContextCompat.getColor(context, R.color.black_one))
            holder.setBackgroundResource(R.id.btn_text, R.drawable.border_x50_gray_one)
        }
        holder.getView<Button>(R.id.btn_text).setOnClickListener {
            // Tapping the item that is already checked still reports it and redraws the list.
            checked = holder.layoutPosition
            listence?.invoke(checked)
            notifyDataSetChanged()
        }
    }

    fun setOnItemSelectedListener(listence: (Int) -> Unit) {
        this.listence = listence
    }
}
