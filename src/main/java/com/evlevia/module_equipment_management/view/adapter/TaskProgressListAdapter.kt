/*
 * Lists FlowRecord progress entries, each showing its creation time, its flow description and a
 * status label. setData replaces the whole list and redraws it. Each row is then bound from that
 * list by the holder's layout position.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.FlowRecord

class TaskProgressListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    //数据集合
    private var dataList = ArrayList<FlowRecord>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_task_progress, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ItemViewHolder
        setItem(holder)
    }

    private fun setItem(holder: ItemViewHolder) {
        val item = dataList[holder.layoutPosition]
        holder.tvTime.text = item.createTime
        // Any non-empty remark is added on a new line after the flow info, so remark "ok" adds a
        // line reading "留言: ok".
        var flowDesc = item.flowInfo
        if (!TextUtils.isEmpty(item.remarkInfo)) {
            flowDesc += "\n留言: ${item.remarkInfo}"
        }
        holder.processDescribe.text = flowDesc
        // A non-empty status name from the record takes priority. Otherwise taskStatus indexes the
        // fixed label list, where 0 gives an empty label and 1 to 8 give the listed labels.
        if (!TextUtils.isEmpty(item.taskStatusName)) {
            holder.tvProcess.text = item.taskStatusName
        } else {
            try {
                val list = arrayListOf("", "待开启", "待执行", "执行中", "待审核", "已完成", "已关闭", "已超期", "未完成")
                holder.tvProcess.text = list[item.taskStatus]
            } catch (e: Exception) {
                holder.tvProcess.text = ""
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun setData(it: ArrayList<FlowRecord>) {
        this.dataList.clear()
        this.dataList.addAll(it)
        notifyDataSetChanged()
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvProcess: TextView =v.findViewById(R.id.tv_process)
        var processDescribe: TextView =v. findViewById(R.id.tv_work_order_process_describe)
        var tvTime: TextView = v.findViewById(R.id.tv_time)
    }
}
