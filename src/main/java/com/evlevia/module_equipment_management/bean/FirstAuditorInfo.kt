/*
 * Holds one user record offered for auditor selection, with a mutable checked flag, and builds a
 * display label from name, position and organisation.
 */
package com.evlevia.module_equipment_management.bean

data class FirstAuditorInfo(
    val allRoleId: String,
    val allRoleName: String,
    val birthday: String,
    val certificateNames: String,
    val dataSource: Int,
    val email: String,
    val id: Int,
    val mobilePhone: String,
    val name: String,
    val nickname: String,
    val orderReceiveFlag: Boolean,
    val orgFullPath: String,
    val orgId: Int,
    val orgName: String,
    val positionId: Int,
    val positionName: String,
    val sex: Int,
    val status: Int,
    val type: Int,
    val typeName: String,
    val userNumber: String,
    val wechat: String,
    var checked: Boolean = false
) {
    // Second part of the "-"-separated org name, or the whole name when there is no separator
    private fun firstOrgName(): String {
        // Only index 1 is used, so "A-B-C" yields "B"; an empty orgName splits into one empty
        // string, giving an empty result.
        val org = orgName.split("-")
        return when {
            org.size > 1 -> org[1]
            org.size == 1 -> org[0]
            else -> ""
        }
    }

    fun nameAndOrg(): String {
        var st = name
        // Empty parts are skipped, so name "N", an empty position and org "A-B" give "N/B".
        if (positionName.isNotEmpty()) st += "/$positionName"
        if (firstOrgName().isNotEmpty()) st += "/${firstOrgName()}"
        return st
    }
}
