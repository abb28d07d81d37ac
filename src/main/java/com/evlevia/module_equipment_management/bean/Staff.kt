/*
 * Holds a staff member's details in a serializable data class whose equality and hash code rest on
 * id alone.
 */
package com.evlevia.module_equipment_management.bean

import java.io.Serializable

data class Staff(
    val id: String,
    var name: String,
    val mobilePhone: String? = null,
    val orderReceiveFlag: Boolean? = null,
    val type: Int? = null,
    val userNumber: String? = null,
    val positionName: String? = null,
    val typeName: String?=null,
    var pingYing: String?=null,
    val orgId: String?=null,
    val orgName: String?=null
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Staff

        // Only id is compared, so instances differing in name or pingYing still count as equal,
        // matching hashCode below.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }


}
