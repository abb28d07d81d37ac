/*
 * Shows Project names and reports the tapped Project to a single listener. The adapter keeps its
 * own list, filled only by setData, which clears it, copies the given entries and redraws
 * everything. Until setData is called, the list is empty and nothing is shown.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.R

class ProjectListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is a private copy, so later changes to the list passed to setData do not appear here.
     */
    private var projectList = ArrayList<Project>()
    private var projectSelectedListener: ((Project) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_customer_service_project, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // The item layout's root must be a TextView, or this cast throws.
        val view = holder.itemView as TextView
        view.text = projectList[holder.layoutPosition].name

        view.setOnClickListener {
            // The Project is looked up by the position at click time.
            projectSelectedListener?.invoke(projectList[holder.layoutPosition])
        }
    }

    fun setData(dataList: ArrayList<Project>) {
        projectList.clear()
        projectList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnProjectSelectedListener(listener: (Project) -> Unit) {
        this.projectSelectedListener = listener
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
