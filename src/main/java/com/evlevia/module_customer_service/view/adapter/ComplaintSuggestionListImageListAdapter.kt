/*
 * Shows a comma-separated string of image URLs as grid cells, loading each with Glide as a
 * center-cropped image with rounded corners and an error placeholder. The parent list adapter
 * creates one instance per row, sets a click callback and then calls setData. A tap reports the
 * cell index, its URL and its view.
 */
package com.evlevia.module_customer_service.view.adapter

import android.annotation.SuppressLint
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
import com.evlevia.module_customer_service.R

class ComplaintSuggestionListImageListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    private var imageData = ArrayList<String>()
    /**
     * Corner radius of 5dp, converted to pixels once per adapter.
     */
    private val corner = dip2px(context, 5f)

    private var imageClickListener: ((Int, String, View) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_customer_service_complaint_suggestion_list_image,
            parent, false
        )
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ImageViewHolder
        setImageItem(holder)
    }

    override fun getItemCount(): Int {
        return imageData.size
    }

    private fun setImageItem(holder: ImageViewHolder) {
        // The item layout's root view must be an ImageView, because itemView is cast to one as the
        // load target.
        Glide.with(context)
            .load(imageData[holder.layoutPosition])
            .centerCrop()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(corner)
                )
            )
            .error(R.mipmap.icon_loading_failed)
            .into(holder.itemView as ImageView)

        // The index and URL are read from layoutPosition at tap time, not at bind time.
        holder.itemView.setOnClickListener {
            imageClickListener?.invoke(
                holder.layoutPosition,
                imageData[holder.layoutPosition],
                holder.itemView
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(path: String) {
        imageData.clear()
        // Each comma-separated piece becomes one cell, so "a,b" gives two. Old entries are cleared
        // first, so repeated calls replace the list rather than add to it.
        val list = path.split(",")
        imageData.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnImageClickListener(listener: (Int, String, View) -> Unit) {
        imageClickListener = listener
    }

    class ImageViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
