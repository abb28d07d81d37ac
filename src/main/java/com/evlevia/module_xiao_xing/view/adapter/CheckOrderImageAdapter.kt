/*
 * Shows up to nine image paths in a grid, with an add cell after the last image while editing is
 * allowed. Callers fill dataList through addImage or addImages, and addImages also sets the
 * editable flag; both trigger a full rebind. Binding picks a cell's role from its layout position:
 * the position equal to the list size is the add cell, and lower positions show an image, with a
 * delete button while editable. Clicks go to three optional listener lambdas, which do nothing
 * until their setters are called.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evlevia.module_xiao_xing.R

class CheckOrderImageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater = LayoutInflater.from(context)
    /**
     * Holds the image paths in display order, and the add cell always sits at the index just past
     * the last path.
     */
    val dataList = ArrayList<String>()
    private var addImageListener: (() -> Unit)? = null
    private var deleteImageListener: (() -> Unit)? = null
    private var imageItemClickListener: ((pos: Int) -> Unit)? = null
    /**
     * Only addImages changes this; when false there is no add cell and delete buttons stay hidden.
     */
    private var editable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_xiao_xing_check_order_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    // While editable and below 9 images, one extra slot shows the add button
    override fun getItemCount(): Int {
        return if (editable) {
            if (dataList.size < 9) {
                dataList.size + 1
            } else {
                dataList.size
            }
        } else {
            dataList.size
        }
    }

    private fun setItemContent(holder: ImageViewHolder) {
        // With 3 images, position 3 is the add cell and positions 0 to 2 are images; with 9 images
        // getItemCount stops at 9, so no position equals the size.
        if (holder.layoutPosition == dataList.size) {
            Glide.with(context).load(R.mipmap.icon_xiao_xing_add_image).centerCrop().into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener {
                addImageListener?.invoke()
            }
        } else if (holder.layoutPosition < dataList.size) {
            Glide.with(context).load(dataList[holder.layoutPosition]).centerCrop().into(holder.image)
            if (editable) {
                holder.iv_del.visibility = View.VISIBLE
            } else {
                holder.iv_del.visibility = View.GONE
            }
            holder.iv_del.setOnClickListener {
                // The position is read at click time rather than captured at bind, so it still
                // matches the item after earlier removals have shifted the list.
                dataList.removeAt(holder.layoutPosition)
                notifyItemRemoved(holder.layoutPosition)
                // A full grid had no add cell; it comes back now.
                if (dataList.size == 8) notifyItemInserted(dataList.size)
                deleteImageListener?.invoke()
            }
            holder.itemView.setOnClickListener {
                // The layout position passed here is also the item's index in dataList.
                imageItemClickListener?.invoke(holder.layoutPosition)
            }
        }
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
    }

    fun setOnImageItemClickListener(listener: (pos: Int) -> Unit) {
        imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener: () -> Unit) {
        addImageListener = listener
    }

    fun setOnDeleteImageListener(listener: () -> Unit) {
        deleteImageListener = listener
    }

    fun addImage(path: String) {
        dataList.add(path)
        // A full rebind moves the add cell one slot right, or removes it when this was the ninth
        // image.
        notifyDataSetChanged()
    }

    fun addImages(pathArray: List<String>, editable: Boolean = true) {
        // This appends rather than replaces, so the count can pass nine; getItemCount then shows
        // every image and no add cell.
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum(): Int {
        return dataList.size
    }
}
