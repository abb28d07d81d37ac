/*
 * Holds one delayed task record: its project, service category, executor and assigner, work hours,
 * frequency, time limits, delay days and reason, and plan flags. Two helpers turn the numeric task
 * status and audit status codes into display labels.
 */
package com.evlevia.module_equipment_management.bean

/**
 * Every constructor property is a non-null val, so a built instance never changes; callers make an
 * altered record with copy(). The data class also gives equals, hashCode and toString over all of
 * these fields.
 */
data class DelayTaskInfo(
    val id: String,                      // 主键ID
    val tenantId: Int,                    // 租户ID
    val planId: Int,                      // 计划ID
    val projectId: Int,                   // 项目ID
    val projectName: String,              // 项目名称
    val taskName: String,                 // 任务名称
    val taskType: Int,                    // 任务类型
    val businessType: Int,                // 业态
    val serviceCategoryId: String,        // 服务类别ID
    val serviceCategoryName: String,      // 服务类别名称
    val serverId: Int,
    val serverName: String,
    val systemWorkHour: Int,              // 系统工时
    val actualWorkHour: Int,              // 实际工时
    val taskWorkHour: Int,                // 任务工时
    val taskSpaceNum: Int,                // 任务空间个数
    val taskFinishNum: Int,               // 完成数
    val frequency: String,                // 任务频次
  val taskDate: String,                 // 任务日期
    val taskStatus: Int,                  // 任务状态
    val auditStatus: Int,                 // 审核状态
    val taskExecutorId: Int,              // 执行人id
    val taskExecutorName: String,         // 执行人姓名
    val taskAssignId: Int,                // 指派人id
    val taskAssignName: String,           // 指派人姓名
    val taskExecuteType: Int,             // 执行类型
    val taskExecuteRangeId: String,       // 执行范围
    val taskExecuteRangeName: String,     // 执行范围名称
    val taskExecutePositionId: String,    // 执行部位
    val taskExecutePositionName: String,  // 执行部位名称
    val delayDays: Int,                   // 延期天数
    val delayReason: String,              // 延期原因
    val taskOperationOrder: Int,          // 操作顺序
    val taskLimitStartTime: String,       // 任务限制开始时间
    val taskLimitEndTime: String,         // 任务限制结束时间
    val delFlag: Int,                     // 是否删除
    val projectBusinessTypeId: Int,       // 业态类型ID
    val projectBusinessTypeName: String,  // 业态类型名称
    val cheatFlag: Int,                   // 是否作弊
    val taskFrequencyType: Int,           // 频次类型
    val patrolPlan: Int,                  // 巡检计划
    val maintainPlan: Int,                // 保养计划
    val meterReadPlan: Int,               // 抄表计划
    val dailyPatrolPlan: Int,             // 每日巡检计划
    val dailySelfCheckPlan: Int,          // 每日自检计划
    val dailySpotCheckPlan: Int,          // 每日抽检计划
    val hasImg: Int,                      // 是否有图片
    val updateTime: String,               // 更新时间
    val frequencyId: Int,                 // 频次id
    val specialCategoryId: String,        // 专项类别id
    val specialCategoryName: String,      // 专项名称
    val businessTypeName: String,
    val taskExecuteTypeName: String,
    val taskStatusName: String,
    val taskOperationOrderName: String,
    val taskFrequencyTypeName: String,
){
    /**
     * 任务状态文本
     */
    fun getStatusText(): String {
        // The task status codes run from 1 to 10. Any other value, including 0 or a negative
        // number, falls through to an empty string, so a caller showing the label gets a blank
        // instead of an error. For example, taskStatus 7 returns "已超期".
        return when (taskStatus) {
            1 -> "待开启"
            2 -> "待执行"
            3 -> "执行中"
            4 -> "待审核"
            5 -> "已完成"
            6 -> "已关闭"
            7 -> "已超期"
            8 -> "未完成"
            9 -> "即将超期"
            10 -> "延期完成"
            else -> ""
        }
    }

    /**
     * 审核状态文本
     */
    fun getAuditStatusText(): String {
        // Audit codes use their own numbering from 10 to 13, apart from the task status codes. An
        // auditStatus of 1 therefore returns an empty string, even though 1 is a valid task
        // status.
        return when (auditStatus) {
            10 -> "待审批"
            11 -> "审批通过"
            12 -> "审批驳回"
            13 -> "撤回"
            else -> ""
        }
    }
}
