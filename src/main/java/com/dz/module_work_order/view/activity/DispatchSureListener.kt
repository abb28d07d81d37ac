/*
 * Dispatch confirm callback of the staff picker: shows the loading dialog, then sends the picked
 * staff's id and the text.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

import java.util.ArrayList

internal class DispatchSureListener(private val activity: WorkOrderDetailActivity) : (Staff?, String, ArrayList<String>) -> Unit {
    override fun invoke(staff: Staff?, s: String, l: ArrayList<String>) {
        activity.showLoadingDialog()
        activity.mViewModel!!.dispatch(staff!!.id, s)
    }
}
