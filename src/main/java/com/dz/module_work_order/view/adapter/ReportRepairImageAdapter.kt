/*
 * Backs a grid of image paths. In edit mode a trailing add cell is shown until nine images are
 * held; in read-only mode only the images appear, without delete buttons. Taps on the add cell, on
 * an image or on a delete button each go to their own optional callback. getDataStr joins the
 * paths into one string.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dz.module_work_order.R

class ReportRepairImageAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * The paths in display order; they can be read from outside but not replaced.
     */
    var dataList = ArrayList<String>()
        private set
    /**
     * Set only by addImages and kept until the next call. It controls both the add cell and the
     * delete buttons.
     */
    private var editable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(
                R.layout.item_module_work_order_report_repair_image,
                parent,
                false
            )
        return ImageViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    override fun getItemCount(): Int {
        // When editable with fewer than nine images, one extra position is added for the add cell.
        // For example, 3 images give 4 items and 9 images give 9.
        return if (editable) {
            if (dataList.size < 9)
                dataList.size + 1
            else
                dataList.size
        } else {
            dataList.size
        }
    }

    private fun setItemContent(holder: ImageViewHolder) {
        // Image positions run from 0 to size-1, so position size can only be the add cell.
        if (holder.layoutPosition == dataList.size) {
            Glide.with(context).load(R.mipmap.icon_work_order_add_image).centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener {
                addImageListener?.invoke()
            }
        } else if (holder.layoutPosition < dataList.size) {
            Glide.with(context).load(dataList[holder.layoutPosition]).centerCrop()
                .into(holder.image)

            if (editable) {
                holder.iv_del.visibility = View.VISIBLE
            } else {
                holder.iv_del.visibility = View.GONE
            }

            holder.iv_del.setOnClickListener {
                // The position is read at click time, so the right path is removed even after
                // earlier deletions have shifted the rows.
                dataList.removeAt(holder.layoutPosition)
                notifyItemRemoved(holder.layoutPosition)
                // A full grid had no add cell; it comes back now.
                if (dataList.size == 8) notifyItemInserted(dataList.size)
                deleteImageListener?.invoke()
            }

            holder.itemView.setOnClickListener {
                imageItemClickListener?.invoke(holder.layoutPosition)
            }
        }
    }


    private var addImageListener: (() -> Unit)? = null

    private var imageItemClickListener: ((Int) -> Unit)? = null

    fun setOnImageItemClickListener(listener: (Int) -> Unit) {
        this.imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener: () -> Unit) {
        this.addImageListener = listener
    }

    private var deleteImageListener: (() -> Unit)? = null

    fun setOnDeleteImageListener(listener: () -> Unit) {
        this.deleteImageListener = listener
    }

    /**
     * The nine-image cap is not checked here; getItemCount simply drops the add cell once nine or
     * more are held.
     */
    fun addImage(path: String) {
        dataList.add(path)
        notifyDataSetChanged()
    }

    /**
     * Appends to the existing paths instead of replacing them, and sets editable for the whole
     * grid.
     */
    fun addImages(pathArray: List<String>, editable:Boolean = true) {
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum(): Int {
        return dataList.size
    }

    /**
     * Joins the paths with commas and no spaces, so [a, b] gives "a,b"; with no paths the result
     * stays as initialised.
     */
    fun getDataStr(): String {
        var result = ""
        dataList.forEachIndexed { index, url ->
            if (index == 0) {
                result = url
            } else {
                result += ",$url"
            }
        }
        return result
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
    }
}
