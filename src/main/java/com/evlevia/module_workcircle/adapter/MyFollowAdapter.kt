package com.evlevia.module_workcircle.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.MyFollowBean

class MyFollowAdapter() :
    BaseQuickAdapter<MyFollowBean, BaseViewHolder>(R.layout.item_fragment_follow) {


    /**
     * A reused holder may hold another person's avatar, so the image is reset on every bind.
     */
    override fun convert(holder: BaseViewHolder, item: MyFollowBean) {
        holder.setText(R.id.tv_name_my,item.followName)
        holder.setText(R.id.tv_positionName,item.positionName)
        val head = holder.getView<ImageView>(R.id.im_logo_my)
        // A null or empty avatar clears any pending load and sets the default icon. Otherwise Glide
        // loads it circle-cropped, with the same icon shown until it arrives.
        if (TextUtils.isEmpty(item.avatar)){
            Glide.with(context).clear(head)
            head.setImageResource(R.mipmap.ic_people_male)
        }else{
            Glide.with(context)
                .load(item.avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop())) // 应用圆形裁剪
                .placeholder(R.mipmap.ic_people_male) // 占位图，防止加载时空白
                .into(head)
        }

    }

}
