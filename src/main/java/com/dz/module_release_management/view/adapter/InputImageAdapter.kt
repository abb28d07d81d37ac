/*
 * Shows image paths loaded with Glide, followed by an add cell while the adapter is editable and
 * holds fewer than six images. Taps on the add cell, on an image or on its delete icon go to
 * listeners set by the host, and a delete also removes the path here. The host adds paths with
 * addImage or addImages, and getDataStr joins them with commas.
 */
package com.dz.module_release_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dz.module_release_management.R

/**
 * description: 图片输入适配器
 */
class InputImageAdapter(private val context: Context):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Image paths in display order; when the add cell is shown, it sits just after the last one.
     */
    var dataList: ArrayList<String> = ArrayList()
        private set
    private var addImageListener: (() -> Unit)? = null
    private var deleteImageListener: ((String) -> Unit)? = null
    private var imageItemClickListener: ((Int) -> Unit)? = null
    /**
     * When false, the add cell and the delete icons are hidden; only addImages changes this value.
     */
    private var editable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.item_release_image_input, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    override fun getItemCount(): Int {
        // Example: editable with 4 images gives 5 cells (4 images plus the add cell); editable
        // with 6 images gives 6 cells and no add cell; not editable always gives just the image
        // count.
        return if (editable) if (dataList.size<6) dataList.size + 1 else dataList.size else dataList.size
    }

    private fun setItemContent(holder: ImageViewHolder) {
        // A position equal to dataList.size can only be the add cell, because getItemCount counts
        // that extra cell only when editable and under six images.
        if (holder.layoutPosition == dataList.size) {
            Glide.with(context)
                .load(R.mipmap.icon_add_image)
                .centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener {
                addImageListener?.invoke()
            }
        } else if (holder.layoutPosition < dataList.size) {
            Glide.with(context)
                .load(dataList[holder.layoutPosition])
                .centerCrop()
                .into(holder.image)
            if (editable) holder.iv_del.visibility = View.VISIBLE else holder.iv_del.visibility = View.GONE
            // The listener runs before the removal, so at that moment the path is still in
            // dataList.
            holder.iv_del.setOnClickListener {
                deleteImageListener?.invoke(dataList[holder.layoutPosition])
                dataList.removeAt(holder.layoutPosition)
                notifyItemRemoved(holder.layoutPosition)
                // A full grid had no add cell; it comes back now.
                if (dataList.size == 5) notifyItemInserted(dataList.size)
            }
            holder.itemView.setOnClickListener {
                imageItemClickListener?.invoke(holder.layoutPosition)
            }
        }
    }

    fun setOnImageItemClickListener(listener: ((Int) -> Unit)) {
        imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener: (() -> Unit)) {
        addImageListener = listener
    }

    fun setOnDeleteImageListener(listener: ((String) -> Unit)) {
        deleteImageListener = listener
    }

    /**
     * addImage does not check the six-image limit; at six or more images the add cell simply stops
     * appearing.
     */
    fun addImage(path: String) {
        dataList.add(path)
        notifyDataSetChanged()
    }

    /**
     * Appends to the list rather than replacing it, and the editable flag then applies to every
     * image, including those added earlier.
     */
    fun addImages(pathArray: List<String>, editable: Boolean = true) {
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum(): Int {
        return dataList.size
    }

    /**
     * Example: paths a, b and c give "a,b,c"; a single path is returned with no comma.
     */
    fun getDataStr(): String {
        var str = ""
        dataList.forEachIndexed { index, next ->
            str = if (index == 0) {
                next
            } else {
                "$str,$next"
            }
        }
        return str
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
    }
}
