/*
 * Lists the fix types of a work order as read-only rows showing a name and a quantity. setData
 * replaces the whole list and redraws it, and binding fills each row from the adapter's own list.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType

class WorkOrderDetailFixTypeListAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Holds references to the caller's FixType objects, so edits made while binding reach those
     * objects too.
     */
    private val dataList = ArrayList<FixType>()
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var onAddTypeListener: (() -> Unit)? = null
    private var onAddListener: (() -> Unit)? = null
    private var onMinusListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_module_work_order_detail_fix_type, parent, false)
        return FixTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as FixTypeViewHolder)
    }

    private fun setItem(holder: FixTypeViewHolder) {
        holder.tvName.text = dataList[holder.layoutPosition].name
        // A quantity of 0 is written back as 1 on the stored item, so the row shows x1 and the
        // shared FixType now holds 1.
        if (dataList[holder.layoutPosition].quantity == 0) {
            dataList[holder.layoutPosition].quantity = 1
        }
        // Shows the count after an x, for example x3.
        holder.tvNum.text = "x" + dataList[holder.layoutPosition].quantity
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setData(list: ArrayList<FixType>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class FixTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var tvNum: TextView = v.findViewById(R.id.tv_num)
    }


}
