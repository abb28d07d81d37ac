/*
 * Holds one shift record as an immutable data class, so the generated equals, hashCode and copy
 * cover all twenty-two fields; every field is non-null, and no parsing or conversion happens here.
 */
package com.example.module_schedule.bean

data class ShiftPeopleBean(
    val createTime: String,
    val delFlag: Int,
    val firstShift: Int,
    val hasShift: Int,
    val id: Int,
    val isCalWorkTime: Int,
    val opeNodeTime: String,
    val orgId: Int,
    val projectId: Int,
    val restTime: String,
    val shiftDate: String,
    val shiftDateStr: String,
    val shiftId: Int,
    val shiftName: String,
    val tenantId: Int,
    val userId: Int,
    val userName: String,
    val workEndTime: String,
    val workHours: String,
    val workStartEndTimeStr: String,
    val workStartTime: String,
    val workTime: Int
)
