package com.evlevia.module_equipment_management.bean

/**
 * 任务执行类别
 */
data class TaskExecuteType(
    val dictTypeCode: String,
    val id: Int,
    val name: String,
    val sort: Int,
    val status: Boolean,
    val tenantId: Int,
    val value: String,
    public var selected: Boolean = false
)
