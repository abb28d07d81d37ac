/*
 * Shows a fixed list of two importance labels as tappable chips and tracks at most one chosen
 * entry in selectedPosition, which callers can read but only this adapter can change. Each bind
 * styles the chip from that index: blue with white text when chosen, gray with dark text
 * otherwise. It also installs a click handler that updates the index and rebinds every row.
 * resetData returns the choice to -1.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_work_order.R

class ConditionImportanceAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val importanceTypes = arrayListOf("紧急", "普通")
    private val selectedPositions = arrayListOf<Int>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * -1 means nothing is chosen; any other value is a row index into importanceTypes, so 0 or 1
     * here.
     */
    var selectedPosition = -1
        private set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_work_order_importance_two, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
    override fun getItemCount(): Int {
        return importanceTypes.size
    }

    private fun setItem(holder: ItemViewHolder) {
        (holder.itemView as TextView).text = importanceTypes[holder.layoutPosition]
        if (selectedPosition == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            (holder.itemView as TextView).setTextColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            (holder.itemView as TextView).setTextColor(0xFF333333.toInt())
        }
        // Single choice: clicking the selected item again clears the selection
        holder.itemView.setOnClickListener {
            selectedPosition =
                if (selectedPosition == holder.layoutPosition) -1 else holder.layoutPosition
            // A full refresh is needed so the previously chosen chip also drops its blue style,
            // not only the tapped one.
            notifyDataSetChanged()
        }
    }

    fun resetData() {
        selectedPositions.clear()
        selectedPosition = -1
        notifyDataSetChanged()
    }
}
