/*
 * Binds certificate files to rows with type, number, validity range and a thumbnail loaded through
 * Glide.
 */
package com.example.module_schedule.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.CerityFile

class CentifyDetailAdapter : BaseQuickAdapter<CerityFile, BaseViewHolder>(R.layout.item_centify_detail) {
    override fun convert(holder: BaseViewHolder, item: CerityFile) {
        holder.setText(R.id.tv_centify_name, item.typeName)
        holder.setText(R.id.tv_centify_no, "证件号：" + item.number)
        // The range is shown only when both dates are present; otherwise the text is cleared so a
        // recycled row keeps no old dates.
        if (!TextUtils.isEmpty(item.validStartDate) && !TextUtils.isEmpty(item.validEndDate)) {
            holder.setText(R.id.tv_centify_time, item.validStartDate + " ~ " + item.validEndDate)
        } else {
            holder.setText(R.id.tv_centify_time, "")
        }
        val mImage = holder.getView<ImageView>(R.id.image)
        if (!TextUtils.isEmpty(item.fileUrl)) {
            // fileUrl holds comma-separated image addresses; for "a,b,c" only "a" is loaded and
            // the counter shows 3 followed by its unit label.
            val listStr: List<String> =  item.fileUrl!!.split(",")
            if (listStr.size > 1) {
                holder.setVisible(R.id.tv_image_nums, true)
                holder.setText(R.id.tv_image_nums, listStr.size.toString() + "张")
                Glide.with(context).load(listStr[0]).placeholder(R.mipmap.icon_schedule_approve).into(mImage)
            } else {
                // With no comma the whole string is the one address, so the counter is hidden.
                Glide.with(context).load(item.fileUrl).placeholder(R.mipmap.icon_schedule_approve).into(mImage)
                holder.setGone(R.id.tv_image_nums, true)
            }
        }else{
            // With no file, the placeholder itself is loaded so a recycled row does not keep an
            // earlier picture.
            Glide.with(context).load(R.mipmap.icon_schedule_approve).into(mImage)
            holder.setGone(R.id.tv_image_nums, true)
        }
    }
}
