/*
 * Click handler for a popup's progress buttons: it dismisses the popup first, then forwards the
 * button and view to the activity's progressButtonClickListener.
 */
package com.dz.module_work_order.view.activity

import android.view.View
import android.widget.PopupWindow

import com.dz.module_work_order.bean.ProgressButton

internal class MorePopButtonHandler(private val pop:PopupWindow,private val activity: WorkOrderDetailActivity) :(ProgressButton, View) -> Unit {
    override fun invoke(it1: ProgressButton, it2: View) {
        pop.dismiss()
        activity.progressButtonClickListener(it1,it2)
    }
}
