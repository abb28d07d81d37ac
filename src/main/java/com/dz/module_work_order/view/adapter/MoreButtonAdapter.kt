/*
 * Renders a list of ProgressButton items as text buttons and hands the clicked item and its view
 * to one registered callback. The list given to the constructor is kept as dataList itself, so
 * setData clears and refills that same list object before redrawing every row.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton

class MoreButtonAdapter(
    context: Context,
    var dataList: ArrayList<ProgressButton>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Gets the clicked item together with the clicked view; while it is unset, clicks are ignored.
     */
    private var itemClickListener: ((btn: ProgressButton, view: View) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_pop_button, parent, false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        setItem(holder as ButtonViewHolder)
    }

    private fun setItem(holder: ButtonViewHolder) {
        holder.btn.text = dataList[holder.layoutPosition].name
        // The item is looked up by layoutPosition when the click happens, not when the row is
        // bound, so it matches the row the view currently shows.
        holder.itemView.setOnClickListener { view: View ->
            if (itemClickListener != null) itemClickListener!!.invoke(dataList[holder.layoutPosition] , view)
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun setItemClickListener(listener: (btn: ProgressButton, view: View) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Because dataList is the constructor's list object, clearing it here also empties any outside
     * reference to that list before the new entries are copied in.
     */
    fun setData(list: ArrayList<ProgressButton>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class ButtonViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var btn: TextView = v.findViewById(R.id.tv_btn)
    }
}
