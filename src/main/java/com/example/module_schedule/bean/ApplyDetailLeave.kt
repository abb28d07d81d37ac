package com.example.module_schedule.bean

/**
 * Description: 请假申请详情
 */
data class ApplyDetailLeave(val applyDoc: String,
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
                            val leaveDays: String,
                            val leaveMinutes: Int,
                            val leavePersonId: Int,
                            val leavePersonName: String,
                            val leaveTime: String,
                            val orgId: Int,
                            val projectId: Int,
                            val shiftId: Int,
                            val shiftName: String,
                            val startDate: String,
                            val status: Int,
                            val tenantId: Int,
                            val info: String,
                            val workEndTime: String,
                            val workStartTime: String)
