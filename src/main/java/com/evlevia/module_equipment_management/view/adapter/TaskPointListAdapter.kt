/*
 * Shows a numbered list of Space points, each with a breadcrumb address and tag views driven by
 * the item's plan and finish flags. setData replaces or extends the backing list and redraws
 * everything. Each row is then bound from that list by the holder's layout position. A row click
 * goes through OnActionListener, which passes a fixed type of 0 and the row's Space to the
 * callback set by setItemActionListener, if there is one.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.equipment.Space
import com.evlevia.module_equipment_management.R

class TaskPointListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    //数据集合
    private var dataList = ArrayList<Space>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_task_address, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ItemViewHolder
        setItem(holder)
    }

    private fun setItem(holder: ItemViewHolder) {
        val item = dataList[holder.layoutPosition]
        // Numbering is one-based from the layout position, so the third row shows "3、".
        holder.tvNum.text = (holder.layoutPosition + 1).toString() + "、"
        setAddressName(holder, item)
        holder.tvCheckTag.visibility = if (item.patrolPlan == 1) View.VISIBLE else View.GONE
        holder.tvMeterReadingTag.visibility = if (item.meterReadPlan == 1) View.VISIBLE else View.GONE
        // When its flag is off, the maintain tag becomes INVISIBLE rather than GONE, so it keeps
        // its space. The check below removes it entirely only when all three plan flags are 0.
        holder.tvMaintainTag.visibility = if (item.maintainPlan == 1) View.VISIBLE else View.INVISIBLE
        holder.finishTag.visibility = if (item.finishFlag == 1) View.VISIBLE else View.GONE
        if (item.patrolPlan == 0 && item.meterReadPlan == 0 && item.maintainPlan == 0) {
            holder.tvMaintainTag.visibility = View.GONE
        }
        // A new listener is attached on every bind, so a recycled row reports the Space it
        // currently shows.
        holder.itemView.setOnClickListener(OnActionListener(0, item))

    }

    //按钮点击事件
    private var itemActionListener: ((Int, Space) -> Unit)? = null

    inner class OnActionListener(var type: Int, var item: Space) : View.OnClickListener {

        override fun onClick(v: View?) {
            itemActionListener?.let {
                it(type, item)
            }
        }
    }

    private fun setAddressName(holder: ItemViewHolder, item: Space) {
        // Joins the non-empty parts with '>' in building, floor, space order and skips null or
        // empty ones. For example, building A, an empty floor and room 3 give "A>room 3".
        val list = arrayListOf(item.buildName, item.buildFloorName, item.buildSpaceName)
        var str = ""
        for (item in list) {
            if (!TextUtils.isEmpty(item)) {
                if (TextUtils.isEmpty(str)) {
                    str = item
                } else {
                    str += ">$item"
                }
            }
        }
        holder.tvAddress.text = str
    }


    /**
     * 设置数据源
     * isRefresh 是否刷新 true刷新(相当于重新设置数据源) false分页加载,在数据源中添加数据
     */
    fun setData(dataList: List<Space>, isRefresh: Boolean = true) {
        // With isRefresh false, new items are appended for paged loading. In both cases the whole
        // list is redrawn.
        if (isRefresh) {
            this.dataList.clear()
        }
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setItemActionListener(listener: (Int, Space) -> Unit) {
        this.itemActionListener = listener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvNum: TextView = v.findViewById(R.id.tv_num)
        var tvAddress: TextView = v.findViewById(R.id.tv_address)
        var tvCheckTag: TextView = v.findViewById(R.id.tv_check_tag)
        var tvMeterReadingTag: TextView = v.findViewById(R.id.tv_meter_reading_tag)
        var tvMaintainTag: TextView = v.findViewById(R.id.tv_maintain_tag)
        var finishTag: ImageView = v.findViewById(R.id.finish_tag)
    }
}
