package com.example.module_schedule.bean

import java.util.ArrayList

/**
 * description：组织结构数构建
 *
 */
data class OrganizationInfo(
    val id: Long,
    val name: String,
    val parentId: Long,
    val fullPath: String,
    var children: ArrayList<OrganizationInfo>,
    var check: Boolean = false
)
