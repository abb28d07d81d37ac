/*
 * Backs an AdapterView with a list of TaskExecuteType and styles the selected entries differently.
 * selectedItem starts as the first entry whose selected flag is set, and updateList swaps the list
 * and recomputes selectedItem the same way. Tapping a row's text clears the flag on the previous
 * selection, flags the tapped item, and redraws. Only then is the item passed to the listener, so
 * the listener sees the flags already updated.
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
import com.evlevia.module_equipment_management.bean.TaskExecuteType

class ExecuteTypeAdapter(
    val context: Context,
    var list: ArrayList<TaskExecuteType>,
    val listener: OnExecuteTypeItemClickListener
) : BaseAdapter() {
    private var inflater = LayoutInflater.from(context)
    /**
     * Null when no entry is flagged, in which case the first tap only sets the new flag.
     */
    var selectedItem: TaskExecuteType? = list.firstOrNull { taskExecuteType -> taskExecuteType.selected }
        private set


    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): TaskExecuteType {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The list passed in is held directly, so its flags are changed in place by later taps.
     */
    fun updateList(types: ArrayList<TaskExecuteType>) {
        this.list = types
        selectedItem = types.firstOrNull { taskExecuteType -> taskExecuteType.selected }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View?
        val holder: ViewHolder?
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_execute_type, null)
            val textView = view?.findViewById<TextView>(R.id.tv_iet)
            // If the inflated layout has no tv_iet, the holder stays null and the row is returned
            // without text or a click handler.
            if (textView != null) {
                holder = ViewHolder(text = textView)
                view?.tag = holder
            } else {
                holder = null
            }
        } else {
            view = convertView
            holder = convertView.tag as? ViewHolder
        }
        // Bound on every call so a recycled row selects its current position
        holder?.text?.setOnClickListener {
            selectedItem?.selected = false
            selectedItem = getItem(position)
            selectedItem?.selected = true
            notifyDataSetChanged()
            listener.onClick(selectedItem!!)
        }
        val item = getItem(position)
        holder?.text?.text = item.name
        // Both branches set the text colour and background so a recycled view never keeps another
        // row's styling.
        if (item.selected) {
            holder?.text?.setTextColor(context.getColor(R.color.white))
            holder?.text?.background =
                AppCompatResources.getDrawable(context, R.drawable.corner_x5_blue_two)
        } else {
            holder?.text?.setTextColor(context.getColor(R.color.black_one))
            holder?.text?.background =
                AppCompatResources.getDrawable(context, R.drawable.corner_x5_blue_four)
        }
        return view!!
    }

    inner class ViewHolder(var text: TextView)

}
