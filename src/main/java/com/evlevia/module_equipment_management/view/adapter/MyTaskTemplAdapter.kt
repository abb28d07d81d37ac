/*
 * Renders each Task as a row through the library's convert hook. It fills five text fields plus
 * the status name, then picks the action buttons from taskStatus and buttonFlag. It hides the
 * whole ll_button bar when neither button applies.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R

class MyTaskTemplAdapter :
    BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_my_task_temp) {
    override fun convert(holder: BaseViewHolder, item: Task) {
        holder.setText(R.id.tv_work_content_text, item.taskWorkContent)
        holder.setText(R.id.tv_task_name_text, item.taskName)
        holder.setText(R.id.tv_start_text, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_text, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_text, item.projectName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        // Execute button for task status 3 or 4; return button when buttonFlag is 1 and status is 1, 2 or 3
        var isHaveButton = false
        if (arrayOf(3, 4).contains(item.taskStatus)) {
            holder.setVisible(R.id.tv_execute, true)
            isHaveButton = true
        } else {
            // Each branch sets visibility explicitly because a recycled row keeps the previous
            // item's state.
            holder.setGone(R.id.tv_execute, true)
        }
        if (item.buttonFlag == 1 && arrayOf(1, 2, 3).contains(item.taskStatus)) {
            holder.setVisible(R.id.tv_return_task, true)
            isHaveButton = true
        } else {
            holder.setGone(R.id.tv_return_task, true)
        }
        if (isHaveButton) {
            holder.setVisible(R.id.ll_button, true)
        } else {
            holder.setGone(R.id.ll_button, true)
        }

    }
}
