/*
 * Shows day strings, each as a single TextView row, and passes the tapped string to a listener.
 * setData replaces the whole list and redraws every row. The click handler reads the holder's
 * position at tap time, so it reports the correct day even after rows have shifted.
 */
package com.dz.module_release_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_release_management.R

/**
 * description: 日期list
 */
class DayListAdapter(context: Context):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dayList: ArrayList<String> = ArrayList()
    /**
     * Null until setOnDaySelectedListener is called; taps before then do nothing.
     */
    private var daySelectedListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ServiceZoneViewHolder(
            inflater.inflate(
                R.layout.item_release_day,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return dayList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        holder.itemView.apply {
            (this as TextView).apply {
                text = dayList[holder.layoutPosition]
                setOnClickListener {
                    daySelectedListener?.invoke(dayList[holder.layoutPosition])
                }
            }
        }
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun setData(dataList: ArrayList<String>) {
        dayList.clear()
        dayList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnDaySelectedListener(listener: ((String) -> Unit)) {
        daySelectedListener = listener
    }
}
