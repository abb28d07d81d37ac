/*
 * Turns a picked year, month and day into a zero-padded yyyy-MM-dd string. It then routes that
 * string either to the view model's available-time lookup or to the fragment's appointment margin
 * handler, depending on the button type.
 */
package com.dz.module_work_order.view.fragment

import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder

/**
 * 日期选择回调：拼成 yyyy-MM-dd 后继续处理
 */
internal class BirthdaySelectedLambda(
    private val button: ProgressButton?,
    private val fragment: WorkOrderListFragment,
    private val position: Int,
    private val workOrder: WorkOrder
) : (String, String, String) -> Unit {

    override fun invoke(year: String, month: String, day: String) {
        //去掉末尾的单位字符
        val yearValue = year.subSequence(0, year.length - 1).toString()
        var monthValue = month.subSequence(0, month.length - 1).toString()
        var dayValue = day.subSequence(0, day.length - 1).toString()
        if (dayValue.length == 1) {
            dayValue = "0$dayValue"
        }
        if (monthValue.length == 1) {
            monthValue = "0$monthValue"
        }
        // For type "45" the row position is stored in the view model before the lookup; a null
        // button falls to the else branch.
        if (button?.type == "45") {
            fragment.mViewModel?.currentItem = position
            fragment.mViewModel?.getAvailableConfigTime(workOrder, "$yearValue-$monthValue-$dayValue")
        } else {
            fragment.showAppointmentMarginTime("$yearValue-$monthValue-$dayValue", position, workOrder, button)
        }
    }
}
