/*
 * Shows an order's process records as a vertical timeline, one row per ClearOrderRecords. Each row
 * holds a nested three-column grid of thumbnails, driven by OrderProcessImageAdapter. setData
 * replaces the whole list and redraws every row, and onBindViewHolder then fills each row from the
 * record at the holder's layout position. An image tap goes from the nested adapter through a
 * lambda set in setItem, which adds the record's imgUrl, up to the listener from
 * setOnImageClickListener. A listener set after rows are bound still receives taps, because the
 * lambda reads imageClickListener only when a tap happens.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.ClearOrderRecords

class OrderProcessAdapter(var context:Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once from the constructor context and reused for every row.
     */
    private var inflater = LayoutInflater.from(context)

    /**
     * Only setData changes this list; it copies the caller's items in rather than keeping the
     * caller's list.
     */
    private val records = ArrayList<ClearOrderRecords>()

    /**
     * Receives the tapped thumbnail's grid position, its path, the record's unsplit imgUrl string
     * and the tapped view; while null, taps do nothing.
     */
    private var imageClickListener: ((Int, String, String, View) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderProcessViewHolder(inflater.inflate(R.layout.item_module_xiao_xing_order_process,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns OrderProcessViewHolder.
        setItem(holder as OrderProcessViewHolder)
    }

    /**
     * Reads every field through holder.layoutPosition instead of a position argument, and sets
     * topLine and llServiceStar visibility in both branches because holders are reused for other
     * records.
     */
    private fun setItem(holder: OrderProcessViewHolder) {
        // Only the first row hides topLine; every later row shows it.
        if (holder.layoutPosition == 0) {
            holder.topLine.visibility = View.GONE
        } else {
            holder.topLine.visibility = View.VISIBLE
        }

        holder.tvTime.text = records[holder.layoutPosition].createTime

        holder.tvProcess.text = records[holder.layoutPosition].memo

        holder.workOrderProcessDescribe.text = records[holder.layoutPosition].info

        // Each bind gives the nested grid a new three-column manager and a new image adapter, so a
        // reused row starts with no tiles from its previous record.
        holder.imageContainer.layoutManager = GridLayoutManager(context, 3)
        val adapter = OrderProcessImageAdapter(context)
        holder.imageContainer.adapter = adapter
        // The record is looked up again when a thumbnail is tapped, using the row's layout
        // position at that moment.
        adapter.setOnImageClickListener { position, path,view ->
            imageClickListener?.invoke(position, path,records[holder.layoutPosition].imgUrl,view)
        }
        // For example, "a.jpg,b.jpg,c.jpg,d.jpg" fills one full row of three and puts one tile on
        // a second row.
        adapter.setData(records[holder.layoutPosition].thumbImgUrl)

        // Without a review the rating block is hidden; with one, the three counts are printed as
        // they are, followed by the star unit.
        if (records[holder.layoutPosition].review == null) {
            holder.llServiceStar.visibility = View.GONE
        } else {
            holder.llServiceStar.visibility = View.VISIBLE
            val reviewInfo = records[holder.layoutPosition].review
            holder.serviceEfficiency.text = "服务效率：${reviewInfo?.serviceEfficiency}星"
            holder.serviceQuality.text = "服务质量：${reviewInfo?.serviceQuality}星"
            holder.serviceAttitude.text = "服务态度：${reviewInfo?.serviceAttitude}星"
            // Only overallRating == 1 picks the dissatisfied label and its color; any other value,
            // null included, shows the satisfied label. The color is set inside each branch before
            // that branch returns the text.
            holder.serviceResult.text = if (reviewInfo?.overallRating == 1) {
                holder.serviceResult.setTextColor(0xFFFF7070.toInt())
                "评价结果:  不满意"
            } else {
                holder.serviceResult.setTextColor(0xFF63A103.toInt())
                "评价结果:  满意"
            }
        }

        // "1" and "2" share one icon, and "3" to "5" share another; a value not listed here makes
        // no call on ivTag.
        when (records[holder.layoutPosition].cleanOrderStatus) {
            "1" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_clock)
            "2" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_clock)
            "3" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_people)
            "4" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_people)
            "5" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_people)
            "7" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_process_gou)
            "8" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_cancel)
            "9" -> holder.ivTag.setImageResource(R.mipmap.icon_xiao_xing_back)
        }

    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Copies the list and redraws all rows, so an empty list clears the timeline.
     */
    fun setData(list: List<ClearOrderRecords>){
        records.clear()
        records.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnImageClickListener(listener: (position: Int, path: String,originPath:String, view: View) -> Unit) {
        imageClickListener = listener
    }

    /**
     * Looks up each child view once, when the holder is created; these IDs must exist in the
     * layout inflated in onCreateViewHolder.
     */
    private class OrderProcessViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var topLine = v.findViewById<View>(R.id.v_top_line)
        var bottomLine = v.findViewById<View>(R.id.v_bottom_line)
        var tvTime = v.findViewById<TextView>(R.id.tv_time)
        var ivTag = v.findViewById<ImageView>(R.id.iv_tag)
        var workOrderProcessDescribe = v.findViewById<TextView>(R.id.tv_work_order_process_describe)
        var groupDetail = v.findViewById<Group>(R.id.group_detail)
        var tvProcess = v.findViewById<TextView>(R.id.tv_process)
        var imageContainer = v.findViewById<RecyclerView>(R.id.image_container)
        var serviceEfficiency = v.findViewById<TextView>(R.id.service_efficiency)
        var serviceQuality = v.findViewById<TextView>(R.id.service_quality)
        var serviceAttitude = v.findViewById<TextView>(R.id.service_attitude)
        var llServiceStar = v.findViewById<LinearLayout>(R.id.ll_service_star)
        var serviceResult = v.findViewById<TextView>(R.id.service_result)
    }
}
