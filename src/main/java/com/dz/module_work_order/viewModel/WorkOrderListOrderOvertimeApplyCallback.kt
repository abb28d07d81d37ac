/*
 * Handles the overtime application reply on the list screen: it overwrites the response data with
 * a fixed string and shows a success snackbar.
 */
package com.dz.module_work_order.viewModel

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.snackBar

internal object WorkOrderListOrderOvertimeApplyCallback : (BaseResponse<Any>) -> Unit {
    override fun invoke(response: BaseResponse<Any>) {
        response.data = "001"
        snackBar("申请成功")
    }
}
