/*
 * Holds a project member with its position, users and a mutable selection flag that starts false.
 */
package com.evlevia.module_equipment_management.bean

data class ProjectMemberInfo(
    val id: String,
    val name: String,
    val positionId: Int, //岗位id
    val positionName: String, //岗位名称
    val userList: List<User>,
    var selected: Boolean = false //是否选中
)
