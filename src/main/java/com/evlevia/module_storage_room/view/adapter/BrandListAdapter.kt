/*
 * Shows one row per Brand, using the brand's name as the row text, from a list owned by the
 * adapter.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Brand

class BrandListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Filled only through setData. getItemCount and binding both read this list.
     */
    private val brandList = ArrayList<Brand>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(inflater.inflate(R.layout.item_module_storage_room_brand, parent, false))

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_name)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        setItem(holder as ItemViewHolder)

    private fun setItem(holder: ItemViewHolder) {
        // Reads the holder's layout position rather than the position argument, and indexes
        // brandList with it.
        val brand = brandList[holder.layoutPosition]
        holder.run {
            tvName.text = brand.name
            itemView.setOnClickListener { }
        }
    }

    override fun getItemCount(): Int = brandList.size

    /**
     * Copies the entries into the internal list, so later changes to the caller's list object do
     * not change the rows.
     */
    fun setData(list: ArrayList<Brand>) {
        brandList.clear()
        brandList.addAll(list)
    }

}
