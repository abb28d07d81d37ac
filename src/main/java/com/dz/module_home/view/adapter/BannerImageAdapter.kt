/*
 * Feeds a carousel from the banner library with advertisement images. Each page is a full-size
 * ImageView created in code. On bind, Glide loads that advertisement's image URL into it with
 * center cropping. refreshData replaces the contents of the library's own list and redraws.
 */
package com.dz.module_home.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dz.module_database.home.Advertisement
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter(data: List<Advertisement>) :
    BannerAdapter<Advertisement, RecyclerView.ViewHolder>(data) {

    /**
     * setImageItem reads the image URL from this property by the page position it is given.
     */
    var data = data

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // The parent is asserted non-null here, because its context is needed to build the
        // ImageView.
        val context = parent!!.context
        val imageView = ImageView(context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: Advertisement,
        position: Int,
        size: Int
    ) {
        setImageItem(holder as ImageHolder, position);

    }

    private fun setImageItem(holder: ImageHolder, position: Int) {
        // The holder's itemView is the same ImageView that was created in onCreateHolder, so the
        // cast always matches.
        Glide.with(holder.imageView.context).load(data[position].adImgUrl).centerCrop()
            .into(holder.itemView as ImageView)
    }

    fun refreshData(list: ArrayList<Advertisement>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView
        init {
            imageView = view as ImageView
        }
    }
}
