/*
 * Passes each of the module's three fragment classes to ModuleHelper.injectClass, paired with a
 * route-style string key. The JvmName gives Java callers the facade name WorkOrderManagerKt
 * instead of the default WorkOrderManagerKtKt.
 */
@file:JvmName("WorkOrderManagerKt")

package com.dz.module_work_order.manager

import com.dz.module_base.utils.ModuleHelper
import com.dz.module_work_order.view.fragment.OvertimeApproveListFragment
import com.dz.module_work_order.view.fragment.WorkOrderListFragment
import com.dz.module_work_order.view.fragment.WorkOrderMainFragment

/**
 * Nothing reaches ModuleHelper until this function is called.
 */
fun initWorkOrder() {
    ModuleHelper.injectClass("/module_work_order/WorkOrderMainFragment", WorkOrderMainFragment::class.java)
    ModuleHelper.injectClass("/module_work_order/WorkOrderListFragment", WorkOrderListFragment::class.java)
    ModuleHelper.injectClass("/module_work_order/OvertimeApproveListFragment", OvertimeApproveListFragment::class.java)
}
