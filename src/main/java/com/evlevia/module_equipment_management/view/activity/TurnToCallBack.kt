/*
 * Handles a TaskHttp result for EquipmentMyTaskActivity: the loading dialog is dismissed in both
 * cases, and success then triggers onRefresh.
 */
package com.evlevia.module_equipment_management.view.activity

import com.evlevia.module_equipment_management.utils.TaskHttp

class TurnToCallBack(private val activity: EquipmentMyTaskActivity) : TaskHttp.HttpCallBack {
    override fun fail(any: Any?) {
        activity.dismissLoadingDialog()
    }

    override fun success(any: Any?) {
        activity.dismissLoadingDialog()
        activity.onRefresh()
    }
}
