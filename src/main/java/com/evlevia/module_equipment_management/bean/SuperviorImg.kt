/*
 * Holds one image entry: full and thumbnail URLs, plus the ids and names of its project, task,
 * creator and tenant.
 */
package com.evlevia.module_equipment_management.bean

data class SuperviorImg(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val id: Int,
    val imgUrl: String,
    val projectId: Int,
    val projectName: String,
    val taskId: String,
    val taskName: String,
    val tenantId: Int,
    val thumbImgUrl: String
)
