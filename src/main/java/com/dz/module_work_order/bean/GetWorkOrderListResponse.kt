package com.dz.module_work_order.bean

import com.dz.module_base.bean.base.PageBean

/** A page of work orders. */
typealias GetWorkOrderListResponse = PageBean<WorkOrder>
