/*
 * Binds Task rows and decides which of four action buttons appear. When none of them appears, the
 * button container ll_button is hidden as well. isShow starts at 0 and becomes 1 as soon as any
 * button is shown.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R

class MyTaskSpecialAdapter : BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_my_task_special) {
    override fun convert(holder: BaseViewHolder, item: Task) {
        holder.setText(R.id.tv_plan_classify_text, item.specialCategoryName)
        holder.setText(R.id.tv_task_name_text, item.taskName)
        holder.setText(R.id.tv_start_text, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_text, item.taskLimitEndTime)
        holder.setText(R.id.tv_project_text, item.projectName)



        holder.setText(R.id.tv_status,item.taskStatusName)
        var isShow = 0;
       // The execute button shows only for statuses 3 and 4.
       if (arrayOf(3,4).contains(item.taskStatus)){
           holder.setVisible(R.id.tv_execute,true)
           isShow = 1;
       } else{
           holder.setGone(R.id.tv_execute,true)
       }
    // 三个按钮是否显示 1:可显示 0:不显示
        if (item.buttonFlag != null && item.buttonFlag == 1 && arrayOf(1,2,3).contains(item.taskStatus)){
            holder.setVisible(R.id.tv_return_task,true)
            isShow = 1;
        }else{
            holder.setGone(R.id.tv_return_task,true)
        }

        if (item.delayButtonFlag != null && item.delayButtonFlag == 1 ){
            holder.setVisible(R.id.tv_apply_delay,true)
            isShow = 1;
        }else{
            holder.setGone(R.id.tv_apply_delay,true)
        }

        if (item.withdrawDelayButtonFlag != null && item.withdrawDelayButtonFlag == 1 ){
            holder.setVisible(R.id.tv_withdraw,true)
            isShow = 1;
        }else{
            holder.setGone(R.id.tv_withdraw,true)
        }

        // A task with status 5 and all flags 0 or null hides all four buttons and the container. A
        // task with status 3 and no flags shows execute, so the container stays visible.
        if (isShow == 1){
            holder.setVisible(R.id.ll_button,true)
        }else{
            holder.setGone(R.id.ll_button,true)
        }
    }
}
