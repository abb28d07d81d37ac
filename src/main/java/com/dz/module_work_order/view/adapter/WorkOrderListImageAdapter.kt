/*
 * Shows a work order's image URLs as rounded, center-cropped thumbnails in a RecyclerView, with at
 * most four cells. Callers fill dataList through either setData overload, and each one replaces
 * the contents and redraws the whole list. Each bind loads one URL with Glide into the holder's
 * image view. Taps go to the listener registered with setOnImageClickListener.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.utils.dip2px
import com.dz.module_work_order.R

class WorkOrderListImageAdapter(
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pixel radius for RoundedCorners, computed once from 5f with dip2px and reused for every
     * cell.
     */
    private val corner = dip2px(context, 5f)
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    val dataList = arrayListOf<String>()

    private var imageClickListener: ((position: Int, data: String, view: View) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_work_order_list_image, parent,
            false
        )
        return ItemViewHolder(view)
    }

    // At most four images are shown
    override fun getItemCount(): Int {
        // Caps the list at four cells, so six URLs give 4 items and three URLs give 3. Later
        // entries stay in dataList but are never bound.
        return if (dataList.size <= 4) dataList.size else 4
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder, position)
    }

    private fun setItem(holder: ItemViewHolder, position: Int) {

        // MultiTransformation applies CenterCrop first and RoundedCorners second, so the corners
        // are cut on the already-cropped bitmap. If the load fails, the error drawable is shown.
        Glide.with(context)
            .load(dataList[position])
            .centerCrop()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(corner)
                )
            )
            .error(R.mipmap.icon_loading_failed)
            .into(holder.image)


        holder.moreText.visibility = if (position == 3 && dataList.size > 4) {
            holder.moreText.text = "+${dataList.size - 4}"
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.moreText.visibility=View.GONE

        // The position argument is read from the holder when the tap happens. The data argument is
        // the URL that was bound at this position.
        holder.image.setOnClickListener {
            imageClickListener?.invoke(
                holder.layoutPosition,
                dataList[position],
                holder.itemView
            )
        }
    }

    /**
     * The incoming list is copied into dataList, so later changes to the caller's list do not
     * reach the adapter until setData is called again.
     */
    fun setData(list: ArrayList<String>) {
        dataList.clear()
        dataList.addAll(list)

        notifyDataSetChanged()
    }

    // Comma-separated list of image paths
    fun setData(pathString: String) {
        // split keeps empty pieces, so "a," yields a trailing empty entry; trailing ones are dropped.
        val list = pathString.split(',').dropLastWhile { it.isEmpty() }

        // Clearing first makes each call replace the previous images instead of appending to them.
        dataList.clear()
        dataList.addAll(list)

        notifyDataSetChanged()
    }

    fun setOnImageClickListener(
        listener: (position: Int, data: String, view: View) -> Unit
    ) {
        this.imageClickListener = listener
    }

    /**
     * Looks up both child views once per inflated cell, so binding does not search the layout
     * again.
     */
    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
        var moreText: TextView = view.findViewById(R.id.more_text)
    }
}
