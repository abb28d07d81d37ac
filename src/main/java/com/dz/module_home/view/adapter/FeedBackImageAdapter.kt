/*
 * Shows up to three chosen feedback images, loaded by Glide, plus a trailing add-image tile while
 * fewer than three are chosen. getItemCount and setItemContent share one rule: with n images and n
 * under 3, there are n+1 rows and the row at position n is the add tile. dataList is public and
 * nothing here calls notify, so callers change it and refresh the adapter themselves.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zh.module_home.R

/**
 * 用户反馈提交图片
 */
class FeedBackImageAdapter constructor(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater = LayoutInflater.from(context)

    /**
     * Image sources that are passed straight to Glide's load.
     */
    var dataList: ArrayList<String> = ArrayList()

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image = view.findViewById<ImageView>(R.id.image)
        var iv_del = view.findViewById<ImageView>(R.id.iv_del)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_home_feedback_image,
            parent,
            false
        )
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemContent(holder as FeedBackImageAdapter.ImageViewHolder, position)
    }

    private fun setItemContent(
        holder: ImageViewHolder,
        position: Int
    ) {
        // Example: with two images, positions 0 and 1 show them with delete icons and position 2
        // shows the add icon. With three images, all three rows are images and there is no add
        // tile.
        if (dataList.size < 3 && position == dataList.size) {
            Glide.with(context).load(R.mipmap.icon_add_image).centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.GONE
        } else {
            Glide.with(context).load(dataList[position]).centerCrop()
                .into(holder.image)
            holder.iv_del.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // This limit of three must match the check in setItemContent. If they differ, the add row
        // would index past the end of dataList.
        if (dataList.size < 3) {
            return dataList.size + 1
        } else {
            return dataList.size
        }
    }
}
