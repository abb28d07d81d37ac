/*
 * Carries one staff member as delivered by the staff-list calls and is marked Serializable;
 * equality and hashing use only id, so two instances with equal ids match even if names or flags
 * differ.
 */
package com.evlevia.module_customer_service.bean

import java.io.Serializable

data class Staff(
    val id: Int,
    val mobilePhone: String,
    val name: String,
    val orderReceiveFlag: Boolean,
    val type: Int,
    val userNumber: String,
    val positionName: String,
    val typeName:String ,
    var pingYing:String,
    val orgId:String,
    val orgName:String
): Serializable {
    /**相等性只按id判断**/
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Staff
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        // Returning the id itself gives equal hashes for equal ids, as equals requires; a HashSet
        // holding two records with id 7 keeps only one.
        return id
    }
}
