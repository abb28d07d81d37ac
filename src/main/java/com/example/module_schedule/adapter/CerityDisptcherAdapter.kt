package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.DispacherBean

class CerityDisptcherAdapter : BaseQuickAdapter<DispacherBean, BaseViewHolder>(R.layout.item_centify_manger) {
    /**
     * Shows the person with their number, the position, and the certificate with the operation
     * and its date.
     */
    override fun convert(holder: BaseViewHolder, item: DispacherBean) {
        holder.setText(R.id.tv_people_name, item.userName + " " + item.userNumber)
        holder.setText(R.id.tv_position, item.positionName)
        holder.setText(R.id.tv_centify_name, item.typeName + " " + item.showOpeTypeStr + " " + item.issueDateStr)
    }


}
