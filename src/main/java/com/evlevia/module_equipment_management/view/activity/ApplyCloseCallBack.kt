/*
 * Callback for a TaskHttp request from EquipmentMyTaskActivity: either outcome closes the loading
 * dialog, and success also calls loadNotCache on mViewModel when it is set.
 */
package com.evlevia.module_equipment_management.view.activity

import com.evlevia.module_equipment_management.utils.TaskHttp

class ApplyCloseCallBack(private val activity: EquipmentMyTaskActivity) : TaskHttp.HttpCallBack {
    override fun fail(any: Any?) {
        activity.dismissLoadingDialog()
    }

    override fun success(any: Any?) {
        activity.dismissLoadingDialog()
        // 刷新我的任务
        activity.mViewModel?.loadNotCache()
    }
}
