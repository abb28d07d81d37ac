/*
 * Binds each ImageBean to a grid cell, showing its title and setting its resId as the cell's image
 * resource.
 */
package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.ImageBean

class GridManagerAdapter : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_manager_schedule) {
    var imgList: List<Int>? = null
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        holder.setText(R.id.tv_name_schedule, item.title)
        holder.setImageResource(R.id.item_im,item.resId)
    }
}
