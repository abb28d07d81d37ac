/*
 * Shows Project names, one TextView per row, and reports the tapped project through an optional
 * lambda. setData copies the given elements into the adapter's own list and redraws every row. The
 * listener is read only at tap time, so it can be set before or after data arrives.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.R

class ProjectListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val projectList: ArrayList<Project> = arrayListOf()
    private var projectSelectedListener: ((Project) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_project, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        (holder.itemView as TextView).apply {
            text = projectList[holder.layoutPosition].name
            // The index is re-read from layoutPosition when tapped, so the callback gets the
            // project at the row's current place. With no listener set, a tap does nothing.
            setOnClickListener {
                projectSelectedListener?.invoke(projectList[holder.layoutPosition])
            }
        }
    }

    fun setData(dataList: ArrayList<Project>) {
        projectList.clear()
        projectList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnProjectSelectedListener(listener: (Project) -> Unit) {
        projectSelectedListener = listener
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
