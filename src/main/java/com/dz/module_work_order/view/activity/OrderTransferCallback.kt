package com.dz.module_work_order.view.activity

import com.dz.module_work_order.bean.Staff

// 工单列表->工单转派执行方法
internal class OrderTransferCallback(private val activity: MineWorkOrderListActivity) :
    Function3<Staff?, String, ArrayList<String>, Unit> {
    /**
     * data and currentItem must be non-null or this throws; a null adapter sends a null item.
     */
    override fun invoke(data: Staff?, opinion: String, pictureUrlList: ArrayList<String>) {
        activity.showLoadingDialog()
        activity.mViewModel!!.orderTransfer(
            data!!.id, opinion, activity.adapter?.getData(
                activity.mViewModel?.currentItem!!
            )
        )
    }
}
