/*
 * Offers a single choice between two fixed labels shown as button-styled rows. selectedPosition
 * marks the highlighted row. A click moves it, passes the new index to the listener, and rebinds
 * all rows so the old highlight clears.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R

class ServiceZoneAdapter(
    context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemSelectedListener:((Int) -> Unit) ? =null

    private var types = arrayListOf("是","否")

    /**
     * Starts at 0, so the first label is highlighted before any click. It is public, and a caller
     * that assigns it must call notifyDataSetChanged for the rows to redraw.
     */
    var selectedPosition = 0

    class ServiceZoneViewHolder(v:View) : RecyclerView.ViewHolder(v) {
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ServiceZoneViewHolder {
        return ServiceZoneViewHolder(inflater.inflate(R.layout.item_customer_service_selected_button, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return types.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        (holder.itemView as TextView).also {
            it.text = types[holder.layoutPosition]
           if (selectedPosition == holder.layoutPosition) {
               holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
               it.setTextColor(0xFFFFFFFF.toInt())
           } else {
               holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
               it.setTextColor(0xFF333333.toInt())
           }
            holder.itemView.setOnClickListener {
                // layoutPosition is read when the row is clicked, so the stored index matches the
                // row's current place. With two labels, the listener receives 0 or 1.
                selectedPosition = holder.layoutPosition
                itemSelectedListener?.invoke(selectedPosition)
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemSelectedListener(listener:(Int) -> Unit) {
        this.itemSelectedListener = listener
    }




}
