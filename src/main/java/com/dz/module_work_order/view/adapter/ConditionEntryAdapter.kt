/*
 * Shows two fixed repair-type labels as toggle chips and records which ones are chosen. The
 * selection is kept as row positions, not labels. Each tap adds or removes the tapped position and
 * redraws every row. setItem paints chosen rows blue with white text and the rest gray with dark
 * text. resetData clears the choice, and getSelectedPosition exposes the live position list.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R

/**
 * 用户类型适配器
 */
class ConditionEntryAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Fixed at two entries, so the selected positions can only be 0 or 1.
     */
    private val userTypes = arrayListOf("宿舍报修", "公共报修")
    /**
     * No duplicates arise, since a tap either removes a present position or adds a missing one.
     * Both rows may be chosen at once.
     */
    private val selectedPositions = arrayListOf<Int>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_user_type, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return userTypes.size
    }

    private fun setItem(holder: ItemViewHolder) {
        (holder.itemView as TextView).text = userTypes[holder.layoutPosition]
        // Both branches set background and text colour because holders are reused.
        if (selectedPositions.contains(holder.layoutPosition)) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            (holder.itemView as TextView).setTextColor(0xffffffff.toInt())
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            (holder.itemView as TextView).setTextColor(0xff333333.toInt())

        }
        holder.itemView.setOnClickListener {
            if (selectedPositions.contains(holder.layoutPosition)) {
                selectedPositions.remove(holder.layoutPosition)
            } else selectedPositions.add(holder.layoutPosition)

            // Redraws the whole list even though only one row changed.
            notifyDataSetChanged()
        }
    }

    fun resetData() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live list in tap order; for example, tapping row 1 and then row 0 gives [1, 0].
     */
    fun getSelectedPosition() = selectedPositions

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
