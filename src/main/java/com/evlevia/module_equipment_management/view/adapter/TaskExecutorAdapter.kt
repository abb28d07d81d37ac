/*
 * Backs an executor picker, showing one User per row and styling each row by that user's selected
 * flag. getView inflates a row only when no view is recycled, keeps its TextView in a ViewHolder
 * stored as the view tag, and restyles the row on every call. getSelection collects the selected
 * users, and update swaps in a new list and redraws.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.User

/**
 * 选择执行人
 */
class TaskExecutorAdapter(
    val context: Context,
    var list: ArrayList<User>
) : BaseAdapter() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    fun update(users: ArrayList<User>) {
        list = users
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): User {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val count = count
        var cv = convertView

        // With no users, an empty-state layout is returned instead of a row.
        if (count == 0) {
           return inflater.inflate(R.layout.base_state_no_data, null)
        }
        var holder: ViewHolder? = null
        if (cv == null) {
            cv = inflater.inflate(R.layout.item_task_executor, null)
            val v =cv.findViewById<TextView>(R.id.tv_iet)
            if (v != null){
                holder = ViewHolder(v)
                cv.tag = holder
            }

        } else {
            // as? gives null when the tag is not a ViewHolder, and the null-safe calls below then
            // skip the text and styling.
            holder = cv.tag as? ViewHolder
        }
        val item = getItem(position)
        holder?.text?.text = item.name
        // Both branches set the text colour and the background, so a recycled view never keeps the
        // previous user's selected look.
        if (item.selected) {
            holder?.text?.setTextColor(context.getColor(R.color.white))
            holder?.text?.background = AppCompatResources.getDrawable(context, R.drawable.wrap_select)
        }
        else {
            holder?.text?.setTextColor(context.getColor(R.color.black_one))
            holder?.text?.background = AppCompatResources.getDrawable(context, R.drawable.wrap_unselect)
        }

        return cv!!
    }

    inner class ViewHolder(var text: TextView)

    /**
     * 获取选中的
     */
    fun getSelection(): List<User> {
        /**
         * Keeps list order and returns an empty list when no user is selected.
         */
        return list.filter {
            it.selected
        }
    }
}
