/*
 * Provides a multi-select list of projects whose selection is kept as string ids. Tapping a row
 * toggles its id and rebinds every row so the selected tags follow. setSelectedProjectIds loads
 * the selection from a comma-separated string, and getSelectedProjects writes it back in the same
 * form. selectedProjectName records the name of the most recently tapped-selected or
 * bound-selected project.
 */
package com.dz.module_home.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.zh.module_home.R

class ProjectPopAdapter(
    context: Context,
    projectList: ArrayList<Project>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * init assigns the constructor's list instance itself.
     */
    var projectList = ArrayList<Project>()
    private var listener: ((String) -> Unit)? = null
    private var selectedPosition = -1
    private var selectedProjectIds = arrayListOf<String>()
    /**
     * Set both during binding and on selection, and never cleared when a project is deselected.
     */
    var selectedProjectName = ""
        private set

    init {
        this.projectList = projectList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderTypeItemViewHolder(
            inflater.inflate(
                R.layout.item_module_home_project,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setViewHolder(holder as OrderTypeItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    private fun setViewHolder(
        holder: OrderTypeItemViewHolder,
        position: Int
    ) {
        holder.name.text = projectList[position].name
        // Selection compares ids as strings produced by id.toString().
        if (selectedProjectIds.contains(projectList[position].id.toString())) {
            holder.selectedTag.visibility = View.VISIBLE
            selectedProjectName = projectList[position].name
        } else {
            holder.selectedTag.visibility = View.GONE
        }

        // The click listener captures the bound position; the full refresh after each tap rebinds
        // rows with fresh positions.
        holder.itemView.setOnClickListener {
            if (selectedProjectIds.contains(projectList[position].id.toString())) {
                selectedProjectIds.remove(projectList[position].id.toString())
            } else {
                selectedProjectIds.add(projectList[position].id.toString())
                selectedProjectName = projectList[position].name
            }
            notifyDataSetChanged()
        }
    }

    private class OrderTypeItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var selectedTag: ImageView = view.findViewById(R.id.tv_selected_tag)
        var name: TextView = view.findViewById(R.id.tv_name)
    }

    fun getSelectedProjects(): String {
        var ids = ""
        // Joins the ids with commas in insertion order: ["3","7"] gives "3,7", and an empty
        // selection gives "".
        for (i in 0 until selectedProjectIds.size) {
            ids = if (i == 0) {
                selectedProjectIds[i]
            } else {
                "$ids,${selectedProjectIds[i]}"
            }
        }
        return ids
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedProjectIds(ids: String) {
        // Empty pieces are dropped, so "3,,7" gives ["3","7"] and an empty string gives no
        // selection.
        val list = ids.split(",").filter { it.isNotEmpty() }
        selectedProjectIds.clear()
        selectedProjectIds.addAll(list)
        notifyDataSetChanged()
    }
}
