/*
 * RecyclerView adapter that shows images from one comma-separated string of paths, one item per
 * entry. Glide loads each entry straight into the item view with a center crop and rounded
 * corners, and shows a failure icon if loading fails. setData replaces all entries and redraws.
 * Clicks pass the position, the path and the view to the listener.
 */
package com.dz.module_lost_and_found.view.adapter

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
import com.dz.module_lost_and_found.R

class LostAndFoundImageListAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var imageData:ArrayList<String> = ArrayList<String>()
    /**
     * Radius in pixels, converted from 5dp once when the adapter is built.
     */
    private val corner = context.dip2px(5f)

    class ImageViewHolder(v: View):RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  = ImageViewHolder(inflater.inflate(R.layout.item_module_lost_and_found_image, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setImageItem(holder as ImageViewHolder)
    }

    private fun setImageItem(holder: ImageViewHolder){
        val options = Glide.with(context)
            .load(imageData[holder.layoutPosition])
            .centerCrop()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
        // The cast needs the root view of the item layout to be an ImageView, or binding throws.
        options.into(holder.itemView as ImageView)

        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound.
            imageClickListener?.invoke(holder.layoutPosition, imageData[holder.layoutPosition], holder.itemView)
        }
    }


    fun setData(path: String) {
        imageData.clear()
        // For example, "a.jpg,b.jpg" gives two items, while an empty string or a trailing comma
        // adds an empty entry that still counts as an item.
        val list = path.split(",")
        imageData.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return imageData.size
    }

    private var imageClickListener: ((Int, String, View) -> Unit)? = null

    fun setOnImageClickListener(listener: (Int, String, View) -> Unit) {
        imageClickListener = listener
    }


}
