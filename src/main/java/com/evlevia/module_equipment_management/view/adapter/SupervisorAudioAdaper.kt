/*
 * Fills an audit row with the task's name, times, project and status name. It shows the row's
 * button container only while auditStatus is 0.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask

class SupervisorAudioAdaper :
    BaseQuickAdapter<SupervisorTask, BaseViewHolder>(R.layout.item_supervisor_audio) {
    override fun convert(holder: BaseViewHolder, item: SupervisorTask) {
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_name, item.projectName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        // Every nonzero auditStatus hides the buttons. Both branches set visibility, so a recycled
        // row never keeps the state of the task it showed before.
        if (item.auditStatus != 0) {
            holder.setGone(R.id.ll_button, true)
        } else {
            holder.setVisible(R.id.ll_button, true)
        }
    }

}
