/*
 * Shows the loading dialog, then hands the string to the view model's orderCancel.
 */
package com.dz.module_work_order.view.activity

internal class CancelOrderHandler(private val activity: WorkOrderDetailActivity) :
    (String) -> Unit {
    override fun invoke(it: String) {
        activity.showLoadingDialog()
        activity.mViewModel?.orderCancel(it)
    }

}
