package com.example.module_schedule.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.TeamInfo

/**
 * Shows teams with their name and head count, and colours each count by its row position.
 */
class TeamAdapter : BaseQuickAdapter<TeamInfo, BaseViewHolder>(R.layout.item_team_schedule) {
    val colors = arrayOf(R.color.blue, R.color.green, R.color.yellow)
    override fun convert(holder: BaseViewHolder, item: TeamInfo) {
        // Colours cycle by layoutPosition: rows 0, 1 and 2 get blue, green and yellow, and row 3
        // starts over at blue.
        val i = colors[holder.layoutPosition % colors.size]
        holder.setTextColor(R.id.tv_teamNum, ContextCompat.getColor(context, i))
        holder.setText(R.id.tv_teamNum, "" + item.personNum)
        holder.setText(R.id.tv_dayshift, item.name)
    }
}
