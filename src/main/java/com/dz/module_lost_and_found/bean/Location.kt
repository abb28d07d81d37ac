package com.dz.module_lost_and_found.bean

/**
 * 描述　:地点信息
 */
data class Location(
    val address: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val id: Int,
    val projectId: Int,
    val updateTime: String,
    val updaterId: Int,
    val updaterName: String
)
