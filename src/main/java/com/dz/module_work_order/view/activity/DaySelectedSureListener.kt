/*
 * Builds a zero-padded year-month-day string from three picker values and routes it by the
 * button's action code.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.ProgressButton

internal class DaySelectedSureListener(private val button: ProgressButton?, private val activity: WorkOrderDetailActivity) :
    (String, String, String) -> Unit {
    override fun invoke(s: String, s2: String, s3: String) {
        // Each picker value carries a trailing unit character that is cut off
        val year = s.subSequence(0, s.length - 1).toString()
        var month = s2.subSequence(0, s2.length - 1).toString()
        var day = s3.subSequence(0, s3.length - 1).toString()
        // Single digits get a leading zero, so "7" becomes "07".
        day = if (day.length == 1) "0$day" else day
        month = if (month.length == 1) "0$month" else month
        // Code "45" fetches that day's available times; any other code, or a null button, opens
        // the margin-time picker.
        if (button?.type == "45") {
            activity.mViewModel?.getAvailableConfigTime("$year-$month-$day")
        } else {
            activity.showAppointmentMarginTime("$year-$month-$day", button)
        }
    }

}
