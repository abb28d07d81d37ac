/*
 * One tab: the status values it covers, its name and count, and an optional fragment type.
 */
package com.dz.module_work_order.bean

data class WorkOrderTab(
        var status: List<Int>,
        var statusName: String,
        var statusCount: Int,
        //跳转的fragment的类型
        var fragmentType: Int? = null)
