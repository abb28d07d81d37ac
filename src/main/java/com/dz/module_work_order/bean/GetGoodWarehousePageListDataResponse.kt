package com.dz.module_work_order.bean

/** The count of goods in the tool box page (`app/wms/toolBox/getUsePage`); only the total is read. */
data class GetGoodWarehousePageListDataResponse(val total: Int?)
