/*
 * Shows one tile per work-order count, with the count and a name. setData replaces the whole list
 * and rebinds it. Tapping a tile opens MineWorkOrderListActivity with that tile's name and count
 * and with type "mine".
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_home.bean.WorkOrderCount
import com.zh.module_home.R

class MineWorkOrderCountAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val dataList = ArrayList<WorkOrderCount>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_home_work_order_mine_count, parent, false)
        return CountItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setCountItem(holder as CountItemHolder)
    }

    private fun setCountItem(holder: CountItemHolder) {
        // count and name are shown as they are, with no formatting.
        holder.num.text = dataList[holder.layoutPosition].count
        holder.text.text = dataList[holder.layoutPosition].name
        // The listener looks up the row by layoutPosition at tap time, so the extras match the
        // tile currently shown there.
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/module_work_order/MineWorkOrderListActivity")
                .withString("name",dataList[holder.layoutPosition].name)
                .withString("count",dataList[holder.layoutPosition].count)
                .withString("type","mine")
                .navigation()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * Always clears the list before adding, so each call replaces the tiles instead of appending;
     * an empty list leaves no tiles.
     */
    fun setData(list: ArrayList<WorkOrderCount>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class CountItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        var num: TextView = v.findViewById(R.id.num)
        var text: TextView = v.findViewById(R.id.text)
    }
}
