/*
 * Immutable record of one follow link, pairing creator and followed ids and names with
 * organisation, position and avatar.
 */
package com.evlevia.module_workcircle.bean

data class FansBeans(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val followId: Int,
    val followName: String,
    val id: Int,
    val orgName: String,
    val positionName: String,
    val avatar: String,
    val tenantId: Int
)
