/*
 * Holds one praise record on a task, with its creator and tenant.
 */
package com.evlevia.module_workcircle.bean

data class WorkPraise(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val id: Int,
    val taskId: String,
    val tenantId: Int
)
