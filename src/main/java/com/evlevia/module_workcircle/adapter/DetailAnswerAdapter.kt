/*
 * Fills the detail comment list with one row per WorkComment, writing its creator name and content
 * into the item layout's two text views; DynamicAdapter supplies the lists already sorted newest
 * first.
 */
package com.evlevia.module_workcircle.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.WorkComment

class DetailAnswerAdapter : BaseQuickAdapter<WorkComment, BaseViewHolder>(R.layout.item_detail_workcomment) {

    override fun convert(holder: BaseViewHolder, item: WorkComment) {
        holder.setText(R.id.tv_name_item,item.creatorName)
        holder.setText(R.id.tv_content_item,item.content)
    }
}
