/*
 * Lists Project entries by name in a RecyclerView and hands a tapped project to one listener. The
 * adapter keeps its own list, and setData replaces its contents before redrawing every row. Each
 * row's click finds its project through the holder's current position.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.dz.module_lost_and_found.R

class ProjectListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var projectSelectedListener: ((project:Project) -> Unit)? = null
    private var projectList: ArrayList<Project> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_lost_and_found_project, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // The item layout's root view must be a TextView, because the whole row is cast to one
        // here and any other root would throw.
        val textView = holder.itemView as TextView

        val currentData = projectList[holder.layoutPosition]

        textView.text = currentData.name
        // The listener is read when the row is tapped, so one set after binding still applies.
        // With none set, a tap does nothing.
        textView.setOnClickListener{
            projectSelectedListener?.invoke(projectList[holder.layoutPosition])
        }
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun setData(dataList: ArrayList<Project>){
        projectList.clear()
        projectList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnProjectSelectedListener(listener: (project:Project) -> Unit){
        projectSelectedListener = listener
    }
}
