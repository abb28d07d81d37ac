/*
 * Shows image paths in a RecyclerView, loading each with Glide, and while editable with fewer than
 * nine images adds a trailing cell that asks the host to add one. The host registers callbacks for
 * image taps, the add cell and deletions, and supplies paths through addImage or addImages. The
 * adapter keeps the paths in its own list and removes one when its delete icon is tapped.
 * getDataList and getDataStr give the current paths back to the host.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evlevia.module_storage_room.R

class InputImageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Receives the tapped row's layout position, which for image cells is also that image's index
     * in dataList.
     */
    private var imageItemClickListener: ((position: Int) -> Unit)? = null
    private var addImageListener: (() -> Unit)? = null
    private var deleteImageListener: (() -> Unit)? = null

    /**
     * Image paths in display order; a row at index i shows dataList[i], and the add cell sits at
     * index dataList.size.
     */
    private var dataList = arrayListOf<String>()

    /**
     * Controls both whether the add cell exists and whether delete icons show, for every image at
     * once.
     */
    private var editable = true;

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var image: ImageView
        lateinit var iv_del: ImageView

        init {
            image = view.findViewById(R.id.image)
            iv_del = view.findViewById(R.id.iv_del)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_storage_room_image_input, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as ImageViewHolder)
    }

    // While editable, one extra "add" cell is shown until 9 images are present
    override fun getItemCount(): Int {
        // Example: editable with 3 images gives 4 rows, and row 3 is the add cell; with 9 images
        // it gives 9 rows and no add cell.
        return if (editable) {
            if (dataList.size < 9) dataList.size + 1 else dataList.size
        } else {
            dataList.size
        }
    }

    private fun setItemContent(holder: ImageViewHolder) {
        // Only the extra row from getItemCount can match dataList.size, so this branch runs only
        // while editable and under nine images.
        if (holder.layoutPosition == dataList.size) {
            Glide.with(context).load(R.mipmap.icon_storage_room_add_image)
                .centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener {
                addImageListener?.invoke()
            }
        } else {
            if (holder.layoutPosition < dataList.size) {
                Glide.with(context).load(dataList[holder.layoutPosition])
                    .centerCrop()
                    .into(holder.image)
                if (editable) {
                    holder.iv_del.visibility = View.VISIBLE
                } else {
                    holder.iv_del.visibility = View.GONE
                }
                holder.iv_del.setOnClickListener {
                    // adapterPosition is read at tap time so an earlier removal that shifted rows
                    // still targets the right path; taps during a pending layout update are
                    // ignored.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    dataList.removeAt(position)
                    notifyItemRemoved(position)
                    // A full grid had no add cell; it comes back now.
                    if (dataList.size == 8) notifyItemInserted(dataList.size)
                    deleteImageListener?.invoke()
                }
                holder.itemView.setOnClickListener {
                    imageItemClickListener?.invoke(holder.layoutPosition)
                }
            }
        }

    }

    fun setOnImageItemClickListener(listener: ((position: Int) -> Unit)) {
        imageItemClickListener = listener
    }

    fun setOnAddImageListener(listener: (() -> Unit)) {
        addImageListener = listener
    }

    fun setOnDeleteImageListener(listener: (() -> Unit)) {
        deleteImageListener = listener
    }

    fun addImage(path: String) {
        dataList.add(path)
        // No cap is checked here; once the count reaches 9, getItemCount simply drops the add
        // cell.
        notifyDataSetChanged()
    }

    fun addImages(pathArray: List<String>, editable: Boolean = true) {
        dataList.addAll(pathArray)
        // Replaces the flag for the whole adapter, so images added earlier also gain or lose their
        // delete icons.
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getImageNum(): Int{
        return dataList.size
    }

    /**
     * Returns the backing list itself, so callers see later deletions and their own changes reach
     * the adapter without a refresh.
     */
    fun getDataList() = dataList

    // Joins all image paths with commas
    fun getDataStr():String{
        var s = ""
        dataList.forEachIndexed { index, d ->
            s = if (index == 0){
                d
            }else{
                "$s,$d"
            }
        }
        return s
    }
}
