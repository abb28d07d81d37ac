/*
 * Lists ProjectBean names for a picker and hands the tapped bean to one optional listener. The
 * list is the caller's own reference, held in a public var and never copied. Changes the caller
 * makes to it show up only after a notify call on this adapter.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.ProjectBean

class ProjectNamePopAdapter(
    context: Context,
    var projectList: ArrayList<ProjectBean>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var listener: ((ProjectBean) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_execute_range_dialog, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setViewHolder(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }


    private fun setViewHolder(holder: ItemViewHolder, position: Int) {
        holder.projectName.text = projectList[position].name
        // The text uses the bind position, but the click resolves bindingAdapterPosition at tap
        // time. The callback therefore receives the item now at that row.
        holder.itemView.setOnClickListener {
            listener?.invoke(projectList[holder.bindingAdapterPosition])
        }
    }

    fun setOnItemSelectedListener(listener: (ProjectBean) -> Unit) {
        this.listener = listener
    }

    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var projectName: TextView = view.findViewById(R.id.tv_execute_range)
    }
}
