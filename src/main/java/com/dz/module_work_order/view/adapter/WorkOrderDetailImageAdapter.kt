package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dz.module_work_order.R

/**
 * Shows every entry of dataList as one image. The item layout's root must be an ImageView, because
 * setItem casts itemView to one.
 */
class WorkOrderDetailImageAdapter(
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    val dataList = arrayListOf<String>()

    private var imageClickListener: ((position: Int, data: String, view: View) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_work_order_detail_image, parent,
            false
        )
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder, position)
    }

    private fun setItem(holder: ItemViewHolder, position: Int) {
        Glide.with(context)
            .load(dataList[position])
            .centerCrop()
            .error(R.mipmap.icon_loading_failed)
            .into(holder.itemView as ImageView)

        // The listener is set again on every bind, because a recycled holder still carries the
        // listener from its previous position.
        holder.itemView.setOnClickListener {
            imageClickListener?.invoke(
                holder.layoutPosition,
                dataList[position],
                holder.itemView
            )
        }
    }


    fun setData(list: ArrayList<String>) {
        // Clearing first makes the new list replace the old contents instead of appending to them.
        dataList.clear()
        dataList.addAll(list)

        notifyDataSetChanged()
    }

    // Comma-separated list of image paths
    fun setData(pathString: String) {
        // split keeps empty pieces: "a,,b" gives three entries, and an empty string gives one
        // empty entry. Trailing empty entries are dropped; inner ones stay so a tapped position
        // still matches the imgUrl list the viewer opens. Each remaining entry becomes its own item.
        val list = pathString.split(',').dropLastWhile { it.isEmpty() }

        dataList.clear()
        dataList.addAll(list)

        notifyDataSetChanged()
    }

    fun setOnImageClickListener(
        listener: (position: Int, data: String, view: View) -> Unit
    ) {
        this.imageClickListener = listener
    }

    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
