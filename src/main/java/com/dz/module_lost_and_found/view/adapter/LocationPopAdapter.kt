/*
 * RecyclerView adapter that lists the addresses of the given Location entries as a single-choice
 * list. selectedPosition starts at -1, so no row shows the selected tag at first. Clicking a row
 * stores its position, rebinds every row with notifyDataSetChanged so only that row shows the tag,
 * then passes the position to the listener set through setOnItemSelectedListener.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.Location

class LocationPopAdapter(context: Context, var dataList: ArrayList<Location>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index of the row showing the tag; -1 means none, and it stays so until the first click.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_lost_and_found_location, parent, false)
        return OrderTypeItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setViewHolder(holder as OrderTypeItemViewHolder, position)
    }

    override fun getItemCount(): Int = dataList.size

    private class OrderTypeItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = view.findViewById(R.id.tv_name)
        var selectedTag: ImageView = view.findViewById(R.id.tv_selected_tag)
    }

    private fun setViewHolder(holder: OrderTypeItemViewHolder, position: Int) {
        holder.tvName.text = dataList[position].address
        if (selectedPosition == position) {
            holder.selectedTag.visibility = View.VISIBLE
        } else {
            holder.selectedTag.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // Clicking the row that is already selected does nothing, so the listener fires only
            // when the choice changes.
            if (selectedPosition != position) {
                selectedPosition = position
                notifyDataSetChanged()
                listener?.invoke(position)
            }
        }
    }

    /**
     * Null until a listener is set; clicks still change the selection without one.
     */
    private var listener: ((Int) -> Unit)? = null
    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

}
