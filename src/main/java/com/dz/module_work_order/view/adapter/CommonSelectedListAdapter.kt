/*
 * Shows tappable text rows whose labels come from a function of row position supplied by the
 * caller, not from the stored elements. setData only fixes how many rows there are. setDataEngine
 * supplies the position-to-text function and redraws every row. A tap reports the row's current
 * layoutPosition to the listener, leaving the caller to map it back to its own data.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R

/**
 * 用于显示已选区域
 * 已选楼宇
 */
class CommonSelectedListAdapter<E>(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val dataList = arrayListOf<E>()
    /**
     * Maps a row position to its label; while null, bound rows keep whatever text their view
     * already had.
     */
    private var dataEngine: ((Int) -> String)? = null
    private var selectedListener: ((Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_work_order_selected_item, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // The root of the inflated layout must itself be a TextView, or this cast throws.
        val view = holder.itemView as TextView
        dataEngine?.let { view.text = it(holder.layoutPosition) }
        view.setOnClickListener {
            selectedListener?.invoke((holder.layoutPosition))
        }
    }

    /**
     * Items are copied into the adapter's own list; only their count affects what is shown.
     */
    fun setData(list: ArrayList<E>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedListener(listener: (Int) -> Unit) {
        selectedListener = listener
    }

    /**
     * Redraws all rows because every label depends on this function.
     */
    fun setDataEngine(engine: (Int) -> String) {
        this.dataEngine = engine
        notifyDataSetChanged()
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
