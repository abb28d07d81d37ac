/*
 * Binds shift definitions to rows showing the name, a "start~end Nh" line and a status label.
 */
package com.example.module_schedule.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.ShiftManagerBean

class ShiftManagerAdapter : BaseQuickAdapter<ShiftManagerBean, BaseViewHolder>(R.layout.item_schedule_manager_class) {
    override fun convert(holder: BaseViewHolder, item: ShiftManagerBean) {
        holder.setText(R.id.tv_day, item.name)
        holder.setText(R.id.tv_time, item.workStartTime + "~" + item.workEndTime + " " + item.workHours + "h")
        // Only isEnable equal to 1 shows "已开启" in blue_two. Any other value, 0 included, shows
        // "已关闭" in black_two. Both branches set text and colour, so a recycled row never keeps the
        // other state's look.
        if (item.isEnable == 1) {
            holder.setText(R.id.tv_status, "已开启")
            holder.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.blue_two))
        } else {
            holder.setText(R.id.tv_status, "已关闭")
            holder.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.black_two))
        }
    }
}
