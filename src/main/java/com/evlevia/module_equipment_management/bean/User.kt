/*
 * Carries one user's identity, organisation and position details as read-only values, plus one
 * mutable selection flag.
 */
package com.evlevia.module_equipment_management.bean

data class User(
    val id: Int,
    val mobilePhone: String,
    val name: String,
    val orderReceiveFlag: Boolean,
    val orgId: Int,
    val orgName: String,
    val positionId: Int,
    val positionName: String,
    val type: Int,
    val typeName: String,
    val userNumber: String,
    var selected: Boolean = false
)
