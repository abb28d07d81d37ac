/*
 * Passes a tapped image's position, string and view unchanged to the activity's
 * finishImageClickListener.
 */
package com.dz.module_work_order.view.activity

import android.view.View

internal class WorkOrderDetailReportImageClickListener(private val activity: WorkOrderDetailActivity) :
    (Int, String, View) -> Unit {
    override fun invoke(position: Int, p1: String, p2: View) {
        activity.finishImageClickListener(position, p1, p2)
    }
}
