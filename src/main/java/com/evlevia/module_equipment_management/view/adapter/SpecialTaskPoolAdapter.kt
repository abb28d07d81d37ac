/*
 * Binds each SpecialTaskPoolBean into a task-pool card with six text fields and a status colour
 * chosen from taskStatus. The button bar shows only for statuses 1 and 2. setStatus maps codes 1
 * to 7 onto fixed colours, and every other code gets one fallback colour.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SpecialTaskPoolBean

class SpecialTaskPoolAdapter :
    BaseQuickAdapter<SpecialTaskPoolBean, BaseViewHolder>(R.layout.item_task_pool_special_task) {

    override fun convert(holder: BaseViewHolder, item: SpecialTaskPoolBean) {
        holder.setText(R.id.tv_plan_type, item.specialCategoryName)
        holder.setText(R.id.tv_task_name, item.taskName)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_name, item.projectName)
        holder.setText(R.id.tv_status, item.taskStatusName)
        setStatus(holder, item.taskStatus)
        // setGone with false makes the bar visible. Both branches are needed because a recycled
        // row keeps its visibility: a status 5 row bound after a status 1 row would otherwise keep
        // the buttons.
        if (item.taskStatus == 1 || item.taskStatus == 2) {
            holder.setGone(R.id.ll_button, false)
        } else {
            holder.setGone(R.id.ll_button, true)
        }


    }

    private fun setStatus(holder: BaseViewHolder, status: Int) {
        // Statuses 2 and 6 share a colour, as do 4 and 7. Codes such as 0 or 8 get the else
        // colour.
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
