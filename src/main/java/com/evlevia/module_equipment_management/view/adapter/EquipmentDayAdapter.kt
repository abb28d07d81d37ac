/*
 * Adapts a fixed list of five SiftBean filter labels into toggleable text cells for an
 * AdapterView. Each click flips that bean's check flag in the shared list, sends the currently
 * checked beans to the registered callback, then redraws so the cell colors follow the flag.
 * Callers read the selection either through that callback or by calling getCheckedData, and both
 * filter the same list in its original order.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SiftBean

class EquipmentDayAdapter(val context: Context) : BaseAdapter() {
    var listen: ((ArrayList<SiftBean>) -> Unit)? = null
    /**
     * Every item starts unchecked, and list order sets cell order. getCount and getCheckedData
     * dereference it with !!, so it must not be set to null.
     */
    var list: ArrayList<SiftBean>? = arrayListOf(SiftBean(false, "日", 3), SiftBean(false, "周", 4), SiftBean(false, "月", 2)
        , SiftBean(false, "季", 5), SiftBean(false, "年", 1))

    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val bean = list!![position]
        // A fresh item view is inflated on each call, so the click listener below is always bound
        // to this position's bean.
        val view = LayoutInflater.from(context).inflate(R.layout.item_equipment_tv_day, null, false)
        val textView = view.findViewById<TextView>(R.id.tv_day)
        textView.text = bean.text
        if (bean.check) {
            textView.setBackgroundResource(R.drawable.bg_blue_x5)
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setBackgroundResource(R.drawable.bg_white_x5)
            textView.setTextColor(Color.BLACK)

        }
        textView.setOnClickListener {
            // The flag is flipped before the callback runs, so getCheckedData already reflects
            // this click; e.g. clicking a cell while none are checked passes a one-element list.
            bean.check = !bean.check
            listen?.invoke(getCheckedData())
            notifyDataSetChanged()
        }
        return view
    }

    /**
     * Collects the same bean objects that are checked, in list order; the result is empty when
     * nothing is checked.
     */
    fun getCheckedData(): ArrayList<SiftBean> {
        val newList = ArrayList<SiftBean>()
        this.list!!.forEach { bean ->
            if (bean.check) {
                newList.add(bean)
            }
        }
        return newList
    }

    /**
     * Works the same as assigning listen directly and replaces any earlier callback.
     */
    fun setItemListence(listence: ((ArrayList<SiftBean>) -> Unit)) {
        this.listen = listence
    }
}
