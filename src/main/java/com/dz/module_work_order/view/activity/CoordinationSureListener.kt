/*
 * Confirm callback of the detail screen: shows the loading dialog, then passes both strings to
 * coordinatedAction.
 */
package com.dz.module_work_order.view.activity

internal class CoordinationSureListener(private val activity: WorkOrderDetailActivity) : (String, String) -> Unit {

    override fun invoke(id: String, s: String) {
        activity.showLoadingDialog()
        activity.mViewModel!!.coordinatedAction(id, s)
    }

}
