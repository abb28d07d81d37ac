/*
 * Marks the selected order as processed: shows loading, then passes the staff id, the opinion and
 * the current row's data to the view model.
 */
package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

// 工单列表——>已处理回调
internal class ProcessedCallback(private val activity: MineWorkOrderListActivity) :
    Function3<Staff?, String, ArrayList<String>, Unit> {
    override fun invoke(data: Staff?, opinion: String, pictureUrlList: ArrayList<String>) {
        activity.showLoadingDialog()
        // A null staff or currentItem throws here, while the loading dialog is showing.
        activity.mViewModel!!
            .processed(data!!.id, opinion, activity.adapter?.getData(
                activity.mViewModel?.currentItem!!))
    }
}
