/*
 * Shows images from a comma-separated string of paths, each loaded by Glide into its row's
 * ImageView with center-crop, rounded corners and a failure icon on error. setData splits the
 * string and redraws every row. A click reports the row's position, path and view to the listener
 * from setOnImageClickListener, which can be set before or after the data.
 */
package com.dz.module_release_management.view.adapter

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
import com.dz.module_release_management.R

class ReleaseImageListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var imageClickListener:((position:Int,path:String, view: View)->Unit)? = null
    private var inflater = LayoutInflater.from(context)
    private var imageData : ArrayList<String> = ArrayList()
    /**
     * Corner radius in pixels, converted once from 5 dp for the density of the given context.
     */
    private val corner = dip2px(context,5f)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.item_module_release_image,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setImageItem(holder as ImageViewHolder)
    }

    override fun getItemCount(): Int {
        return imageData.size
    }

    private fun setImageItem(holder:ImageViewHolder){
        // The item layout's root view must itself be an ImageView, since itemView is cast and used
        // as the load target.
        Glide.with(context)
                .load(imageData[holder.layoutPosition])
                .centerCrop()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
                .error(R.mipmap.icon_loading_failed)
                .into(holder.itemView as ImageView)
        holder.itemView.setOnClickListener {
            // Position and path are read when clicked, not when bound, so they follow the row if
            // it moved.
            imageClickListener?.invoke(holder.layoutPosition,imageData[holder.layoutPosition],holder.itemView)
        }
    }

    // Paths arrive as a single comma-separated string
    fun setData(path:String){
        imageData.clear()
        // For example "a.jpg,b.jpg" gives two rows, while an empty string gives one row with an
        // empty path.
        val list =path.split(",")
        imageData.addAll(list)
        notifyDataSetChanged()
    }
    fun setOnImageClickListener(listener:(position:Int,path:String, view: View)->Unit){
        imageClickListener = listener
    }

    class ImageViewHolder(v: View): RecyclerView.ViewHolder(v)
}
