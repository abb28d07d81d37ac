/*
 * Shows OrderLevel entries as plain text rows, each with the entry's name, and passes a tapped
 * row's entry to one optional callback. setData replaces the whole backing list and redraws every
 * row. The click handler reads layoutPosition when the tap happens, so it gets the entry bound to
 * the row at that moment rather than one captured at bind time.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.OrderLevel

class PostponeReasonTypeAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the adapter's own copy of the entries and is filled only by setData, so later changes
     * to the caller's list do not reach the rows.
     */
    private val dataList = ArrayList<OrderLevel>()
    private val inflater = LayoutInflater.from(context)
    /**
     * Null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var itemClickListener: ((OrderLevel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            inflater.inflate(
                R.layout.item_module_work_order_staff,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setData(list: List<OrderLevel>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    private fun setItem(holder: ItemViewHolder) {
        holder.staff.text = dataList[holder.layoutPosition].name

        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(dataList[holder.layoutPosition])
        }
    }

    fun setOnItemClickListener(listener: (OrderLevel) -> Unit) {
        itemClickListener = listener
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var staff: TextView = view.findViewById(R.id.tv_staff)
    }
}
