/*
 * Binds temporary task pool items into a BaseQuickAdapter row layout. convert copies the task's
 * text fields into their views. It then colours the status text and shows or hides the button row
 * based on taskStatus.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.TemporaryTaskPoolBean

/**
 * 临时任务池适配器
 */
class TemporaryTaskPoolAdapter : BaseQuickAdapter<TemporaryTaskPoolBean, BaseViewHolder>(R.layout.item_task_pool_temporary_task) {
    override fun convert(holder: BaseViewHolder, item: TemporaryTaskPoolBean) {
        holder.setText(R.id.tv_work_content, item.taskWorkContent)
            .setText(R.id.tv_task_name, item.taskName)
            .setText(R.id.tv_begin_time, item.taskLimitStartTime)
            .setText(R.id.tv_end_time, item.taskLimitEndTime)
            .setText(R.id.tv_project_name, item.projectName)
            .setText(R.id.tv_status, item.taskStatusName)
        setStatus(
            holder, item.taskStatus
        )

        // The button row is shown only for status 1 or 2, so status 3, for example, hides it.
        holder.setGone(R.id.ll_button, item.taskStatus != 1 && item.taskStatus != 2)

    }

    /**
     * Maps each status code from 1 to 7 to a fixed text colour. Codes 2 and 6 share #888888, codes
     * 4 and 7 share #D55342, and any other code gets #eeeeee.
     */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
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
