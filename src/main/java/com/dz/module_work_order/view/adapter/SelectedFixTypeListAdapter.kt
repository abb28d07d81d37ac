/*
 * Shows a list of fix types, each with a quantity counter that its plus and minus buttons change
 * in place on the stored items. Callers load rows with setData, read the same live list back with
 * getData, and register callbacks through setAdd and setMinus. Those callbacks run after each
 * change, so they can react to the new quantities. Pressing minus at a quantity of one removes the
 * row instead of lowering it.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType

class SelectedFixTypeListAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layoutInflater = LayoutInflater.from(context)
    private var dataList = ArrayList<FixType>()

    private var onItemClickListener: ((position: Int) -> Unit)? = null
    private var onMinusListener: (() -> Unit)? = null
    private var onAddListener: (() -> Unit)? = null
    private var onAddTypeListener: (() -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = layoutInflater.inflate(R.layout.item_module_work_order_selected_fix_type, parent, false)
        return FixTypeViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns FixTypeViewHolder.
        setItem(holder as FixTypeViewHolder)
    }

    private fun setItem(holder: FixTypeViewHolder) {
        holder.tvName.text = dataList[holder.layoutPosition].name
        // A quantity of 0 is written back as 1, not just displayed, so getData also reports 1 for
        // a freshly added type.
        if (dataList[holder.layoutPosition].quantity == 0) {
            dataList[holder.layoutPosition].quantity = 1
        }
        holder.tvNum.text = dataList[holder.layoutPosition].quantity.toString()
        // Both click handlers look up holder.layoutPosition when clicked, not when bound, so they
        // act on the row's current item after earlier removals shift positions.
        holder.add.setOnClickListener {
            dataList[holder.layoutPosition].quantity++
            holder.tvNum.text = dataList[holder.layoutPosition].quantity.toString()
            onAddListener?.invoke()
        }
        holder.minus.setOnClickListener {
            // Going below one removes the item from the list
            if (dataList[holder.layoutPosition].quantity <= 1) {
                // Zeroing before removal matters because the FixType object may still sit in the
                // list the caller passed to setData, and there it will read 0.
                dataList[holder.layoutPosition].quantity = 0
                dataList.removeAt(holder.layoutPosition)
                // The holder's layout position still names the removed index until the next layout
                // pass.
                notifyItemRemoved(holder.layoutPosition)
                onMinusListener?.invoke()
                return@setOnClickListener
            }
            // For example, a quantity of 3 becomes 2 and the row stays.
            dataList[holder.layoutPosition].quantity--
            holder.tvNum.text = dataList[holder.layoutPosition].quantity.toString()
            onMinusListener?.invoke()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class FixTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var tvNum: TextView = v.findViewById(R.id.tv_num)
        var add: TextView = v.findViewById(R.id.add)
        var minus: TextView = v.findViewById(R.id.minus)
    }

    fun setOnAddTypeListener(listener: (() -> Unit)) {
        this.onAddTypeListener = listener
    }

    /**
     * Only references are copied, so later changes to the caller's list do not reach the adapter,
     * but quantity changes to shared items do.
     */
    fun setData(list: ArrayList<FixType>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the internal list itself, so callers see every removal and quantity edit.
     */
    fun getData(): ArrayList<FixType> {
        return dataList
    }

    fun setAdd(listener: () -> Unit) {
        this.onAddListener = listener
    }

    fun setMinus(listener: () -> Unit) {
        this.onMinusListener = listener
    }
}
