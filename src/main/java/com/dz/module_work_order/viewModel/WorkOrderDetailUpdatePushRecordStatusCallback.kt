/*
 * Takes the reply to the push-record status update and does nothing with it, so the result is
 * dropped.
 */
package com.dz.module_work_order.viewModel

import com.dz.module_base.bean.base.BaseResponse

/**
 * 更新工单推送记录状态回调
 */
internal object WorkOrderDetailUpdatePushRecordStatusCallback :
    (BaseResponse<Any>) -> Unit {
    override fun invoke(response: BaseResponse<Any>) {}
}
