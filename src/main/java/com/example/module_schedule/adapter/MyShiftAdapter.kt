/*
 * Binds each shift to a row with its name and working time; for example, start 08:00, end 17:00
 * and workHours 8 give the time range followed by "8h".
 */
package com.example.module_schedule.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.MyShiftBean

class MyShiftAdapter : BaseQuickAdapter<MyShiftBean, BaseViewHolder>(R.layout.item_schedule_my_shift) {
    override fun convert(holder: BaseViewHolder, item: MyShiftBean) {
        holder.setText(R.id.tv_day, item.shiftName)
        val shiftTime = "工作时间：" + item.workStartTime + "~" + item.workEndTime + " " + item.workHours + "h"
        holder.setText(R.id.tv_work_time, shiftTime)
        // The rest line is removed when restTime is empty and made visible again otherwise, since
        // a recycled row may have hidden it.
        if (TextUtils.isEmpty(item.restTime)) {
            holder.setGone(R.id.tv_reset_time, true)
        } else {
            holder.setVisible(R.id.tv_reset_time, true)
            val reset = "休息时间：" + item.restTime
            holder.setText(R.id.tv_reset_time, reset)
        }


    }
}
