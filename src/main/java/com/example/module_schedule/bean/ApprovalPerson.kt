/*
 * Holds one approver's entry in an approval chain: who approves, at which approvalOrder, and with
 * what approvalResult and approvalTime.
 */
package com.example.module_schedule.bean

data class ApprovalPerson(
    val approvalOrder: Int,
    val approvalPersonId: Int,
    val approvalResult: Int,
    val approvalTime: String,
    val createTime: String,
    val delFlag: Int,
    val id: Int,
    val info: String,
    val opeRelId: Int,
    val positionName: String,
    val status: Int,
    val tenantId: Int,
    val type: Int,
    val userName: String
)
