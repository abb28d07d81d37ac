package com.evlevia.module_workcircle.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.Img
import com.evlevia.module_workcircle.utils.GlidePre

/**
 * Fills the zoomable PhotoView of each item with one Img. mp4 URLs show their first frame, fit to
 * center; all other URLs go through GlidePre's loader.
 */
class ImageVideoAdapter : BaseQuickAdapter<Img, BaseViewHolder>(R.layout.item_image_video) {

    override fun convert(holder: BaseViewHolder, item: Img) {

        val imageView = holder.getView<PhotoView>(R.id.im_bg_video)

        val errorOptions: RequestOptions =
            RequestOptions()
                .error(R.mipmap.icon_loading_failed)

        val imgUrl = item.imgUrl
        // A null URL skips loading entirely and leaves the view as it is.
        if (imgUrl != null) {
            // Unlike the center-cropped thumbnails in DetailPicAdapter, the first frame here is
            // fit-centered inside the view.
            if (imgUrl.endsWith("mp4",true)) {
                //MP4视频取第一帧
                Glide.with(context).setDefaultRequestOptions(
                    RequestOptions().frame(0).fitCenter()
                ).load(imgUrl).into(imageView)

            } else {
                // Non-video URLs use the options configured inside GlidePre, not the ones built in
                // this method.
                GlidePre.createGlidePre()
                    .load(context, imgUrl, imageView)
            }
        }
    }
}
