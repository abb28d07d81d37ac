/*
 * Binds history Task records into the shared task-card layout for a BaseQuickAdapter list, with
 * all four action buttons and the button row hidden. convert fills the type, name, status, time
 * window, frequency and project fields from each Task, then calls setStatus to color the status
 * text by its taskStatus code. The frequency views are shown only when frequency is a non-empty
 * string and are gone otherwise, so recycled rows never keep a previous task's frequency.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R

//历史任务列表适配器
class EquipmentHistoryAdapter : BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_equipment_task_card) {
    /**
     * Runs for each bound row, and every field and visibility is set on each call, so nothing from
     * a previously bound task stays on a recycled card.
     */
    override fun convert(holder: BaseViewHolder, item: Task) {

        //隐藏
        holder.setGone(R.id.tv_one, true)
        holder.setGone(R.id.tv_two, true)
        holder.setGone(R.id.tv_three, true)
        holder.setGone(R.id.tv_four, true)

        //按钮布局(历史任务没有按钮)
        holder.setGone(R.id.ll_button, true)
        //任务类型
        holder.setText(R.id.tv_task_type, if (item.taskType != null && item.taskType == 0) "临时任务" else "日常任务")
        //标题
        holder.setText(R.id.tv_task_name, item.taskName)
        //状态
        holder.setText(R.id.tv_status, item.taskStatusName)//状态名称
        // taskStatus must be non-null here, because the !! throws a NullPointerException
        // otherwise.
        val taskStatus = item.taskStatus!!
        setStatus(holder, taskStatus)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        // Null and empty frequency both hide the three frequency views; e.g. frequency "" takes
        // the inner else branch, while frequency "2" shows it with taskFrequencyTypeName beside
        // it.
        if (item.frequency != null) {
            if (item.frequency.length != 0) {
                // setVisible(true) brings back views that an earlier bind of this recycled row had
                // made gone.
                holder.setVisible(R.id.tv_frequency, true)
                holder.setVisible(R.id.frequency_str, true)
                holder.setVisible(R.id.tv_frequency_type, true)
                holder.setText(R.id.tv_frequency, item.frequency)
                holder.setText(R.id.tv_frequency_type, item.taskFrequencyTypeName)
            } else {
                holder.setGone(R.id.tv_frequency, true)
                holder.setGone(R.id.frequency_str, true)
                holder.setGone(R.id.tv_frequency_type, true)
            }
        } else {
            holder.setGone(R.id.tv_frequency, true)
            holder.setGone(R.id.frequency_str, true)
            holder.setGone(R.id.tv_frequency_type, true)
        }
        holder.setText(R.id.tv_project_name, item.projectName)
    }

    /**
     * 设置状态颜色
     */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
        // Codes 1 to 7 each get a fixed color, with 2 and 6 sharing one color and 4 and 7 sharing
        // another; any other code gets the fallback color.
        when (status) {
            1 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#4B9BFF"))
            2 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            3 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#EFA900"))
            4 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            5 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#6BC839"))
            6 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            7 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            else -> holder.setTextColor(R.id.tv_status, Color.parseColor("#eeeeee"))
        }
    }

}
