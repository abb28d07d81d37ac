/*
 * Confirms a dispatch: shows a loading dialog, then sends the chosen staff id, the opinion and the
 * selected row's data to the view model.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

// 工单列表->确认派单
internal class DispatchCallback(private val activity: MineWorkOrderListActivity) :
    Function3<Staff?, String, ArrayList<String>, Unit> {
    override fun invoke(data: Staff?, opinion: String, pictureUrlList: ArrayList<String>) {
        activity.showLoadingDialog()
        // A null staff or currentItem throws here, after the loading dialog is already showing.
        activity.mViewModel!!
            .dispatch(data!!.id, opinion, activity.adapter?.getData(
                activity.mViewModel?.currentItem!!))
    }
}
