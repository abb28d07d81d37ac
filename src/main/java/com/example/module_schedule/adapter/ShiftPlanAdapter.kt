/*
 * Lists shifts, each with the number of people planned for it. The counts come from a separate
 * ShiftBean list passed in through setNums.
 */
package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.ShiftManagerBean

class ShiftPlanAdapter : BaseQuickAdapter<ShiftManagerBean, BaseViewHolder>(R.layout.item_schedule_plan) {
    var list: ArrayList<ShiftBean>? = null

    override fun convert(holder: BaseViewHolder, item: ShiftManagerBean) {
        holder.setText(R.id.tv_day, item.name)
        holder.setText(R.id.tv_time, item.workStartTime + "~" + item.workEndTime + " " + item.workHours + "h")
        // The default of "0" means a shift with no matching ShiftBean, or a null list, never keeps
        // a count left over from a recycled row.
        holder.setText(R.id.tv_status, "0")
        if (list != null && list!!.isNotEmpty())
            for (datum in list!!) {
                // Matching is by shift id. If several ShiftBeans share a shiftId, the last one in
                // the list sets the count.
                if (item.id == datum.shiftId) {
                    if (datum.personList == null || datum.personList.isEmpty())
                        holder.setText(R.id.tv_status, "0")
                    else holder.setText(R.id.tv_status, datum.personList.size.toString())
                }
            }

    }

    /**
     * Replaces the count source and rebinds all rows so the counts update.
     */
    fun setNums(shiftBeans: ArrayList<ShiftBean>) {
        this.list = shiftBeans
        notifyDataSetChanged()
    }
}
