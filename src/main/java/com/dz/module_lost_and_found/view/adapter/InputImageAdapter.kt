/*
 * Backs a grid of image paths loaded with Glide. While editable, the grid can grow to nine images
 * through a trailing add cell and shrink through delete buttons on each image. The add cell only
 * calls the add listener; new paths come in through addImage or addImages. After addImages is
 * called with editable false, the add cell and delete buttons go away. getDataStr joins the
 * current paths for the caller.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dz.module_lost_and_found.R

class InputImageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList = ArrayList<String>()
    private var addImageListener: (() -> Unit)? = null
    private var deleteImageListener: ((String) -> Unit)? = null
    private var editable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.item_lost_and_found_image_input, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    /**
     * While editable, 3 images give 4 items (the fourth is the add cell) and 9 images give 9 items
     * with no add cell; a read-only grid counts only the images.
     */
    override fun getItemCount(): Int {
        return if (editable) {
            return if (dataList.size < 9) {
                dataList.size + 1
            } else {
                dataList.size
            }
        } else {
            dataList.size
        }
    }

    private var imageItemClickListener: ((position: Int) -> Unit)? = null

    fun setOnImageItemClickListener(imageItemClickListener: ((position: Int) -> Unit)) {
        this.imageItemClickListener = imageItemClickListener
    }


    private fun setItemContent(holder: ImageViewHolder) {
        // A position equal to dataList.size can only be the add cell, which exists only when
        // getItemCount added it.
        if (holder.layoutPosition == dataList.size) {
            Glide.with(context).load(R.mipmap.icon_add_image).centerCrop().into(holder.image)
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

            // The listener is attached even when the button is hidden in read-only mode.
            holder.iv_del.setOnClickListener {
                dataList?.let {
                    // The listener is called before removal, so it still gets the path at the
                    // holder's current position.
                    deleteImageListener?.invoke(dataList[holder.layoutPosition])
                    dataList.removeAt(holder.layoutPosition)
                    notifyItemRemoved(holder.layoutPosition)
                    // A full grid had no add cell; it comes back now.
                    if (dataList.size == 8) notifyItemInserted(dataList.size)
                }
            }

            holder.itemView.setOnClickListener {
                imageItemClickListener?.invoke(holder.layoutPosition)
            }
        }
    }


    fun setOnAddImageListener(addImageListener: () -> Unit) {
        this.addImageListener = addImageListener
    }

    fun setOnDeleteImageListener(deleteImageListener: (String) -> Unit) {
        this.deleteImageListener = deleteImageListener
    }

    /**
     * No cap is checked here; once there are nine or more paths, getItemCount drops the add cell.
     */
    fun addImage(path: String) {
        dataList.add(path)
        notifyDataSetChanged()
    }

    /**
     * Also sets the editable flag used by later binds; the default true keeps adding and deleting
     * available.
     */
    fun addImages(pathArray: List<String>, editable: Boolean = true) {
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum() = dataList.size

    fun getDataList() = dataList

    /**
     * Joins the paths with commas: [a, b, c] gives "a,b,c", and an empty list gives an empty
     * string.
     */
    fun getDataStr(): String {
        var str = ""
        dataList.forEachIndexed { index, s ->
            str = if (index == 0) s else "$str,$s"
        }
        return str
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
    }
}
