/*
 * Holds the details of one overtime application, including its approval chain as a list of
 * ApprovalPerson entries.
 */
package com.example.module_schedule.bean

import java.util.ArrayList

/**
 * Dates and times are kept as strings; approvalPersonList is a mutable ArrayList behind a val
 * reference, so callers can still change its contents.
 */
data class ApplyDetailOvertime(
    val applyDoc: String,
    val applyPersonNo: String,
    val approvalPersonIds: String,
    val approvalPersonList: ArrayList<ApprovalPerson>,
    val approvalStatus: Int,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val curApprovalPersonId: Int,
    val delFlag: Int,
    val endDate: String,
    val id: Int,
    val isCurDay: Int,
    val orgId: Int,
    val overtimeDays: String,
    val overtimeMinutes: Int,
    val overtimePersonId: Int,
    val overtimePersonName: String,
    val overtimeTime: String,
    val projectId: Int,
    val shiftId: Int,
    val shiftName: String,
    val startDate: String,
    val status: Int,
    val tenantId: Int,
    val workEndTime: String,
    val info: String,
    val workStartTime: String
)
