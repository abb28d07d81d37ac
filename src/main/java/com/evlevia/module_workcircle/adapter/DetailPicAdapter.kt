/*
 * Shows a grid of Img thumbnails: mp4 URLs load as their first video frame with a play badge, and
 * other URLs load as center-cropped images. Callers set counts and showAll before handing over
 * data, so that in a truncated grid the ninth cell can show a "+N" overflow label. getDataStr
 * joins the grid's non-video URLs with commas.
 */
package com.evlevia.module_workcircle.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.Img

class DetailPicAdapter : BaseQuickAdapter<Img, BaseViewHolder>(R.layout.item_detail_pic) {
    /**
     * Size of the full, untruncated list; it is read only when showAll is false.
     */
    var counts = 0
    var showAll = true
    override fun convert(holder: BaseViewHolder, item: Img) {
        // imgUrl is force-unwrapped here and in getDataStr, so every item must carry a URL.
        val url = item.imgUrl!!
        val iv = holder.getView<ImageView>(R.id.image)
        // Hide the overflow label first, because a recycled holder may still show it from another
        // position.
        holder.setGone(R.id.tv_counts, true)
        //取视频第一帧
        if (url.endsWith("mp4", true)) {
            Glide.with(context).setDefaultRequestOptions(
                RequestOptions().frame(0).centerCrop()
            ).load(url).into(iv)
            holder.setVisible(R.id.image_play, true)
        } else {
            Glide.with(context)
                .load(url)
                .centerCrop()
                .into(iv)
            holder.setGone(R.id.image_play, true)
        }
        if (!showAll) {
            // Position 8 is the last of the nine visible cells. With counts 12 the label reads
            // "+3", the number of entries left out.
            if (holder.layoutPosition == 8) {
               holder.setVisible(R.id.tv_counts,true)
                holder.setText(R.id.tv_counts, "+" + ((counts - 9)))
            }
        }

    }

    fun setCount(nums: Int) {

        counts = nums
    }

    fun showAll(b: Boolean) {
        showAll = b
    }

    /**
     * Skips mp4 entries. For a.jpg, b.mp4, c.png the result is "a.jpg,c.png".
     */
    fun getDataStr(): String {
        var url = ""
        for (image in data) {
            if (!image.imgUrl!!.endsWith("mp4", true)) {
                if (url.isEmpty()) {
                    url = image.imgUrl!!
                } else {
                    url = url + "," + image.imgUrl!!
                }
            }

        }
        return url
    }
}
