/*
 * Shows the chosen staff as removable name rows, capped at maxSize, and appends one "add" cell
 * while the list is below that cap. getItemCount and getItemViewType together decide whether that
 * trailing add cell exists. onCreateViewHolder then turns view type 0 into a staff row and type 1
 * into the add cell. Tapping the add cell opens StaffSelectedActivity for a result, and setData
 * replaces the list from outside.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.view.activity.StaffSelectedActivity

class StaffAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private var staffList = ArrayList<Staff>()

    /**
     * Cap on chosen staff: once it is reached the add cell is hidden, and it is passed to the
     * picker as "max".
     */
    private val maxSize = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            holder =
                StaffViewHolder(
                    inflater.inflate(
                        R.layout.activity_module_xiao_xing_staff_text,
                        parent,
                        false
                    )
                )
        } else {
            holder = AddViewHolder(
                inflater.inflate(
                    R.layout.activity_module_xiao_xing_staff_add,
                    parent,
                    false
                )
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StaffViewHolder -> setStaffView(holder)
            is AddViewHolder -> setAddView(holder)
        }
    }

    private fun setStaffView(holder: StaffViewHolder) {
        holder.name.text = staffList[holder.layoutPosition].name
        holder.ivDelete.setOnClickListener {
            // The row's layout position is read at click time, so the right entry is removed even
            // after earlier deletions shift rows. The full refresh then brings the add cell back
            // if the list drops below maxSize.
            staffList.removeAt(holder.layoutPosition)
            notifyDataSetChanged()
        }
    }

    private fun setAddView(holder: AddViewHolder) {
        holder.itemView.setOnClickListener {
            // The context must be an Activity, since the result comes back through that Activity's
            // onActivityResult with request code 1.
            val intent = Intent(context, StaffSelectedActivity::class.java)
            intent.putExtra("max", maxSize)
            intent.putExtra("selectedData", staffList)
            (context as Activity).startActivityForResult(intent, 1)
        }
    }

    override fun getItemCount(): Int {

        // Example: with one staff member the count is 2 (one row plus the add cell); with two it
        // stays 2 and no add cell shows.
        return if (staffList.size < maxSize) staffList.size + 1 else staffList.size

    }

    override fun getItemViewType(position: Int): Int {
        return if (staffList.size < maxSize) {
            // The add cell takes the index just past the last staff row, e.g. position 1 when one
            // staff member is listed.
            if (position == staffList.size) {
                1
            } else {
                0
            }
        } else {
            0
        }
    }

    class StaffViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.tv_name)
        var ivDelete: ImageView = v.findViewById(R.id.iv_delete)
    }

    class AddViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun setData(list: List<Staff>) {
        staffList.clear()
        staffList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy, so any change the caller makes shows up here on
     * the next notify.
     */
    fun getData(): ArrayList<Staff> {
        return staffList
    }
}
