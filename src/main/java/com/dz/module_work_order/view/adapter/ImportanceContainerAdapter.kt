/*
 * Shows order importance levels as buttons, with one highlighted, and reports each newly selected
 * position to a listener. Levels come from updateData. The highlight starts on position 1 and may
 * be set with setData. getOrderLevel and getOrderLevelName read the value and name of the
 * highlighted entry.
 */
package com.dz.module_work_order.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.OrderLevel

class ImportanceContainerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Starts at 1, so the second entry is highlighted before the user picks one.
     */
    private var selectedPosition: Int = 1
    private var onItemSelectedListener: ((Int)->Unit)? =null
    private var orderLevelList = ArrayList<OrderLevel>()


    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The root of the item layout must be a Button, or this cast fails.
        val view: Button = inflater.inflate(R.layout.item_module_work_order_importance, parent, false) as Button
        return ImportanceItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setImportanceItem(holder as ImportanceItemViewHolder, position)
    }


    override fun getItemCount(): Int {
        return orderLevelList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setImportanceItem(importanceItemViewHolder: ImportanceItemViewHolder, position:Int) {
        importanceItemViewHolder.view.text = orderLevelList[position].name
        if (selectedPosition == position) {
            importanceItemViewHolder.view.setTextColor(Color.WHITE)
            importanceItemViewHolder.view.setBackgroundResource(R.drawable.corner_x50_blue_one)
        } else {
            importanceItemViewHolder.view.setTextColor(0xFF666666.toInt())
            importanceItemViewHolder.view.setBackgroundResource(R.drawable.border_x50_gray_one)
        }

        importanceItemViewHolder.view.setOnClickListener {
            // Tapping the button that is already highlighted does nothing, so the listener fires
            // only on an actual change.
            if (selectedPosition != position) {
                selectedPosition = position
                notifyDataSetChanged()
                onItemSelectedListener?.invoke(selectedPosition)
            }
        }
    }

    /**
     * Moves the highlight without calling the listener.
     */
    fun setData( position: Int) {
        selectedPosition = position
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(list: List<OrderLevel>){
        orderLevelList.clear()
        orderLevelList.addAll(list)
        notifyDataSetChanged()
    }

    fun getOrderLevel(): String {
        // When the list is empty or shorter than the stored position, this returns a fixed value
        // instead of indexing. For example, this happens if it is called before updateData runs
        // while selectedPosition is still 1.
        return if (selectedPosition<orderLevelList.size) {
            orderLevelList[selectedPosition].value
        } else {
            "2"
        }
    }

    fun getOrderLevelName(): String {
        // Uses the same bound check as getOrderLevel, with a fixed name as the fallback.
        return if (selectedPosition<orderLevelList.size) {
            orderLevelList[selectedPosition].name
        } else {
            "紧急"
        }
    }
    class ImportanceItemViewHolder(val view: Button) : RecyclerView.ViewHolder(view) {

    }

    fun setOnItemSelectedListener(listener: ((Int)->Unit)){
        this.onItemSelectedListener=listener
    }
}
