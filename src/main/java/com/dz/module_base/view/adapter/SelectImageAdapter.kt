/*
 * Backs a grid of picked image paths capped at num, where the string "-1" marks a trailing add
 * tile that is kept only while fewer than num paths are held. addImageData and del edit the
 * private list, rebind the adapter and report the path count, tile excluded, to the listener from
 * setChangeListence. convert shows the image with a delete button for a real path, and the add
 * icon for the tile or an empty string.
 */
package com.dz.module_base.view.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.R

class SelectImageAdapter(val num: Int) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_image) {
    private var dataList: MutableList<String> = mutableListOf()
    private var changeListence: ((Int) -> Unit)? = null
    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.image)
        if (item.isNotEmpty() && item != "-1") {
            holder.setVisible(R.id.iv_del, true)
            imageView.isClickable = true
            Glide.with(context).load(item)
                    .placeholder(R.mipmap.icon_select_image_add_image).centerCrop().into(imageView)
            holder.getView<ImageView>(R.id.iv_del).setOnClickListener {
                // layoutPosition is read when the click happens, so the index matches the list
                // after earlier removals.
                del(holder.layoutPosition)
            }
        } else {
            imageView.isClickable = true
            holder.setVisible(R.id.iv_del, false)
            Glide.with(context).load(R.mipmap.icon_select_image_add_image)
                    .centerCrop().into(imageView)
        }
    }

    private fun del(position: Int) {
        dataList.removeAt(position)
        // The tile is re-added at the end only if absent, so a full list gets its add tile back
        // after one removal.
        if (!dataList.contains("-1")) {
            dataList.add("-1")
        }
        notifyDataSetChanged()
        changeListence?.invoke(getRealSize())
    }

    fun getRealSize() = if (dataList.last() == "-1") {
        dataList.size - 1
    } else {
        dataList.size
    }


    /** Property form of [getRealSize]. */
    val realSize: Int
        @JvmName("realSizeValue") get() = getRealSize()

    /**
     * Worked case with num = 3: adding a and b gives [a, b, -1], real size 2; adding c removes the
     * tile first, giving [a, b, c] with no tile because 3 is not below 3.
     */
    fun addImageData(list: List<String>) {
        dataList.remove("-1")
        dataList.addAll(list)
        if (dataList.size < num) {
            dataList.add("-1")
        }
        data = dataList
        notifyDataSetChanged()
        changeListence?.invoke(getRealSize())
    }

    fun setChangeListence(listence: (Int) -> Unit) {
        changeListence = listence
    }

    fun getRealImageList() = ArrayList<String>().apply {
        addAll(dataList)
        remove("-1")
    }

    fun getDataStr(): String {
        var str = ""
        for (i in 0 until dataList.size) {
            val path = dataList[i]
            // The match ignores case, so [a.jpg, v.MP4, b.png, -1] gives "a.jpg,b.png".
            if (path.endsWith("mp4", true) || "-1" == path) {
                continue
            }
            if (str.isEmpty()) {
                str = path
            } else {
                str += "," + path
            }
        }
        return str
    }
}
