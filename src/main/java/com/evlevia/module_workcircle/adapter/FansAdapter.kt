/*
 * Binds each FansBeans entry into a follower row: the name, the position name and an avatar. The
 * avatar loads through Glide, cropped to a circle, with the male placeholder while loading; an
 * empty avatar uses the placeholder only.
 */
package com.evlevia.module_workcircle.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.FansBeans

class FansAdapter : BaseQuickAdapter<FansBeans, BaseViewHolder>(R.layout.item_fragment_fans) {

    override fun convert(holder: BaseViewHolder, item: FansBeans) {
        holder.setText(R.id.tv_name_my, item.followName)
        holder.setText(R.id.tv_positionName, item.positionName)
        val imLogo = holder.getView<ImageView>(R.id.im_logo_my)
        val avatar = item.avatar
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(context).load(avatar)
                .apply(
                    RequestOptions.bitmapTransform(CircleCrop())
                ).placeholder(R.mipmap.ic_people_male).into(imLogo)
        } else {
            // Cancels any Glide request still pending on this recycled ImageView, so a late load
            // cannot replace the placeholder set next.
            Glide.with(context).clear(imLogo)
            imLogo.setImageResource(R.mipmap.ic_people_male)
        }
    }
}
