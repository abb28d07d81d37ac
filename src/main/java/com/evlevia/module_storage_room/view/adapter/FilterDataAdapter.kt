/*
 * Renders warehouse names as filter chips. A chip has a blue stroke when item.check is true and a
 * grey stroke otherwise. When more is set, the cell at position 5 shows "更多" instead of the name.
 */
package com.evlevia.module_storage_room.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse

class FilterDataAdapter : BaseQuickAdapter<Warehouse, BaseViewHolder>(R.layout.item_storage_room_filter) {
    /**
     * Read only while binding, so changing it affects rows only after they are rebound.
     */
    var more = false
    override fun convert(holder: BaseViewHolder, item: Warehouse) {
        val textView = holder.getView<TextView>(R.id.tv_name_filter)
        textView.text = item.name
        if (item.check) {
            textView.setBackgroundResource(R.drawable.stroke_blue_x5)
        } else {
            textView.setBackgroundResource(R.drawable.stroke_grey_x5)
        }
        // with more items available, the sixth cell shows the "more" entry
        if(more&&holder.layoutPosition==5) {
            textView.text ="更多"
        }
    }

}
