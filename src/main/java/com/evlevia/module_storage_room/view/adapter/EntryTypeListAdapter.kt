/*
 * Shows DataBean names using a project item layout, with the checkbox hidden in every row. Tapping
 * a row passes that row's DataBean to dataSelectedListener. setData copies into dataList and
 * refreshes all rows. dataList and the listener are public vars and can also be replaced directly,
 * without a refresh.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.DataBean

class EntryTypeListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var dataList = ArrayList<DataBean>()

    var dataSelectedListener: ((DataBean) -> Unit)? = null
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder =
            ItemViewHolder(inflater.inflate(R.layout.item_module_storage_room_project, parent, false))

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val checkbox: CheckBox = v.findViewById(R.id.checkbox)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            setItem(holder as ItemViewHolder)

    private fun setItem(holder: ItemViewHolder) {
        // The bean is captured at bind time. The click handler passes this object, and the row
        // gets a new one when it is rebound.
        val bean = dataList[holder.layoutPosition]
        holder.run {
            tvName.text = bean.name
            // The checkbox is always hidden, so a row shows only the name and acts as a plain tap
            // target.
            checkbox.visibility = View.GONE
            itemView.setOnClickListener {
                // Nothing happens on a tap while no listener is set.
                dataSelectedListener?.invoke(bean)
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * If the list passed in is this adapter's own dataList, clear() empties it before addAll,
     * which leaves zero rows.
     */
    fun setData(list: ArrayList<DataBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnDataSelectedListener(listener: (DataBean) -> Unit) {
        dataSelectedListener = listener
    }

}
