/*
 * Shows Location rows with a checkbox and keeps a public list of the chosen ones. Each bind
 * derives the checkbox from whether selectedBuildingList contains the row's Location, so matching
 * relies on Location equality. With type 1, a row tap toggles membership and redraws just that
 * row. With any other type, no tap handler is set at bind, and the selection changes only through
 * setData, reSetData or direct edits of the public list.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Location

/**
 * 楼宇适配器
 */

class ConditionBuildingAdapter(
    context: Context,
    var maxSize: Int? = null,
    var type: Int = 1
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val buildingList = arrayListOf<Location>()
    /**
     * Public and mutable, so callers can read or edit the selection directly. It survives both
     * refreshing setData calls and clearData.
     */
    val selectedBuildingList = arrayListOf<Location>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_building_selected, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return buildingList.size
    }

    private fun setItem(holder: ItemViewHolder) {
        holder.buildingName.text = buildingList[holder.layoutPosition].name
        // Set on every bind because holders are reused across rows.
        holder.checkBox.isChecked = selectedBuildingList.contains(buildingList[holder.layoutPosition])
        if (type == 1)
            holder.itemView.setOnClickListener {
                // Toggles the selection: tapping a checked row removes its Location, and tapping
                // again adds it back. Only this row is then redrawn.
                if (selectedBuildingList.contains(buildingList[holder.layoutPosition]))
                    selectedBuildingList.remove(buildingList[holder.layoutPosition])
                else
                    selectedBuildingList.add(buildingList[holder.layoutPosition])
                notifyItemChanged(holder.layoutPosition)
            }
    }

    /**
     * With isRefresh false the rows are appended, as for paging. selectedBuildings are added to
     * the existing selection, not replacing it. A Location already selected is not added again.
     */
    fun setData(dataList: List<Location>, isRefresh: Boolean = true,selectedBuildings: List<Location>? = null) {
        if (isRefresh) buildingList.clear()           //如果是刷新状态,则清除已传进来的数据
        buildingList.addAll(dataList)
        if(selectedBuildings != null)
            selectedBuildings.forEach { if (!selectedBuildingList.contains(it)) selectedBuildingList.add(it) }
        notifyDataSetChanged()
    }

    /**
     * Clears only the selection; the rows stay.
     */
    fun reSetData() {
        selectedBuildingList.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears the rows but keeps the selection, so chosen Locations appear checked again if they
     * are reloaded.
     */
    fun clearData() {
        buildingList.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call to show.
     */
    fun getData() = buildingList

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var buildingName: TextView = v.findViewById(R.id.tv_building_name)
        var checkBox: CheckBox = v.findViewById(R.id.checkbox)
    }
}
