/*
 * Shows staff names in a list and forwards the tapped Staff to an optional lambda. setData copies
 * the given elements into the adapter's own list and redraws all rows. Later changes to the
 * caller's list are not seen until setData is called again.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff

class StaffSelectedAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val staffList = arrayListOf<Staff>()
    private var itemClickListener: ((Staff) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_equipment_staff, null)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    fun setData(list: List<Staff>) {
        staffList.clear()
        staffList.addAll(list)
        notifyDataSetChanged()
    }

    private fun setItem(holder: ItemViewHolder) {
        // Both the name and the click use layoutPosition rather than a bind parameter. The click
        // re-reads it when tapped, so the callback gets the Staff at the row's current place. With
        // no listener set, the tap is ignored.
        holder.staff.text = staffList[holder.layoutPosition].name
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(staffList[holder.layoutPosition])
        }
    }

    fun setOnItemClickListener(listener: (Staff) -> Unit) {
        itemClickListener = listener
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var staff: TextView = view.findViewById(R.id.tv_staff)
    }
}
