/*
 * Binds each Task to the same card layout that EquipmentTaskManagerAdapter uses, and implements
 * LoadMoreModule so the list can page in more rows. convert labels the first three buttons, shows
 * the first two only when buttonPower grants the matching permission, and always hides tv_three
 * and tv_four. The remaining fields are filled from the Task, and setStatus colours the status
 * text from taskStatus.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.utils.ButtonPower

class EquipmentTaskpoolAdapter :
    BaseQuickAdapter<Task, BaseViewHolder>(
        R.layout.item_equipment_task_card, null
    ), LoadMoreModule {
    /**
     * Read through !! on every bind, so it must stay non-null; its flags decide the first two
     * buttons for every row.
     */
    var buttonPower: ButtonPower? = ButtonPower()
    override fun convert(holder: BaseViewHolder, item: Task) {
        holder.setText(R.id.tv_one, "领取")
        holder.setText(R.id.tv_two, "指派")
        holder.setText(R.id.tv_three, "申请关闭")

        // Both branches are needed because rows are recycled; a reused row would otherwise keep
        // the previous row's button state.
        if (buttonPower!!.equipmentReceive) {
            holder.setVisible(R.id.tv_one, true)
        } else {
            holder.setGone(R.id.tv_one, true)
        }

        if (buttonPower!!.equipmentAssign) {
            holder.setVisible(R.id.tv_two, true)
        } else {
            holder.setGone(R.id.tv_two, true)
        }

        // tv_three and tv_four end up hidden in every row of this list.
        holder.setGone(R.id.tv_three, true)
        holder.setGone(R.id.tv_four, true)
        val taskType = if (item.taskType == 0) "临时任务" else "日常任务"
        holder.setText(R.id.tv_task_type, taskType)
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        // A null taskStatus throws here during binding.
        setStatus(holder, item.taskStatus!!)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        // The frequency views show only for a non-empty string and are explicitly hidden
        // otherwise, so recycled rows reset.
        if (item.frequency != null && item.frequency?.isNotEmpty() == true) {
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

        holder.setText(R.id.tv_project_name, item.projectName)
    }

    /**
     * Status 8 has no case here, so it takes the else colour, unlike in
     * EquipmentTaskManagerAdapter.
     */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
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
                holder.setTextColor(R.id.tv_status, Color.parseColor("#eeeeee"))
            }
        }
    }

}
