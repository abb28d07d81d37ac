/*
 * Shows a row of selectable text buttons, one per string, with a single selection highlighted in
 * blue. Tapping a button stores its position, reports it to the listener and redraws every item,
 * so the previous selection returns to the gray style. The selection starts at 0 and is not reset
 * by setData.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_customer_service.R

class CustomerScoreAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater
    private val dataList = arrayListOf<String>()
    /**
     * Index of the highlighted item; because it starts at 0, the first item appears selected
     * before any tap.
     */
    private var selectedPosition: Int = 0
    private var itemSelectedListener: ((position: Int) -> Unit)? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_customer_service_selected_button, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // The inflated layout root must itself be a TextView, since the holder looks up no child
        // views.
        val tv = holder.itemView as TextView
        tv.text = dataList[holder.layoutPosition]
        if(selectedPosition == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            tv.setTextColor(0xFFFFFFFF.toInt())
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            tv.setTextColor(0xFF333333.toInt())
        }
        // The click listener is set on each bind and reads layoutPosition at tap time;
        // notifyDataSetChanged then rebinds all items so only one keeps the blue background.
        holder.itemView.setOnClickListener {
            selectedPosition = holder.layoutPosition
            itemSelectedListener?.invoke(selectedPosition)
            notifyDataSetChanged()
        }
    }

    fun setOnItemSelectedListener(listener: (position: Int) -> Unit) {
        itemSelectedListener = listener
    }

    fun getSelectedPosition(): Int = selectedPosition

    /**
     * Does not reset selectedPosition, so after a shorter list the stored index can point past the
     * end and getSelectedPosition still returns it.
     */
    fun setData(list: ArrayList<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
