/*
 * Shows a list of image paths loaded with Glide, each with a delete icon that appears only while
 * the adapter is editable. Callers fill it with addImage or addImages and register lambdas for
 * image taps and deletions. dataList is the only backing store: item count, binding and deletion
 * all read or change it, and getDataList hands out that same list object.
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

class XReportRepairImageAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    /**
     * Paths or URLs passed straight to Glide; getItemCount and getImageNum both report its size.
     */
    private var dataList = arrayListOf<String>()
    /**
     * Changed only by addImages, and applies to every item at once.
     */
    private var editable = true
    private var imageItemClickListener :((Int) -> Unit)? = null   //点击图片事件监听
    private var addImageListener :(() -> Unit)? = null   //添加图片事件监听
    private var deleteImageListener :((Int) -> Unit)? = null   //删除图片事件监听

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(
            inflater.inflate(
                R.layout.item_module_work_order_report_repair_image_x,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds because onCreateViewHolder only ever creates ImageViewHolder
        // instances.
        setItemContent(holder as ImageViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItemContent(holder: ImageViewHolder){
        Glide.with(context).load(dataList[holder.layoutPosition]).centerCrop()
            .into(holder.image)

        holder.iv_del.visibility = if(editable) View.VISIBLE else View.GONE
        // The path is removed from dataList before notifyItemRemoved, so the adapter's count
        // already matches when the removal is announced; deleting position 1 of 3 paths leaves 2.
        holder.iv_del.setOnClickListener {
            dataList.removeAt(holder.layoutPosition)
            notifyItemRemoved(holder.layoutPosition)
            deleteImageListener?.invoke(holder.layoutPosition)
        }

        holder.itemView.setOnClickListener {
            imageItemClickListener?.invoke(holder.layoutPosition)
        }
    }

    fun setOnImageItemClickListener(listener :((Int) -> Unit)){
        imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener :(() -> Unit)){
        addImageListener = listener
    }
    fun setOnDeleteImageListener(listener :((Int) -> Unit)){
        deleteImageListener = listener
    }

    fun addImage(path :String){
        dataList.add(path)
        // Appends one path but redraws the whole list rather than only the new item.
        notifyDataSetChanged()
    }

    fun addImages(pathArray :List<String>, editable :Boolean = true){
        // Replaces the existing contents instead of appending, and also sets whether delete icons
        // show; editable defaults to true.
        dataList.clear()
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum() :Int{
        return dataList.size
    }

    /**
     * Returns the live list, so changes made by the caller alter the adapter without any notify
     * call.
     */
    fun getDataList() = dataList

    class ImageViewHolder(view :View) : RecyclerView.ViewHolder(view){
        var image = view.findViewById<ImageView>(R.id.image)
        var iv_del = view.findViewById<ImageView>(R.id.iv_del)
    }
}
