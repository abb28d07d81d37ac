/*
 * Lists rooms with their region, floor and space names and lets the user mark one row as selected.
 * A click stores the row's position in selectedPosition and redraws everything. Each bind compares
 * its position against selectedPosition to show the selected or normal tag icon, and callers read
 * the choice through the public getter.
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
import com.dz.module_work_order.bean.Room

class FloorAndRoomListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater
    private var roomList = ArrayList<Room>()
    /**
     * -1 means no row is selected; only update and row clicks can change it.
     */
    var selectedPosition: Int = -1
        private set

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_floor_and_rool, parent, false)
        return FloorAndRoomItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as FloorAndRoomItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return roomList.size
    }

    private fun setItem(holder: FloorAndRoomItemViewHolder, position: Int) {
        holder.location.text = roomList[position].buildRegionName
        holder.floor.text = roomList[position].buildFloorName
        holder.room.text = roomList[position].buildSpaceName
        if (position == selectedPosition) {
            selectedPosition = position
            holder.selectedTag.setImageResource(R.mipmap.icon_work_order_location_selected)
        } else {
            holder.selectedTag.setImageResource(R.mipmap.icon_work_order_location_normal)
        }
        // Captures the bind-time position, and redraws the whole list so the selected icon leaves
        // the previous row.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }


    /**
     * Keeps the passed list by reference rather than copying it, and clears the old list first
     * when a different one arrives. The default of -1 resets the selection.
     */
    fun update(roomList: ArrayList<Room>, selectedPosition: Int = -1) {
        if (this.roomList !== roomList) this.roomList.clear()
        this.roomList = roomList
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    class FloorAndRoomItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedTag = view.findViewById<ImageView>(R.id.iv_selected_tag)
        val location = view.findViewById<TextView>(R.id.tv_location)
        val floor = view.findViewById<TextView>(R.id.tv_floor)
        val room = view.findViewById<TextView>(R.id.tv_room)
    }
}
