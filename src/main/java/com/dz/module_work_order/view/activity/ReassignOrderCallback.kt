/*
 * Reassigns the selected order: shows a loading dialog, then gives the chosen staff id, the
 * opinion and the current row's data to the view model.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

// 工单列表->重新工单执行方法
internal class ReassignOrderCallback(private val activity: MineWorkOrderListActivity) :
    Function3<Staff?, String, ArrayList<String>, Unit> {
    override fun invoke(data: Staff?, opinion: String, pictureUrlList: ArrayList<String>) {
        activity.showLoadingDialog()
        // The staff must be non-null, and so must the view model with its currentItem. If the
        // adapter is null, null row data is sent.
        activity.mViewModel!!
            .reassignOrder(
                data!!.id,
                opinion,
                activity.adapter?.getData(
                    activity.mViewModel?.currentItem!!
                )
            )
    }
}
