/*
 * Binds each CommentBean into the comment dialog row layout. It writes only the creator name and
 * the content text, with no image loading and no click handling.
 */
package com.evlevia.module_workcircle.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.CommentBean

class CommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment_dialog) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.setText(R.id.tv_nickname, item.creatorName)
        holder.setText(R.id.tv_content, item.content)
    }
}
