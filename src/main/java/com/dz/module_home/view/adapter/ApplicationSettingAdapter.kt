/*
 * Shows a list of menu entries, each with a name and an on/off switch. Entries that also appear in
 * the group list are drawn as headers, with a tinted background and no switch. setData fills both
 * lists and redraws everything. Binding reads the entry at the holder's position. It wires the
 * switch so that a tap writes the new state back into the entry and then reports it to the
 * listener set through setOnAppSwitchListener.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.widget.SwitchButton
import com.dz.module_database.home.MenuBean
import com.zh.module_home.R

/**
 * 应用列表Adapter
 */
class ApplicationSettingAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Rows to display, in order. getDataList returns this same list object rather than a copy.
     */
    private var applicationList = ArrayList<MenuBean>()
    /**
     * Entries drawn as headers. Membership is tested with contains, so it depends on how MenuBean
     * defines equality.
     */
    private var applicationGroupList = ArrayList<MenuBean>()
    private var appSwitchListener: ((Boolean, MenuBean) -> Unit?)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_home_app_setting,
            parent,
            false
        )
        return ApplicationTypeViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ApplicationTypeViewHolder)
    }


    override fun getItemCount(): Int {
        return applicationList.size
    }

    private fun setItem(holder: ApplicationTypeViewHolder) {
        val bean = applicationList[holder.layoutPosition]
        holder.tvName.text = bean.name
        // The background and visibility are set in both branches because a recycled view keeps
        // whatever the previous row left on it.
        if (applicationGroupList.contains(bean)) {
            holder.stateSwitch.visibility = View.GONE
            holder.tvName.setBackgroundColor(0xfffafafa.toInt())
        } else {
            holder.stateSwitch.visibility = View.VISIBLE
            holder.tvName.setBackgroundColor(0xffffffff.toInt())
        }
        // A null isSelected is shown as off.
        holder.stateSwitch.isChecked = bean.isSelected==true
        holder.stateSwitch.setOnClickListener {
            // The bean is updated before the listener runs, so the callback already sees the new
            // state stored in the entry.
            bean.isSelected = holder.stateSwitch.isChecked
            appSwitchListener?.invoke(holder.stateSwitch.isChecked, bean)
        }
    }

    fun getDataList(): ArrayList<MenuBean> {
        return applicationList;
    }


    /**
     * With isRefresh false, both lists are appended to instead of replaced, and the whole list is
     * still redrawn.
     */
    fun setData(list: List<MenuBean>, groupList: List<MenuBean>, isRefresh: Boolean = true) {
        if (isRefresh) {
            applicationList.clear()
        }
        if (isRefresh) {
            applicationGroupList.clear()
        }
        applicationList.addAll(list)
        applicationGroupList.addAll(groupList)
        notifyDataSetChanged()
    }

    fun setOnAppSwitchListener(listener: (Boolean, MenuBean) -> Unit) {
        appSwitchListener = listener
    }

    class ApplicationTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView
        var stateSwitch: SwitchButton

        init {
            tvName = v.findViewById(R.id.tv_name)
            stateSwitch = v.findViewById(R.id.voice_state_switch)
        }
    }
}
