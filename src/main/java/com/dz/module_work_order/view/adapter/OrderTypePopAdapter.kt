/*
 * Lists FixType entries with a tag image marking at most one selected row, and tells a callback
 * which position was picked. The selection lives only in selectedPosition: a click on a different
 * row updates it, redraws all rows so the old tag hides and the new one shows, then calls the
 * listener.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType

class OrderTypePopAdapter(context: Context, var fixTypeList: ArrayList<FixType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var listener:((pos: Int)->Unit)? = null

    /**
     * -1 matches no position, so no row shows the tag until the first click.
     */
    private var selectedPosition = -1


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_type, parent, false)
        return OrderTypeItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        setViewHolder(holder as OrderTypeItemViewHolder, position)
    }

    override fun getItemCount(): Int = fixTypeList.size

    private fun setViewHolder(holder: OrderTypeItemViewHolder, position: Int) {
        holder.fixType.text = fixTypeList[position].name

        if (selectedPosition == position) holder.selectedTag.visibility = View.VISIBLE
        else holder.selectedTag.visibility = View.GONE

        // The position captured at bind time is compared and reported; a click on the row already
        // selected changes nothing and does not call the listener.
        holder.itemView.setOnClickListener { view ->
            if (selectedPosition != position){
                selectedPosition = position
                // The redraw is requested before the listener runs, so the callback sees the new
                // selection already stored.
                notifyDataSetChanged()
                if (listener!= null) listener!!.invoke(position)
            }
        }

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemSelectedListener(listener: (pos: Int) -> Unit) {
        this.listener = listener
    }

    private class OrderTypeItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var selectedTag: ImageView = view.findViewById(R.id.tv_selected_tag)
        var fixType: TextView = view.findViewById(R.id.tv_fix_type)
    }
}
