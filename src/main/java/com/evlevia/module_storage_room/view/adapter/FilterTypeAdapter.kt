/*
 * Renders goods types as chips that toggle their own check flag when tapped. The selection is
 * stored on each GoodsType item, so it survives rebinding and can be read back from the data.
 */
package com.evlevia.module_storage_room.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsType

class FilterTypeAdapter : BaseQuickAdapter<GoodsType, BaseViewHolder>(R.layout.item_storage_room_filter) {

    override fun convert(holder: BaseViewHolder, item: GoodsType) {
        val textView = holder.getView<TextView>(R.id.tv_name_filter)
        textView.text = item.name
        if (item.check) {
            textView.setBackgroundResource(R.drawable.stroke_blue_x5)
        } else {
            textView.setBackgroundResource(R.drawable.stroke_grey_x5)
        }
        // A new listener is attached on every bind and captures this item.
        textView.setOnClickListener {
            if (item.check) {
                item.check = false
                // The background changes at once. notifyItemChanged then rebinds the row and
                // applies the same background again from the flag.
                textView.setBackgroundResource(R.drawable.stroke_grey_x5)
            } else {
                item.check = true
                textView.setBackgroundResource(R.drawable.stroke_blue_x5)
            }
            // Uses the row's position at click time to refresh only that row.
            notifyItemChanged(holder.layoutPosition)
        }
    }

}
