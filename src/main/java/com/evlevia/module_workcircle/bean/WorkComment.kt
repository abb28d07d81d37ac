/*
 * Immutable data class holding one comment's text, creator, project, task and tenant fields.
 */
package com.evlevia.module_workcircle.bean

data class WorkComment(
    val content: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val id: Int,
    val projectId: Int,
    val taskId: String,
    val tenantId: Int
)
