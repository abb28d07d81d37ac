/*
 * Binds each approval person to a row with the name and a remark line; the remark label is always
 * shown, with the info appended only when it is non-empty.
 */
package com.example.module_schedule.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.ApprovalPerson

class ApplyDetailProgressAdapter:
    BaseQuickAdapter<ApprovalPerson, BaseViewHolder>(R.layout.item_apply_detail_progress) {
    override fun convert(holder: BaseViewHolder, item: ApprovalPerson) {
        holder.setText(R.id.tv_name,item.userName)
        if (TextUtils.isEmpty(item.info)){
            holder.setText(R.id.tv_time, "备注：")

        }else{
            holder.setText(R.id.tv_time, "备注：${item.info}")

        }
    }
}
