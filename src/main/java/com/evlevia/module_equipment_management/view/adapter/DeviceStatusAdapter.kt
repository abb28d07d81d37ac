/*
 * Shows a fixed list of four status labels as a single-choice selector. Clicking a row moves
 * selectedPosition, reports the 0-based index to the listener and redraws every row so that only
 * the selected row is highlighted. setSelectedPosition takes a 1-based position, and setIsActive
 * turns click handling on or off.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_equipment_management.R

class DeviceStatusAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemSelectedListener: ((Int) -> Unit)? = null

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private var dataList: ArrayList<String> = arrayListOf("运行", "备用", "检修", "停运")

    /**
     * 0-based index of the highlighted label; it starts on the first entry.
     */
    private var selectedPosition = 0;

    private var isActive = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_equipment_task_device_status, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size;
    }

    private fun setItem(holder: ItemViewHolder) {
        // The item layout's root view must itself be a TextView for this cast to work.
        val item = holder.itemView as TextView
        item.text = dataList[holder.layoutPosition]

        if (selectedPosition == holder.layoutPosition) {
            item.setBackgroundResource(R.drawable.corner_x5_blue_two)
            item.setTextColor(Color.parseColor("#ffffff"))
        } else {
            item.setBackgroundResource(R.drawable.border_x5_gray_one)
            item.setTextColor(Color.parseColor("#666666"))
        }

        // The listener is set or cleared on every bind, so a recycled row follows the current
        // isActive value.
        if (isActive) {
            holder.itemView.setOnClickListener {
                selectedPosition = holder.layoutPosition
                itemSelectedListener?.invoke(holder.layoutPosition)
                notifyDataSetChanged()
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }


    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        itemSelectedListener = listener
    }

    fun setSelectedPosition(position: Int) {
        // Converts a 1-based position to an index: 3 selects "检修" at index 2. Zero or negative
        // input leaves the selection unchanged, but the list is still redrawn.
        if(position > 0){
            selectedPosition = position - 1
        }
        notifyDataSetChanged()

    }

    fun setIsActive(isActive: Boolean?) {
        if (isActive != null) {
            this.isActive = isActive
        }
        notifyDataSetChanged()
    }


}
