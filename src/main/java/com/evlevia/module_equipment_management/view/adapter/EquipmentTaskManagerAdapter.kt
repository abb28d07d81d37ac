/*
 * Binds each Task to a task card row, with the action buttons driven by the task's audit status
 * and the permission flags in buttonPower. convert handles the buttons first: a non-zero
 * auditStatus hides the whole button area, otherwise both buttons are labelled and each is shown
 * only if its flag is set. It then fills the type, name, status, time window, frequency and
 * project fields, and setStatus colours the status text from the numeric taskStatus. buttonPower
 * is read on every bind, so it must be set before rows are drawn.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.utils.ButtonPower

class EquipmentTaskManagerAdapter :
    BaseQuickAdapter<Task, BaseViewHolder>(
        R.layout.item_equipment_task_card, null
    ) {
    /**
     * Permission flags read through !! on each bind, so setting this to null makes the next
     * pending-audit row throw; a change affects only rows bound after it.
     */
    var buttonPower: ButtonPower? = ButtonPower()
    override fun convert(holder: BaseViewHolder, item: Task) {
        // Any auditStatus other than 0 hides both buttons and their container.
        if (item.auditStatus != 0) {
            holder.setGone(R.id.tv_one, true)
            holder.setGone(R.id.tv_two, true)
            holder.setGone(R.id.ll_button, true)
        } else {
            holder.setVisible(R.id.ll_button, true)
            holder.setText(R.id.tv_one, "通过")
            holder.setText(R.id.tv_two, "驳回")
            // Each button has both a show and a hide branch because rows are recycled; without the
            // hide branch a reused row would keep a button the flag denies.
            if (buttonPower!!.equipmentApproval) {
                holder.setVisible(R.id.tv_one, true)
            } else {
                holder.setGone(R.id.tv_one, true)
            }
            if (buttonPower!!.equipmentReject) {
                holder.setVisible(R.id.tv_two, true)
            } else {
                holder.setGone(R.id.tv_two, true)
            }
        }
        holder.setGone(R.id.tv_three, true)
        holder.setGone(R.id.tv_four, true)
        // Only taskType 0 gets the first label; every other value takes the second.
        val taskType = if (item.taskType == 0) "临时任务" else "日常任务"
        holder.setText(R.id.tv_task_type, taskType)
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        // taskStatus must be non-null here, or the !! throws while the row is binding.
        setStatus(holder, item.taskStatus!!)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        // A null or empty frequency hides all three frequency views, while a value such as "3"
        // shows them with the frequency type name beside it.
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
     * Codes 2 and 6 share one colour, and 4, 7 and 8 share another; any code outside 1 to 8 falls
     * to the else colour.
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
            8 -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            }
            else -> {
                holder.setTextColor(R.id.tv_status, Color.parseColor("#eeeeee"))
            }
        }
    }

}
