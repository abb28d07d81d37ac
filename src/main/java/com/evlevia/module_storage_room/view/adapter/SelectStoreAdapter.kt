/*
 * Lists warehouses with a checkmark icon; the selection state is stored in each Warehouse's own
 * check flag rather than in the adapter.
 */
package com.evlevia.module_storage_room.view.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse

class SelectStoreAdapter : BaseQuickAdapter<Warehouse, BaseViewHolder>(R.layout.item_storage_room) {
    override fun convert(holder: BaseViewHolder, item: Warehouse) {
        holder.setText(R.id.tv_content_selectStore, item.name)

        val iv = holder.getView<ImageView>(R.id.checked_selectStore)
        if (item.check){
            iv.setImageResource(R.drawable.ic_checked)
        }else{
            iv.setImageResource(R.drawable.ic_uncheck)
        }
        iv.setOnClickListener {
            // Flips the flag on the data object itself, so the caller sees the choice by reading
            // check on its items.
            item.check = !item.check
            notifyItemChanged(holder.layoutPosition)
        }
    }

}
