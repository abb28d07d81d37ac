package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.DispacherBean

class CerityDisptcherAdapter : BaseQuickAdapter<DispacherBean, BaseViewHolder>(R.layout.item_centify_manger) {
    /**
     * Binds nothing, so rows show only the layout's default content.
     */
    override fun convert(holder: BaseViewHolder, item: DispacherBean) {
    }


}
