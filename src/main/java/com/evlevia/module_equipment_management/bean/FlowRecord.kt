/*
 * Holds one flow step of a plan's task, recording who created and submitted it, its status code
 * with a display name, and remarks.
 */
package com.evlevia.module_equipment_management.bean

data class FlowRecord(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val creatorPhone: String,
    val delFlag: Int,
    val flowInfo: String,
    val id: Int,
    val planId: Int,
    val remarkInfo: String,
    val submitTime: String,
    val taskId: Long,
    val taskStatus: Int,
    val taskStatusName: String,
    val tenantId: Int
)
