/*
 * Shows a fixed list of three user type labels as chips that allow several to be chosen at once,
 * storing the chosen row indices in selectedPositions. Each bind styles a chip blue or gray
 * depending on whether its index is in that list. Each tap adds or removes the index and redraws
 * all rows. Callers read the indices through getSelectedPosition and clear them with resetData.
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

class ConditionUserTypeAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val userTypes = arrayListOf("内部", "外协", "第三方")
    private val selectedPositions = arrayListOf<Int>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_work_order_user_type, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
    override fun getItemCount(): Int {
        return userTypes.size
    }

    private fun setItem(holder: ItemViewHolder) {
        (holder.itemView as TextView).text = userTypes[holder.layoutPosition]
        if (selectedPositions.contains(holder.layoutPosition)) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            (holder.itemView as TextView).setTextColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            (holder.itemView as TextView).setTextColor(0xFF333333.toInt())
        }
        holder.itemView.setOnClickListener {
            if (selectedPositions.contains(holder.layoutPosition))
                selectedPositions.remove(holder.layoutPosition)
            else
                selectedPositions.add(holder.layoutPosition)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the list itself, not a copy, so a later tap or resetData changes what the caller
     * holds. Order follows tap order: tapping row 2 and then row 0 gives [2, 0].
     */
    fun getSelectedPosition(): ArrayList<Int> {
        return selectedPositions
    }

    fun resetData() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }
}
