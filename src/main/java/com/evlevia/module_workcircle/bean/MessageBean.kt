/*
 * Carries one message record: creator, position, text info, linked task, and a numeric type with
 * its display name.
 */
package com.evlevia.module_workcircle.bean

/**
 * Unlike Img, this is not Parcelable.
 */
data class MessageBean(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val id: Int,
    val noticeId: Int,
    val positionId: Int,
    val positionName: String,
    val info: String,
    val taskId: String,
    val tenantId: Int,
    val type: Int,
    val typeName: String

)
