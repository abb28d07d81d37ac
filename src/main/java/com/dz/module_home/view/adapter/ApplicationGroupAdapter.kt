/*
 * Shows a list of menu groups, each row holding the group name above a nested four-column grid of
 * that group's children, filled by ApplicationAdapter. setData replaces the list and redraws every
 * row, and each bind rebuilds the inner grid from scratch. A long-press on an inner item is passed
 * to the listener from setOnLongClickListener along with the group position, the item position and
 * the child bean.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.home.MenuBean
import com.zh.module_home.R

class ApplicationGroupAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var applicationList = arrayListOf<MenuBean>()

    private var longClickListener: ((View, Int, Int, MenuBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ApplicationTypeViewHolder(
            inflater.inflate(R.layout.item_module_home_app_group, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ApplicationTypeViewHolder
        setItem(holder)
    }

    override fun getItemCount(): Int {
        return applicationList.size
    }

    private fun setItem(holder: ApplicationTypeViewHolder) {
        //获取值
        val menuBean = applicationList[holder.layoutPosition]
        // 赋值
        holder.groupName.text = menuBean.name
        // A new GridLayoutManager and ApplicationAdapter are made on every bind, so a recycled row
        // never keeps the previous group's children.
        holder.applicationContainer.layoutManager =
            GridLayoutManager(context, 4)
        val adapter = ApplicationAdapter(context)
        holder.applicationContainer.adapter = adapter
        // When children is null, the inner grid stays empty; the removal below edits the bean's
        // own children list.
        menuBean.children?.let { list ->

            // Drop the first "工作圈" entry from the group's children
            var menuBean:MenuBean?= null
            for (it in list) {
                if ("工作圈" == it.name) {
                    menuBean = it
                    break
                }
            }
            menuBean?.let {
                list.remove(it)
                list.remove(it)
            }

            adapter.setData(list)

        }
        // Children are read at press time, so applicationPosition indexes the list after the
        // removal above, matching what the grid shows.
        adapter.setOnLongClickListener { itemView, applicationPosition ->

            longClickListener?.invoke(
                itemView,
                holder.layoutPosition,
                applicationPosition,
                menuBean.children!![applicationPosition]
            )
        }
        // The divider shows only under the last group: with 3 groups, positions 0 and 1 get GONE
        // and position 2 gets VISIBLE.
        holder.bottomLine.visibility = if (holder.layoutPosition != applicationList.size - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Returns the live list, so outside changes appear only after a notify call.
     */
    fun getDataList():ArrayList<MenuBean> =applicationList

    fun setData(list: ArrayList<MenuBean>, isRefresh: Boolean = true) {
        // Keeps the caller's list by reference.
        this.applicationList = list
        notifyDataSetChanged()
    }

    fun setOnLongClickListener(listener: (View, Int, Int, MenuBean) -> Unit) {
        this.longClickListener = listener
    }

    class ApplicationTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var groupName: TextView = v.findViewById(R.id.group_name)
        var applicationContainer: RecyclerView = v.findViewById(R.id.application_container)
        var bottomLine: View = v.findViewById(R.id.bottom_line)
    }
}
