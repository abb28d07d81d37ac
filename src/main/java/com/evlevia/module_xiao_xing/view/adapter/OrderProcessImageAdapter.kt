/*
 * Shows one record's thumbnails as rounded, center-cropped images loaded with Glide, one tile per
 * path. setData fills imageList from a comma-separated string and redraws, and each bind loads the
 * path at its position. Each bind also sets a tap handler that reports the tile to the listener
 * given to setOnImageClickListener.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.utils.dip2px
import com.evlevia.module_xiao_xing.R

class OrderProcessImageAdapter(var context:Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater = LayoutInflater.from(context)
    /**
     * Paths are kept in the order they appear in the string; only setData changes this list.
     */
    private val imageList = ArrayList<String>()

    /**
     * Corner radius for RoundedCorners, computed once for this adapter from dip2px(context, 5f).
     */
    private val corner = dip2px(context,5f)

    /**
     * While null, tapping a tile does nothing.
     */
    private var imageClickListener:((position: Int, path: String, view: View) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_module_xiao_xing_process_image,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns ItemViewHolder.
        setItem(holder as ItemViewHolder,position)
    }

    private fun setItem(holder: ItemViewHolder, position: Int){
        // The image is loaded straight into itemView, so the inflated layout's root must be an
        // ImageView; when a path cannot be loaded, the failure image is shown instead.
        Glide.with(context)
            .load(imageList[position])
            .centerCrop()
            .transform(
                MultiTransformation(CenterCrop(),
                    RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
            .into(holder.itemView as ImageView)


        // Reports the holder's layout position at tap time, but the path that was captured when
        // the tile was bound.
        holder.itemView.setOnClickListener {
            imageClickListener?.invoke(holder.layoutPosition, imageList[position],holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Needs no looked-up fields, because the whole row is the image.
     */
    private class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Splits a comma-separated path string with no trimming, so "a.jpg,b.jpg" gives two tiles. A
     * null or empty string gives no tiles.
     */
    fun setData(paths:String?){
        imageList.clear()
        val split = paths?.takeIf { it.isNotEmpty() }?.split(',')
        if (split != null) {
            imageList.addAll(split)
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces any earlier listener; taps before the first call do nothing.
     */
    fun setOnImageClickListener(listener: (position: Int, path: String, view: View) -> Unit) {
        imageClickListener = listener
    }

}
