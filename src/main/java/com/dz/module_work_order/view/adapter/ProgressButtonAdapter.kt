/*
 * Renders ProgressButton entries as one text button per row and forwards each tap, with the entry
 * and the tapped view, to one optional callback. setData copies the given list and redraws all
 * rows. The click handler looks up the entry by layoutPosition when it fires, so it always matches
 * the row's current binding.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.setOnSingleClickListener
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton

class ProgressButtonAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val dataList = ArrayList<ProgressButton>()
    /**
     * Receives the tapped entry and its view; while it is null, taps are ignored.
     */
    private var itemClickListener: ((ProgressButton, View) -> Unit)? = null


    class ButtonViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ButtonViewHolder(
            inflater.inflate(
                R.layout.item_module_work_order_bottom_button,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ButtonViewHolder)
    }

    private fun setItem(holder: ButtonViewHolder) {
        // The button layout's root must be a TextView, or this cast throws a ClassCastException on
        // every bind.
        val view = holder.itemView as TextView
        view.text = dataList[holder.layoutPosition].name
        view.setOnSingleClickListener {
            itemClickListener?.invoke(dataList[holder.layoutPosition], it)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setItemClickListener(listener: (ProgressButton, View) -> Unit) {
        this.itemClickListener = listener
    }

    /**
     * Copies the elements, so the caller may reuse or change its ArrayList afterwards.
     */
    fun setData(list: ArrayList<ProgressButton>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
