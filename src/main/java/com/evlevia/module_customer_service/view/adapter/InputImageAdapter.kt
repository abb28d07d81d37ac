/*
 * Shows image paths in a grid through Glide, plus a trailing add cell while editing is on and
 * fewer than nine images are present. Images arrive through addImage or addImages, and addImages
 * also sets the editable flag. Taps on the add cell, an image or its delete icon go to listeners
 * the caller registers. Deleting removes the path from dataList itself, and dataStr or imageNum
 * read the current list back.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evlevia.module_customer_service.R

class InputImageAdapter(private val context: Context)  :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The adapter's own list, so callers that change it must notify the adapter themselves.
     */
    var dataList = ArrayList<String>()
    /**
     * When false, the add cell and the delete icons are hidden. Only addImages changes it.
     */
    private var editable = true

    private var imageItemClickListener: ((Int) -> Unit)? = null

    private var addImageListener: (() -> Unit)? = null
    private var deleteImageListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_customer_service_image_input, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    override fun getItemCount(): Int {
        // Editable with 3 images gives 4 cells, the last being the add cell. Editable with 9 gives
        // 9 cells and no add cell. Not editable gives only the images.
        return if (editable)
            if (dataList.size<9) dataList.size+1 else dataList.size
        else dataList.size
    }


    private fun setItemContent(holder: ImageViewHolder) {
        // The cell one past the last image is the add cell, which exists only when getItemCount
        // counted it.
        if (holder.layoutPosition == dataList.size) {
            Glide
                .with(context)
                .load(R.mipmap.icon_customer_service_add_image)
                .centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener {
                addImageListener?.invoke()
            }
        } else if (holder.layoutPosition < dataList.size) {
            Glide
                .with(context)
                .load(dataList[holder.layoutPosition])
                .centerCrop()
                .into(holder.image)
            if (editable) {
                holder.iv_del.visibility = View.VISIBLE
            } else {
                holder.iv_del.visibility = View.GONE
            }
            holder.iv_del.setOnClickListener {
                // The path is removed before the listener runs, so deleteImageListener sees the
                // shortened list.
                dataList.removeAt(holder.layoutPosition)
                notifyItemRemoved(holder.layoutPosition)
                // A full grid had no add cell; it comes back now.
                if (dataList.size == 8) notifyItemInserted(dataList.size)
                deleteImageListener?.invoke()
            }
            holder.itemView.setOnClickListener {
                // Passes the current position, which indexes dataList.
                imageItemClickListener?.invoke(holder.layoutPosition)
            }
        }
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
    }

    fun setOnImageItemClickListener(listener: (Int) -> Unit) {
        imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener: () -> Unit) {
        this.addImageListener = listener
    }

    fun setOnDeleteImageListener(listener: () -> Unit) {
        this.deleteImageListener = listener
    }

    fun addImage(path: String) {
        dataList.add(path)
        notifyDataSetChanged()
    }

    fun addImages(pathArray: List<String>, editable: Boolean = true) {
        dataList.addAll(pathArray)
        // The flag applies to the whole grid, including images added earlier.
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum() = dataList.size
    /**
     * JvmName stops this getter clashing on the JVM with getImageNum above, which would otherwise
     * have the same generated name.
     */
    val imageNum @JvmName("imageNumValue") get() = dataList.size

    val dataStr: String get() {
        // Joins the paths with commas: ["a","b"] gives "a,b", and an empty list gives an empty
        // string.
        var str = ""
        dataList.forEachIndexed { index, s ->
            if (index==0) {
                str =s
            }else{
                str += ",$s"
            }
        }
        return str
    }
}
