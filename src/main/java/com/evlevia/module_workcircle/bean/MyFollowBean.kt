/*
 * Immutable data class holding one follow record's fields, with equality, hashing and copy
 * generated from all eleven properties.
 */
package com.evlevia.module_workcircle.bean

data class MyFollowBean(
    val avatar: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val followId: Int,
    val id: Int,
    val orgName: String,
    val followName: String,
    val positionName: String,
    val tenantId: Int
)
