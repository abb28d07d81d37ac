/*
 * Forwards the selected order: shows loading, then sends the chosen staff id, the opinion and the
 * current row's data to the view model.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

// 工单列表->转单执行方法
internal class ForwardCallback(private val activity: MineWorkOrderListActivity) :
    Function3<Staff?, String, ArrayList<String>, Unit> {
    override fun invoke(data: Staff?, opinion: String, pictureUrlList: ArrayList<String>) {
        activity.showLoadingDialog()
        // The loading dialog is shown first, so a null staff or currentItem throws while it is
        // visible.
        activity.mViewModel!!
            .forward(data!!.id, opinion, activity.adapter?.getData(
                activity.mViewModel?.currentItem!!))
    }
}
