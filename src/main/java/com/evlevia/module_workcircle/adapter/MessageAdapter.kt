/*
 * Binds each MessageBean to a message list row: the creator name and time are always set, then
 * initType decides from the numeric type whether the row shows a line of text or a like icon. Each
 * handled type shows one of the two views and hides the other, so a reused row does not keep the
 * previous item's layout.
 */
package com.evlevia.module_workcircle.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.MessageBean

class MessageAdapter() :
    BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message) {


    /**
     * BaseQuickAdapter calls this for every row it binds, and the holder's views may still carry
     * state from an earlier item.
     */
    override fun convert(holder: BaseViewHolder, item: MessageBean) {
        holder.setText(R.id.tv_name_msg,item.creatorName)
        holder.setText(R.id.tv_time_msg,item.createTime)
        // This runs after the name and time are set, because only initType changes which of the
        // text and image views is visible.
        initType(holder,item)
    }

    /**
     * Every handled branch shows exactly one of im_message and tv_info_msg and hides the other
     * with GONE, so it takes no space. Types 0 to 8 are handled, and any other value leaves both
     * views as they were.
     */
    fun initType(holder: BaseViewHolder, item: MessageBean){
        //type; 0： 添加好友， 1：同意好友  2： 拒绝好友
        // ,   3：点赞    4：取消赞  5：评论的信息  6：回复的信息
        when(item.type){
            // Types 0, 1 and 2 show typeName as it is, with no message body.
            0 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                holder.setText(R.id.tv_info_msg,item.typeName)
            }
            1 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                holder.setText(R.id.tv_info_msg,item.typeName)
            }
            2 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                holder.setText(R.id.tv_info_msg,item.typeName)
            }
            // Types 3 and 4 switch the row to the image view: the red heart for type 3 and the
            // grey heart for type 4.
            3 ->{
                holder.setGone(R.id.tv_info_msg,true)
                holder.setVisible(R.id.im_message,true)
                holder.setImageResource(R.id.im_message,R.mipmap.ic_love_red)
            }
            4 ->{
                holder.setGone(R.id.tv_info_msg,true)
                holder.setVisible(R.id.im_message,true)
                holder.setImageResource(R.id.im_message,R.mipmap.ic_love_grey)
            }
            // Types 5 to 8 prefer the message body and fall back to typeName when info is null or
            // empty. For example, info "Nice" shows "Nice", while info "" shows typeName.
            5 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                if (TextUtils.isEmpty(item.info)){
                    holder.setText(R.id.tv_info_msg,item.typeName)
                }else{
                    holder.setText(R.id.tv_info_msg,item.info)
                }
            }
            6 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                if (TextUtils.isEmpty(item.info)){
                    holder.setText(R.id.tv_info_msg,item.typeName)
                }else{
                    holder.setText(R.id.tv_info_msg,item.info)
                }
            }
            7 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                if (TextUtils.isEmpty(item.info)){
                    holder.setText(R.id.tv_info_msg,item.typeName)
                }else{
                    holder.setText(R.id.tv_info_msg,item.info)
                }
            }
            8 ->{
                holder.setGone(R.id.im_message,true)
                holder.setVisible(R.id.tv_info_msg,true)
                if (TextUtils.isEmpty(item.info)){
                    holder.setText(R.id.tv_info_msg,item.typeName)
                }else{
                    holder.setText(R.id.tv_info_msg,item.info)
                }
            }
        }
    }

}
