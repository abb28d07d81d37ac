/*
 * Shows staff names as a single-choice list. Tapping a row marks it, shows its tag image and
 * reports its position to an optional listener. Only one position is held, in selectedPosition,
 * and each change rebinds every row so the previous mark disappears. Assigning staffList does not
 * notify the adapter by itself.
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
import com.dz.module_work_order.bean.Staff

class RepairUserListAdapter(
    context: Context,
    var staffList: List<Staff>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * -1 means nothing is selected, so no row shows the tag until the first tap.
     */
    private var selectedPosition: Int = -1

    private var listener: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RepairUserListItemViewHolder(
            inflater.inflate(
                R.layout.item_module_work_order_user,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem((holder as RepairUserListItemViewHolder))
    }

    private fun setItem(holder: RepairUserListItemViewHolder) {
        holder.user.text = staffList[holder.layoutPosition].name
        holder.selectedTag.visibility =
            if (selectedPosition == holder.layoutPosition) View.VISIBLE
            else View.GONE
        holder.itemView.setOnClickListener {
            // Tapping the already selected row does nothing, so the listener fires only on a
            // change. For example, tapping row 2 twice reports 2 once.
            if (selectedPosition != holder.layoutPosition) {
                selectedPosition = holder.layoutPosition
                notifyDataSetChanged()
                // Reports the layout position, an index into staffList, rather than the Staff
                // object.
                listener?.invoke(holder.layoutPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    private class RepairUserListItemViewHolder constructor(view: View) :
        RecyclerView.ViewHolder(view) {
        var user: TextView = view.findViewById(R.id.tv_user)
        var selectedTag: ImageView = view.findViewById(R.id.tv_selected_tag)
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
