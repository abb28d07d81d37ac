/*
 * Wraps the detail screen's progress-button handler as a (ProgressButton, View) -> Unit function
 * value that a click listener can take.
 */
package com.dz.module_work_order.view.activity

import android.view.View

import com.dz.module_work_order.bean.ProgressButton

internal class WorkOrderDetailItemClickListener(private val activity: WorkOrderDetailActivity) :
    (ProgressButton, View) -> Unit {
    /**
     * Passes the clicked button and view to progressButtonClickListener.
     */
    override fun invoke(p0: ProgressButton, p1: View) {
        activity.progressButtonClickListener(p0, p1)
    }
}
