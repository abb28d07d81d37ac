package com.example.module_schedule.bean

/**
 * One row of the three approval pages (shift change, leave, overtime): the union of the fields of
 * [ApplyDetailChange], [ApplyDetailLeave] and [ApplyDetailOvertime], with the same names and types.
 * A row of one kind leaves the other kinds' fields unset.
 */
data class ExamineRecord(
    val id: Int,
    val info: String,
    val applyDoc: String,
    val applyPersonNo: String,
    val approvalPersonIds: String,
    val approvalPersonList: ArrayList<ApprovalPerson>,
    val approvalStatus: Int,
    val status: Int,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val curApprovalPersonId: Int,
    val delFlag: Int,
    val orgId: Int,
    val projectId: Int,
    val tenantId: Int,
    val shiftId: Int,
    val shiftName: String,
    val shiftDate: String,
    val shiftPersonId: Int,
    val shiftPersonName: String,
    val workStartTime: String,
    val workEndTime: String,
    val applyTime: String,
    val changeShiftDate: String,
    val changeShiftId: Int,
    val changeShiftName: String,
    val changeShiftPersonId: Int,
    val changeShiftPersonName: String,
    val changeWorkStartTime: String,
    val changeWorkEndTime: String,
    val startDate: String,
    val endDate: String,
    val isCurDay: Int,
    val leaveDays: String,
    val leaveMinutes: Int,
    val leavePersonId: Int,
    val leavePersonName: String,
    val leaveTime: String,
    val overtimeDays: String,
    val overtimeMinutes: Int,
    val overtimePersonId: Int,
    val overtimePersonName: String,
    val overtimeTime: String
)
