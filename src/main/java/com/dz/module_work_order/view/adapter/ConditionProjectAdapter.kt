/*
 * Lists Project entries with a checkbox each and keeps a separate multi-select list of chosen
 * projects, which the caller reads through getSelectedProjectList. setData fills or appends rows
 * and can preload selections, reSetData drops only the selections, and clearData drops only the
 * rows. Checked state is recomputed on every bind from membership in the selected list, so it
 * follows whatever equality Project defines.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.dz.module_work_order.R

class ConditionProjectAdapter(context: Context, var type: Int = 1) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val projectList = arrayListOf<Project>()
    private val selectedProjectList = arrayListOf<Project>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * data is the same ArrayList instance as projectList, so it reflects every later change to the
     * rows.
     */
    val data = projectList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_work_order_project_selected, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var projectName: TextView = v.findViewById(R.id.tv_project_name)
        var checkBox: CheckBox = v.findViewById(R.id.checkbox)
    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    private fun setItem(holder: ItemViewHolder) {
        holder.projectName.text = projectList[holder.layoutPosition].name
        holder.checkBox.isChecked = selectedProjectList.contains(projectList[holder.layoutPosition])
        // Only type 1 lets the user toggle the selection
        if (type == 1)
            holder.itemView.setOnClickListener {
                if (selectedProjectList.contains(projectList[holder.layoutPosition]))
                    selectedProjectList.remove(projectList[holder.layoutPosition])
                else
                    selectedProjectList.add(projectList[holder.layoutPosition])
                // Only the tapped row is rebound, because toggling one project cannot change any
                // other row's checkbox.
                notifyItemChanged(holder.layoutPosition)
            }
    }

    fun setData(
        dataList: List<Project>,
        isRefresh: Boolean = true,
        selectedProjects: List<Project>? = null,
    ) {
        // With isRefresh false the new rows are appended, so 10 existing plus 10 new gives 20
        // rows.
        if (isRefresh)
            projectList.clear()
        projectList.addAll(dataList)
        // Preloaded selections are added to the current selected list rather than replacing it,
        // and duplicates are not filtered out.
        if (null != selectedProjects)
            selectedProjectList.addAll(selectedProjects)
        notifyDataSetChanged()
    }

    fun reSetData() {
        selectedProjectList.clear()
        notifyDataSetChanged()
    }

    fun getSelectedProjectList(): ArrayList<Project> {
        return selectedProjectList
    }

    fun clearData() {
        projectList.clear()
        notifyDataSetChanged()
    }
}
