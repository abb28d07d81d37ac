/*
 * Binds SuperviorImg items into a grid of ImageViews with Glide, and can join their addresses into
 * one string. A URL ending in "mp4" (case ignored) shows its frame 0 as a still, and any other URL
 * loads directly; both are center-cropped. getDataStr reads the adapter's current data and skips
 * the same mp4 entries.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SuperviorImg

class GridImageAdapter : BaseQuickAdapter<SuperviorImg, BaseViewHolder>(R.layout.item_grid_image) {

    override fun convert(holder: BaseViewHolder, item: SuperviorImg) {
        val view= holder.getView<ImageView>(R.id.image_grid)

        val imgUrl = item.imgUrl
        // When imgUrl is null nothing is loaded into the view for this bind.
        imgUrl?.let {
            if (imgUrl.endsWith("mp4",true)){
                Glide.with(context).setDefaultRequestOptions(RequestOptions().frame(0).centerCrop()).load(imgUrl)
                    .into(view);
            }else{
                Glide.with(context).load(imgUrl)
                    .centerCrop()
                    .into(view);
            }
        }

    }

    // 拼接非视频的图片地址，以逗号分隔
    fun getDataStr():String{
        var str="";
        data.forEachIndexed { _, superviorImg ->
            if (superviorImg.imgUrl.endsWith("mp4",true)){
                return@forEachIndexed
            }
            // For ["a.jpg", "b.mp4", "c.png"] this gives "a.jpg,c.png", with no leading comma.
            if(str.isEmpty()){
                str=superviorImg.imgUrl;
            }else{
                str+=","+superviorImg.imgUrl;
            }

        }
        return str;
    }
}
