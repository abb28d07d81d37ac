/*
 * Forwards each button press, with its work order and list position, unchanged to the fragment's
 * actionButtonClick, so the handler can be passed as a function value.
 */
package com.dz.module_work_order.view.fragment

import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder

/**
 * 将按钮点击转交给 WorkOrderListFragment.actionButtonClick
 */
internal class ActionButtonClickReference(private val fragment: WorkOrderListFragment) :
    (ProgressButton, WorkOrder, Int) -> Unit {

    override fun invoke(button: ProgressButton, workOrder: WorkOrder, position: Int) {
        fragment.actionButtonClick(button, workOrder, position)
    }
}
