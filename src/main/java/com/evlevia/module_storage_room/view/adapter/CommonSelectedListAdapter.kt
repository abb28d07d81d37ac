/*
 * Shows a generic list whose row text and click handling come from callbacks that receive a row
 * position. The stored items of type E only set the row count. Each row's root view is cast to
 * TextView, so the inflated layout's root must be a TextView. setData and setDataEngine refresh
 * every row; setting the listener does not.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R

class CommonSelectedListAdapter<E>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val dataList = ArrayList<E>()
    private var selectedListener: ((Int) -> Unit)? = null
    /**
     * Maps a row position to its text. While it is null, bound rows get no new text and a recycled
     * view keeps its old text.
     */
    private var dataEngine: ((Int) -> String)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ServiceZoneViewHolder(inflater.inflate(R.layout.item_storage_room_selected_item, parent, false))

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        setItemViewHolder(holder as ServiceZoneViewHolder)

    override fun getItemCount(): Int = dataList.size

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // Throws ClassCastException if the item layout's root is not a TextView.
        val viewHolder = holder.itemView as TextView
        dataEngine?.run {
            viewHolder.text = invoke(holder.layoutPosition)
        }
        viewHolder.setOnClickListener {
            // The position is read when the row is clicked, not when it was bound. A tap does
            // nothing until a listener is set.
            selectedListener?.run { invoke(holder.layoutPosition) }
        }
    }

    fun setData(list: ArrayList<E>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedListener(listener: (Int) -> Unit) {
        selectedListener = listener
    }

    fun setDataEngine(engine: (Int) -> String) {
        dataEngine = engine
        // Refreshes the rows so that rows already on screen get text from the new engine.
        notifyDataSetChanged()
    }
}
