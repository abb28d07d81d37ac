package com.dz.module_base.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.R

/**
 * Rows of BottomDialog and SearchBottomDialog: one text per row in `tv_content`.
 */
class BottomDialogAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_dialog) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
    }
}
