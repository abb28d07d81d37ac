/*
 * Shows staff names in a list and hands the tapped Staff to an optional callback. setData replaces
 * the contents and redraws every row; binding sets the name and registers a click handler for that
 * row.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff

class StaffSelectedAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater:LayoutInflater
    private var staffList = ArrayList<Staff>()
    private var itemClickListener:((Staff)->Unit)? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_staff, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ItemViewHolder
        setItem(viewHolder)
    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    fun setData(list:List<Staff>) {
        staffList.clear()
        staffList.addAll(list)
        notifyDataSetChanged()
    }

    private fun setItem(holder: ItemViewHolder) {
        // Reads the row by the holder's layoutPosition instead of the position argument.
        val staff = staffList[holder.layoutPosition]
        holder.staff.text = staff.name
        holder.itemView.setOnClickListener {
            // The position is looked up again at click time, so the callback receives the entry
            // currently at that row; no callback runs until setOnItemClickListener has been
            // called.
            itemClickListener?.invoke(staffList[holder.layoutPosition])
        }
    }

    fun setOnItemClickListener(listener:(Staff)->Unit) {
        itemClickListener = listener
    }

    class ItemViewHolder(view: View):RecyclerView.ViewHolder(view){
        var staff: TextView = view.findViewById(R.id.tv_staff)
    }
}
