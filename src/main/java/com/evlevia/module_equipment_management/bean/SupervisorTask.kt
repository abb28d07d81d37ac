package com.evlevia.module_equipment_management.bean

/**
 * 监管任务
 */
data class SupervisorTask(
    val categoryId: Int,
    val categoryName: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val id: String,
    val imgId: Int,
    val auditStatus: Int,
    val problemDescription: String,
    val projectId: Int,
    val projectName: String,
    val suggestion: String,
    val taskDate: String,
    val taskExecutePositionId: String,
    val taskExecutePositionName: String,
    val taskExecuteType: Int,
    val taskExecuteTypeName: String,
    val taskLimitEndTime: String,
    val taskLimitStartTime: String,
    val taskName: String,
    val taskStatus: Int,
    val buttonFlag: Int,
    val taskStatusName: String,
    val tenantId: Int,
)
