/*
 * Shows a list of ButtonType entries as text buttons, each labelled with its name. One registered
 * callback receives the tapped entry and the clicked view. setData swaps the contents and redraws
 * every row.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.ButtonType

class MoreButtonAdapter (context: Context, var dataList: ArrayList<ButtonType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var itemClickListener: ((ButtonType, View) -> Unit)? = null

    class ButtonViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var btn: TextView = v.findViewById(R.id.tv_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_storage_room_pop_button, parent, false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ButtonViewHolder)
    }

    private fun setItem(holder: ButtonViewHolder) {
        // Reads by layoutPosition, the holder's current slot in the laid-out list.
        holder.btn.text = dataList[holder.layoutPosition].name
        holder.itemView.setOnClickListener {
            // The index is read again at click time, so the entry passed is the one this holder
            // shows when tapped.
            itemClickListener?.invoke(dataList[holder.layoutPosition], it)
        }
    }

    override fun getItemCount() = dataList.size

    fun setItemClickListener(listener: ((ButtonType, View) -> Unit)) {
        itemClickListener = listener
    }

    fun setData(list: ArrayList<ButtonType>) {
        // Works in place on the constructor's list, so any outside reference to that list sees the
        // new entries.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
