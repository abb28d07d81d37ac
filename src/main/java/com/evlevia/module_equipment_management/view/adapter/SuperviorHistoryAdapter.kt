/*
 * Fills a history row with the task's name, status name, start and end times and project name. It
 * then colors the status text according to the numeric taskStatus.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask

class SuperviorHistoryAdapter :
    BaseQuickAdapter<SupervisorTask, BaseViewHolder>(R.layout.item_history_superviortask) {
    override fun convert(holder: BaseViewHolder, item: SupervisorTask) {
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        // Sets a color for every row, including unknown statuses, so a recycled row never keeps
        // the color of the task it showed before.
        setStatus(holder, item.taskStatus)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_name, item.projectName)
    }


    /**
     * 设置状态字段颜色
     */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
        // Statuses 1 to 7 each map to a fixed color. Statuses 2 and 6 share one color, and so do 4
        // and 7. Any other value, such as 0 or 8, falls to the default branch.
        when (status) {
            1 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#4B9BFF"))
            }
            2 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            }
            3 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#EFA900"))
            }
            4 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            }
            5 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#6BC839"))
            }
            6 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            }
            7 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            }
            else -> {
                //默认
                holder.setTextColor(R.id.tv_status, Color.parseColor("#eeeeee"))
            }
        }
    }

}
