/*
 * Binds each team to a row showing its name, its info text and its head count. personNum is joined
 * to an empty string so setText receives text rather than a number.
 */
package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.TeamInfo

class TeamManagerAdapter : BaseQuickAdapter<TeamInfo, BaseViewHolder>(R.layout.item_schedule_manager_team) {
    override fun convert(holder: BaseViewHolder, item: TeamInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_info, item.info)
        holder.setText(R.id.tv_num, "" + item.personNum)
    }
}
