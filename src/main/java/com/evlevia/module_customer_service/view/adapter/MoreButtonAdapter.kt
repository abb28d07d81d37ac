/*
 * Lists ButtonType items as text buttons labelled by name. A tap is reported as the item plus the
 * tapped view to a single listener.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ButtonType

/**
 * dataList is the caller's own list object, not a copy, so setData writes into that same list.
 */
class MoreButtonAdapter(context: Context, var dataList: ArrayList<ButtonType>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemClickListener: ((ButtonType, View) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_customer_service_pop_button, parent, false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ButtonViewHolder)
    }

    private fun setItem(holder: ButtonViewHolder) {
        holder.btn.text = dataList[holder.layoutPosition].name
        holder.itemView.setOnClickListener {
            // The item is read at the position at click time, not the position at bind time.
            itemClickListener?.invoke(dataList[holder.layoutPosition],it)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ButtonViewHolder(v: View) : RecyclerView.ViewHolder(v){
        var btn: TextView = v.findViewById(R.id.tv_btn)
    }

    fun setItemClickListener(listener: (ButtonType,View) -> Unit) {
        this.itemClickListener = listener
    }

    fun setData(list: ArrayList<ButtonType>) {
        // The contents are replaced in place instead of swapping the list, so the shared reference
        // stays the same.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }


}
