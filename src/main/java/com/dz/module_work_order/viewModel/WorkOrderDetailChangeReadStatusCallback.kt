/*
 * Takes the reply to the read-status update and does nothing with it, so the result is dropped.
 */
package com.dz.module_work_order.viewModel

import com.dz.module_base.bean.base.BaseResponse

/**
 * 更新工单已读状态回调
 */
internal object WorkOrderDetailChangeReadStatusCallback :
    (BaseResponse<Any>) -> Unit {
    override fun invoke(response: BaseResponse<Any>) {}
}
