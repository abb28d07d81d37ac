/*
 * Lists Staff names with a selected or unselected marker and lets the user toggle any number of
 * them into selectedStaffList. setData replaces the rows but leaves the selection untouched, so
 * staff chosen earlier stay selected if they appear again. Each tap updates the selection first,
 * then reports the tapped Staff to the listener from setOnItemClickListener, then redraws every
 * row. The caller reads the selected list itself through getSelectedStaff.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff

class CoordinationStaffSelectedAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val staffList = arrayListOf<Staff>()
    private val selectedStaffList = arrayListOf<Staff>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays null until setOnItemClickListener is called; taps still toggle the selection without
     * it.
     */
    private var itemClickListener: ((staff: Staff) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_staff_two, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var staff: TextView = view.findViewById(R.id.tv_staff)
        var selectedTag: ImageView = view.findViewById(R.id.iv_selected_tag)
    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    fun setData(list: List<Staff>) {
        staffList.clear()
        staffList.addAll(list)
        notifyDataSetChanged()
    }

    private fun setItem(holder: ItemViewHolder) {
        holder.staff.text = staffList[holder.layoutPosition].name
        // Membership uses Staff equality, so the marker depends on how Staff compares instances.
        if (selectedStaffList.contains(staffList[holder.layoutPosition])) {
            holder.selectedTag.setImageResource(R.mipmap.icon_work_order_location_selected)
        } else {
            holder.selectedTag.setImageResource(R.mipmap.icon_work_order_location_normal)
        }
        holder.itemView.setOnClickListener {
            if (selectedStaffList.contains(staffList[holder.layoutPosition]))
                selectedStaffList.remove(staffList[holder.layoutPosition])
            else
                selectedStaffList.add(staffList[holder.layoutPosition])
            // The listener runs after the toggle, so inside it getSelectedStaff already reflects
            // the new state.
            itemClickListener?.invoke(staffList[holder.layoutPosition])
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: (staff: Staff) -> Unit) {
        itemClickListener = listener
    }

    fun getSelectedStaff(): ArrayList<Staff> {
        return selectedStaffList
    }
}
