/*
 * Shows the loading dialog, then passes id and content, with the adapter's work order at the view
 * model's currentItem, to coordinatedAction.
 */
package com.dz.module_work_order.view.fragment

/**
 * 协调操作：对当前选中的工单发起 coordinatedAction
 */
internal class CoordinatedActionLambda(private val fragment: WorkOrderListFragment) :
    (String, String) -> Unit {

    override fun invoke(id: String, content: String) {
        fragment.showLoadingDialog()
        val model = fragment.mViewModel!!
        val order = fragment.adapter?.getData(fragment.mViewModel?.currentItem!!)
        model.coordinatedAction(id, content, order)
    }
}
