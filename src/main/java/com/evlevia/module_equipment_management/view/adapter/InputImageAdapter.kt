/*
 * Shows a grid of image and video paths that the user can pick into. While the grid is editable
 * and below maxNum it ends in an extra add cell. The paths live in dataList, which is filled by
 * addImage, addImages or updateImages. Taps reach callers through three optional callbacks: add
 * cell, deletion and item tap. Each bind decides by position: the position equal to dataList.size
 * is the add cell, and lower positions show a path, with a play badge for mp4 and a delete icon
 * only while editable. getDataStr joins the non-mp4 paths with commas.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evlevia.module_equipment_management.R
import com.luck.picture.lib.tools.DoubleUtils

class InputImageAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    var dataList = ArrayList<String>()
        private set
    private var maxNum = 9;
    private var addImageListener: (()-> Unit)?=null
    private var deleteImageListener: (()-> Unit)?=null
    private var imageItemClickListener:((position:Int)-> Unit)?=null
    private var editable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_equipment_image_input, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    /**
     * With maxNum 9 and four paths in an editable grid there are 5 cells, the last being the add
     * cell. With nine paths there are 9 cells and no add cell. When the grid is not editable there
     * are 4 cells.
     */
    override fun getItemCount(): Int =
            if (editable){
                if (dataList.size < maxNum) dataList.size+1 else dataList.size
            }else{
                dataList.size
            }

    private fun setItemContent(holder: ImageViewHolder) {
        // layoutPosition is read again inside the click handlers, so a tap indexes the row's
        // current place after earlier deletions, not the place it had when bound.
        if (holder.layoutPosition == dataList.size ) {
            //显示添加按钮
            Glide.with(context).load(R.mipmap.icon_add_image).centerCrop().into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.ivPlay.visibility = View.GONE
            // Recycled holders move between add and path rows, so every bind replaces the click
            // listener and sets the badge visibility.
            holder.itemView.setOnClickListener {
                addImageListener?.invoke();
            }
        } else if (holder.layoutPosition < dataList.size) {
            //显示图片
            val url = dataList[holder.layoutPosition]

            if (url.endsWith("mp4",true)){
                Glide.with(context).setDefaultRequestOptions(
                    RequestOptions().frame(0).centerCrop()
                ).
                    load(url)
                    .into(holder.image);

                holder.ivPlay.visibility=View.VISIBLE

            }else{
                Glide.with(context).load(dataList[holder.layoutPosition])
                    .centerCrop()
                    .into(holder.image);
                holder.ivPlay.visibility=View.GONE
            }


            if (editable){
                holder.iv_del.visibility = View.VISIBLE
            } else {
                holder.iv_del.visibility = View.GONE
            }

            holder.iv_del.setOnClickListener {
                // Ignores a second quick tap so that one gesture cannot remove two paths.
                if (DoubleUtils.isFastDoubleClick()){
                    return@setOnClickListener;
                }
                dataList.removeAt(holder.layoutPosition)
                // With maxNum 9 and nine paths, deleting one leaves eight, so the add cell is also
                // inserted at position 8. With fewer paths the add cell already exists and only
                // the removal is announced.
                notifyItemRemoved(holder.layoutPosition)
                // A full grid had no add cell; it comes back now.
                if (dataList.size == maxNum - 1) notifyItemInserted(dataList.size)
                deleteImageListener?.invoke();
            }
            holder.itemView.setOnClickListener {
                imageItemClickListener?.invoke(holder.layoutPosition);
            }

        }
    }

    fun setOnImageItemClickListener(listener:((position:Int)-> Unit)){
        imageItemClickListener=listener;
    }

    fun setOnAddImageListener(listener: ()-> Unit){
        addImageListener=listener;
    }

    fun setOnDeleteImageListener(listener: ()-> Unit){
        deleteImageListener=listener;
    }

    fun addImage(path: String) {
        dataList.add(path)
        notifyDataSetChanged()
    }

    fun addImages(pathArray: List<String>,editable:Boolean = true) {
        // Appends to the existing paths rather than replacing them, and sets the editable flag in
        // the same call.
        dataList.addAll(pathArray)
        this.editable = editable
        notifyDataSetChanged()
    }

    fun updateImages(pathArray: ArrayList<String>,editable: Boolean = true) {
        // The caller's list becomes the backing list, so later deletions in the grid also change
        // that list.
        dataList = pathArray
        this.editable = editable
        notifyDataSetChanged()
    }

    //设置状态是否是可编辑的
    fun setEditAble(editable:Boolean = true){
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Counts paths only; the add cell is not included.
     */
    val imageNum:Int get() = dataList.size

    // 拼接非视频的图片地址，以逗号分隔
    fun getDataStr():String{
        var str="";
        dataList.forEachIndexed { _, s ->
            if (s.endsWith("mp4",true)){
                return@forEachIndexed
            }
            if(str.isEmpty()){
                str=s;
            }else{
                str+=","+s;
            }

        }
        return str;
    }

    /**
     * Existing paths are kept; if there are already max or more paths, no add cell is shown.
     */
    fun setMaxNum(max:Int){
        maxNum=max
        notifyDataSetChanged();
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var iv_del: ImageView = view.findViewById(R.id.iv_del)
        var ivPlay: ImageView = view.findViewById(R.id.image_play)

    }

}
