/*
 * Immutable record of one comment, linking its text and author to a project and task.
 */
package com.evlevia.module_workcircle.bean

data class CommentBean(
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
