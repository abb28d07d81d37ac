/*
 * Lists WorkOrder entries as selectable clients, one text line each, and reports the tapped entry
 * to a listener. setData replaces the whole list and redraws it. Each bind builds the label from
 * the entry at the holder's layoutPosition. The click handler looks up that position again at tap
 * time, so it uses the row's place when tapped rather than when bound.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.work_order.WorkOrder
import com.dz.module_work_order.R

class ClientSelectorAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onItemSelectedListener: ((WorkOrder) -> Unit)? = null
    private var clientList = ArrayList<WorkOrder>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_client, parent, false)
        return ClientViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ClientViewHolder)
    }

    private fun setItem(holder: ClientViewHolder) {
        // The label is the name followed by the phone in parentheses, for example name(123). When
        // clientPhone is null or empty, TextUtils.isEmpty is true and the label is overwritten
        // with the name alone.
        holder.tvUser.text =
            clientList[holder.layoutPosition].clientName + "(${clientList[holder.layoutPosition].clientPhone})"
        if (TextUtils.isEmpty(clientList[holder.layoutPosition].clientPhone))
            holder.tvUser.text = clientList[holder.layoutPosition].clientName
        holder.itemView.setOnClickListener { onItemSelectedListener?.invoke(clientList[holder.layoutPosition]) }
    }

    override fun getItemCount(): Int {
        return clientList.size
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemSelectedListener(listener: (WorkOrder) -> Unit) {
        this.onItemSelectedListener = listener
    }

    /**
     * Clears and refills the adapter's own list, so the passed list is copied rather than kept.
     */
    fun setData(list: List<WorkOrder>) {
        this.clientList.clear()
        clientList.addAll(list)
        notifyDataSetChanged()
    }

    class ClientViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvUser: TextView = v.findViewById(R.id.tv_user)
    }
}
