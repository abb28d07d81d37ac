/*
 * Fills a task pool row with the task's name, start and end times, project name and status name.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask

class SupervisorPoolAdaper :
    BaseQuickAdapter<SupervisorTask, BaseViewHolder>(R.layout.item_task_pool_supervisor) {
    /**
     * Only plain text is set here, with no listeners and no views shown or hidden per task.
     */
    override fun convert(holder: BaseViewHolder, item: SupervisorTask) {
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_name, item.projectName)
        holder.setText(R.id.tv_status, item.taskStatusName)
    }

}
