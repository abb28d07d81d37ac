/*
 * Lists today's shifts with a coloured head count, the shift name, the work time and the hours.
 * Colours cycle by row just as in the team list. It also has a helper that shortens clock strings.
 */
package com.example.module_schedule.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.TodayBean

class TodayAdapter : BaseQuickAdapter<TodayBean, BaseViewHolder>(R.layout.item_today_schedule) {
    val colors = arrayOf(R.color.blue, R.color.green, R.color.yellow)
    override fun convert(holder: BaseViewHolder, item: TodayBean) {
        val i = colors[holder.layoutPosition % colors.size]
        holder.setTextColor(R.id.tv_num, ContextCompat.getColor(context, i))
        holder.setText(R.id.tv_num, "" + item.nums)
        holder.setText(R.id.tv_dayshift, item.shiftName)
        holder.setText(R.id.tv_time, item.workTime)
        holder.setText(R.id.tv_hour, item.workHours + "h")
    }

    // "HH:mm:ss" -> "HH:mm"
    fun getTime(s: String): String {
        // The string is shortened only when it splits into exactly three parts, so "08:30:00"
        // becomes "08:30". "08:30", strings with no colon and "" come back unchanged.
        return if (s.isEmpty()) "" else if (s.contains(":")) {
            val split = s.split(":")
            if (split.size == 3)
                "${split[0]}:${split[1]}"
            else s
        } else s
    }
}
