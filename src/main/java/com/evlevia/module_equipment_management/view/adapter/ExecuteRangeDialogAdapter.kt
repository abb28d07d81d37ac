/*
 * Shows each ProjectMemberInfo as a name row whose check icon is visible only when selected is
 * set, and LoadMoreModule lets the list page in more members. The icon is hidden explicitly in the
 * other branch, so a recycled row never keeps an earlier check.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.ProjectMemberInfo

class ExecuteRangeDialogAdapter :
    BaseQuickAdapter<ProjectMemberInfo, BaseViewHolder>(
        R.layout.item_execute_range_dialog, null
    ), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ProjectMemberInfo) {
        holder.setText(R.id.tv_execute_range, item.name)
        if (item.selected) {
            holder.setVisible(R.id.iv_checked, true)
        } else {
            holder.setGone(R.id.iv_checked, true)
        }
    }
}
