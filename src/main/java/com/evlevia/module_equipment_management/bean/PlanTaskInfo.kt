/*
 * Holds one plan task record: project, schedule, executor, assignment and audit fields. It also
 * derives a display label from the numeric plan status. statusText is recomputed from planStatus
 * on every read. Codes 1 to 7 map to fixed labels, and any other value, including 0 or a negative
 * number, gives an empty string.
 */
package com.evlevia.module_equipment_management.bean

//计划状态
//(1->已通过,2->已启动,3->已停止,4->已结束,5->待审核，6->已驳回，7->已撤回)
data class PlanTaskInfo(
    val id: Int,
    val tenantId: Int,
    val projectId: Int,
    val projectName: String,
    val planName: String,
    val taskType: Int, //任务类型
    val taskExecuteType: Int,//任务执行类型
    val taskExecutePositionId: String,//任务执行岗位id
    val taskExecutePositionName: String,//任务执行岗位名称
    val planStartTime: String,
    val planEndTime: String,
    val holidayFlag: Int,//节假日标志
    val planStatus: Int,//计划状态
    val createTime: String,
    val updateTime: String,
    val delFlag: Int,
    val patrolPlan: Int,
    val maintainPlan: Int,
    val meterReadPlan: Int,
    val dailyPatrolPlan: Int,
    val dailySelfCheckPlan: Int,
    val dailySpotCheckPlan: Int,
    val specialCategoryId: Int,
    val specialCategoryName: String,
    val taskExecuteTypeName: String, //任务执行类型名称
    val taskAssignId: Int, //任务分派用户id
    val taskAssignName: String, //任务分派用户名称
    val creatorId: Int, //创建人ID
    val creatorName: String, //创建人名称
    val updaterId: Int,
    val updaterName: String//更新人名称
) {
    //计划状态文字，未知状态为空串
    val statusText: String
        get() = when (planStatus) {
            // Codes are matched exactly, so a planStatus of 8 falls through to the else branch and
            // shows an empty string.
            1 -> "已通过"
            2 -> "已启动"
            3 -> "已停止"
            4 -> "已结束"
            5 -> "待审核"
            6 -> "已驳回"
            7 -> "已撤回"
            else -> ""
        }
}
