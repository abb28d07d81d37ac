/*
 * Shows a work order's process history as a vertical timeline in a RecyclerView, with one row per
 * WorkOrderProcess. setData replaces the adapter's own list and triggers a full rebind. For each
 * row, setItem fills in the connector lines, time, status text, description, status icon and a
 * thumbnail grid. Tapping a thumbnail goes through scanImage, which opens ImageScanActivity with
 * that row's full image URL and the tapped view's screen position.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrderProcess
import com.luck.picture.lib.ImageScanActivity

class WorkOrderProcessAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    /**
     * The adapter's own copy of the rows; setData fills it, and setItem and scanImage index into
     * it by adapter position.
     */
    private var dataList = arrayListOf<WorkOrderProcess>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_process, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Looks up each view once per inflated row, so recycled rows reuse these references instead of
     * searching the layout again.
     */
    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var topLine: View = view.findViewById(R.id.v_top_line)
        var bottomLine: View = view.findViewById(R.id.v_bottom_line)
        var tvTime: TextView = view.findViewById(R.id.tv_time)

        var ivTag: ImageView = view.findViewById(R.id.iv_tag)
        var tvProcess: TextView = view.findViewById(R.id.tv_process)
        var workOrderProcessDescribe: TextView = view.findViewById(R.id.tv_work_order_process_describe)
        var groupDetail: Group = view.findViewById(R.id.group_detail)
        var rcImageContainer: RecyclerView = view.findViewById(R.id.rc_image_container)
    }

    private fun setItem(holder: ItemViewHolder, position: Int) {
        // The first row hides its upper connector and the last row hides its lower one. A
        // single-row list hides both.
        if (position == 0) {
            holder.topLine.visibility = GONE
        } else {
            holder.topLine.visibility = VISIBLE
        }

        if (position == dataList.size - 1) {
            holder.bottomLine.visibility = GONE
        } else {
            holder.bottomLine.visibility = VISIBLE
        }
        // Splits createTime on spaces and puts the first two pieces on separate lines, so "A B" is
        // shown as "A\nB".
        holder.tvTime.text = dataList[position].createTime.split(" ").let { "${it[0]}\n${it[1]}" }

        // Shows the repair status name, or the pay status name when the repair name is null.
        holder.tvProcess.text = dataList[position].repairOrderStatusName ?: dataList[position].payOrderStatusName

        // A non-empty memo is followed by a blank line and then info. An empty or null memo is
        // left out, and a null info adds nothing.
        holder.workOrderProcessDescribe.text = (if (TextUtils.isEmpty(dataList[position].memo)) "" else "${dataList[position].memo}\n\n") + (dataList[position].info
                ?: "")
        // The detail group is hidden only when both fields are null; empty strings still leave it
        // visible.
        if (dataList[position].info == null && dataList[position].memo == null) {
            holder.groupDetail.visibility = GONE
        } else {
            holder.groupDetail.visibility = VISIBLE
        }
        // Falls back to the full image URL and writes it into the data item, so later binds of
        // this row skip the check.
        if (dataList[position].thumbImgUrl == null) {
            dataList[position].thumbImgUrl = dataList[position].imgUrl
        }
        // Clears any grid left over from the row this recycled holder showed before, so a row
        // without images shows none.
        holder.rcImageContainer.adapter = null
        dataList[position].thumbImgUrl?.let {
            // Every bind creates a new three-column grid and a new adapter for this row's
            // thumbnails.
            holder.rcImageContainer.layoutManager = GridLayoutManager(context, 3)
            val adapter = WorkOrderDetailImageAdapter(context)
            holder.rcImageContainer.adapter = adapter
            holder.rcImageContainer.isNestedScrollingEnabled = false
            adapter.setData(it)
            adapter.setOnImageClickListener { index, path, v ->
                scanImage(index, path, position, v)
            }

        }

        // Status icon by repair order status code; unknown codes leave the icon unchanged
        when (dataList[position].repairOrderStatus) {
            "1", "4" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_clock)
            }
            "2", "6" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_sheet)
            }
            "3", "5", "7" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_people)
            }
            "8" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_process_gou)
            }
            "9" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_cancel)
            }
            "10" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_back)
            }
            "11", "12" -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_sheet)
            }
            null -> {
                holder.ivTag.setImageResource(R.mipmap.icon_work_order_clock)
            }


        }


    }

    fun setData(list: List<WorkOrderProcess>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position is the thumbnail's index in the grid and itemPosition is the timeline row. The
     * row's imgUrl is sent rather than the url argument, along with the tapped view's on-screen x
     * and y.
     */
    private fun scanImage(position: Int, url: String, itemPosition: Int, v: View) {
        val location = IntArray(2)
        val intent = Intent(context, ImageScanActivity::class.java)
        v.getLocationOnScreen(location)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", dataList[itemPosition].imgUrl)
        intent.putExtra("location", location)
        context.startActivity(intent)
    }
}
