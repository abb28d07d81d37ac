/*
 * Lists Warehouse entries by name with a checkbox and lets at most one be selected at a time.
 * Tapping a row updates the selection list and redraws all rows so the old checkbox clears. The
 * host can preselect an entry and read the choice back with getSelectedData.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse

class ProjectListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Public and mutable; setData clears and refills this same list rather than replacing it.
     */
    var warehouseList = arrayListOf<Warehouse>()

    /**
     * Holds zero or one entry; each path that adds to it clears it first.
     */
    private val selectedList = arrayListOf<Warehouse>()

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val checkbox: CheckBox = v.findViewById(R.id.checkbox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_storage_room_project, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    // Single selection: tapping the selected item clears it, tapping another selects only that one
    private fun setItem(holder: ItemViewHolder) {
        val warehouse = warehouseList[holder.layoutPosition]
        holder.tvName.text = warehouse.name
        // Matching uses Warehouse equality, so a preselected entry shows as checked only if it
        // equals a listed one.
        holder.checkbox.isChecked = selectedList.contains(warehouse)
        holder.itemView.setOnClickListener {
            if (selectedList.contains(warehouse)) {
                selectedList.clear()
            } else {
                selectedList.clear()
                selectedList.add(warehouse)
            }
            // A full refresh is used because the previously checked row may be anywhere in the
            // list.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = warehouseList.size

    fun setData(list: ArrayList<Warehouse>) {
        warehouseList.clear()
        warehouseList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Example: after tapping the same row twice the list is empty and this returns null.
     */
    fun getSelectedData(): Warehouse? {
        return if (selectedList.size > 0) {
            selectedList[0]
        } else {
            null
        }
    }

    /**
     * Does not notify the adapter, so rows show the new choice only when they are next bound.
     */
    fun setSelectedData(warehouse: Warehouse) {
        selectedList.clear()
        selectedList.add(warehouse)
    }
}
