/*
 * Holds one shift-change application: the original shift and its person and work times sit next to
 * the `changeShift*` and `changeWork*` fields for the requested shift, along with approval people,
 * status and ownership ids.
 */
package com.example.module_schedule.bean

/**
 * As a data class, equality and hashing use every listed property, including the mutable
 * `approvalPersonList`.
 */
data class ApplyDetailChange(
    val applyDoc: String,
    val applyPersonNo: String,
    val applyTime: String,
    val approvalPersonIds: String,
    val approvalPersonList: ArrayList<ApprovalPerson>,
    val approvalStatus: Int,
    val changeShiftDate: String,
    val changeShiftId: Int,
    val changeShiftName: String,
    val changeShiftPersonId: Int,
    val changeShiftPersonName: String,
    val changeWorkEndTime: String,
    val changeWorkStartTime: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val curApprovalPersonId: Int,
    val delFlag: Int,
    val id: Int,
    val orgId: Int,
    val projectId: Int,
    val shiftDate: String,
    val shiftId: Int,
    val shiftName: String,
    val shiftPersonId: Int,
    val shiftPersonName: String,
    val status: Int,
    val tenantId: Int,
    val workEndTime: String,
    val info:String,
    val workStartTime: String
)
