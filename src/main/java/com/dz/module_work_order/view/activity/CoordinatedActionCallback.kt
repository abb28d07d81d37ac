/*
 * Runs the coordinated action for the selected list row: it shows a loading dialog, then hands the
 * id, voice path and row data to the view model.
 */
package com.dz.module_work_order.view.activity

// 工单列表->协助执行方法
internal class CoordinatedActionCallback(private val activity: MineWorkOrderListActivity) :
    Function2<String, String, Unit> {
    override fun invoke(id: String, voicePath: String) {
        activity.showLoadingDialog()
        // The row data is read by the view model's currentItem index. A null currentItem throws,
        // and a null adapter passes null data.
        activity.mViewModel!!
            .coordinatedAction(
                id,
                voicePath,
                activity.adapter?.getData(
                    activity.mViewModel?.currentItem!!
                )
            )
    }
}
