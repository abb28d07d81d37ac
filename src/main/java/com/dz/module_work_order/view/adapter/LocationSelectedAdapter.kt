/*
 * Shows a list of Location entries as rows with a name line and a second line built from distance
 * and address, and reports row clicks by position. Callers fill or extend the backing list through
 * update, register a click callback with setOnLocationClickListener, and can read the same list
 * back through getData to look up the clicked entry.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Location

class LocationSelectedAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    // 搜索的Poi名称 和 地址 和集合
    private val locationList = ArrayList<Location>()

    /**
     * Receives the adapter position of the clicked row; when it is unset, clicks do nothing.
     */
    private var locationClickListener: ((pos: Int) -> Unit)? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_location, parent, false)
        return LocationItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        setLocationItem(holder as LocationItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    private fun setLocationItem(holder: LocationItemViewHolder, position: Int) {
        // A null address or name becomes an empty string, so the text views never receive null.
        val address = if (locationList[position].address == null) "" else locationList[position].address
        val name = if (locationList[position].name != null) locationList[position].name else ""
        // The name goes on the first line; the second line, set next, reads for example "120m |
        // Main St" for distance 120 with an address, "120m" when the address is empty, and only
        // the address when distance is null.
        holder.addressDetail.text = name
        // Distance first, then the address when there is one
        holder.addressExtra.text =
            if (locationList[position].distance == null) address
            else if (address.isNullOrEmpty()) "${locationList[position].distance}m"
            else "${locationList[position].distance}m | ${address}"

        holder.itemView.setOnClickListener {
            locationClickListener?.invoke(position)
        }
    }

    /**
     * With isRefresh true, the default, the current rows are replaced; with false or null the new
     * entries are appended after them, and the whole list is redrawn either way.
     */
    fun update(locationList: ArrayList<Location>, isRefresh: Boolean? = true) {
        if (isRefresh == true) this.locationList.clear()
        this.locationList.addAll(locationList)
        notifyDataSetChanged()
    }

    fun setOnLocationClickListener(listener: (Int) -> Unit) {
        locationClickListener = listener
    }

    /**
     * Returns the adapter's own list rather than a copy, so a position from the click callback
     * indexes straight into it.
     */
    fun getData(): ArrayList<Location> {
        return locationList
    }

    class LocationItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var addressDetail: TextView = view.findViewById(R.id.tv_address_detail)
        var addressExtra: TextView = view.findViewById(R.id.tv_address_extra)
    }
}
