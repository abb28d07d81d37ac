/*
 * Gathers relative endpoint paths as string constants, with no host and no leading slash, grouped
 * into task, device, project and file routes.
 */
package com.evlevia.module_equipment_management.constants

/**
 * As const vals in an object, these strings are inlined at each use and may appear in annotation
 * arguments.
 */
object EquipmentManagementUrls {
    const val getTaskList = "app/task/pageTask"

    const val getCompleteSpaceDetailList="app/task/getCompleteSpaceDetailList"

    const val getTaskDetail = "app/task/detail"

    const val applyCloseTask = "app/task/applyCloseTask"

    const val withdrawTask = "app/task/withdrawTask"

    const val auditTask = "app/task/auditTask"

    const val receiveTask = "app/task/receiveTask"

    const val assignTask = "app/task/assignTask"

    const val returnTask = "app/task/returnTask"

    const val completeTask = "app/task/completeTask"

    const val forwardTask = "app/task/forwardTask"

    const val submitTask = "app/task/submitTask"

    const val taskFlowRecordList = "app/task/taskFlowRecordList"

    /**
     * Only this path and getProjectList sit outside app/task under the app prefix.
     */
    const val projectDevice = "app/device/list"

    const val getProjectList = "app/bdp/project/getList"

    /**
     * Only path not under the app prefix.
     */
    const val uploadMultiType = "file/file/uploadMultiType"

    const val getAuditList = "app/task/auditList"

    const val myTaskList = "app/task/myTaskList"
}
