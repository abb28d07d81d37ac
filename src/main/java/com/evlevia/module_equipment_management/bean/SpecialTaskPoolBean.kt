/*
 * Holds one task record as a read-only value with no behaviour of its own. Every field is a
 * constructor property, so equality, hashing, toString and copy cover all of them.
 */
package com.evlevia.module_equipment_management.bean

/**
 * Every property is non-nullable, so each one needs a value when an instance is built. Several
 * values come as code and name pairs, such as taskStatus with taskStatusName. Nothing here keeps
 * the two sides of a pair in step, so a copy that changes one should change the other.
 */
data class SpecialTaskPoolBean(
    val actualWorkHour: Int,
    val buttonFlag: Int,
    val cheatFlag: Int,
    val dailyPatrolPlan: Int,
    val dailySelfCheckPlan: Int,
    val dailySpotCheckPlan: Int,
    val delFlag: Int,
    val frequency: String,
    val frequencyId: Int,
    val hasImg: Int,
    val id: String,
    val maintainPlan: Int,
    val meterReadPlan: Int,
    val patrolPlan: Int,
    val planId: Int,
    val projectId: Int,
    val projectName: String,
    val specialCategoryId: String,
    val specialCategoryName: String,
    val systemWorkHour: Int,
    val taskAssignId: Int,
    val taskAssignName: String,
    val taskDate: String,
    val taskExecutePositionId: String,
    val taskExecutePositionName: String,
    val taskExecuteType: Int,
    val taskExecuteTypeName: String,
    val taskExecutorId: Int,
    val taskExecutorName: String,
    val taskFinishNum: Int,
    val taskLimitEndTime: String,
    val taskLimitStartTime: String,
    val taskName: String,
    val taskSpaceNum: Int,
    val taskStatus: Int,
    val taskStatusName: String,
    val taskType: Int,
    val taskWorkHour: Int,
    val tenantId: Int,
    val updateTime: String
)
