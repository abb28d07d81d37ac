/*
 * Transfer confirm callback of the staff picker: shows the loading dialog, then passes the staff
 * id and text to orderTransfer.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

import java.util.ArrayList

internal class TransferSureListener(private val activity: WorkOrderDetailActivity) :
    (Staff?, String, ArrayList<String>) -> Unit {
    override fun invoke(staff: Staff?, s: String, l: ArrayList<String>) {
        activity.showLoadingDialog()
        activity.mViewModel!!.orderTransfer(staff!!.id, s)
    }

}
