/*
 * Serializable staff record with mostly optional contact, position and department details,
 * compared and hashed by id alone.
 */
package com.dz.module_work_order.bean

import java.io.Serializable

data class Staff(val id: String,
                 var name: String,
                 val mobilePhone: String?=null,
                 val orderReceiveFlag: Boolean?=null,
                 val type: Int?=null,
                 val userNumber: String?=null,
                 val positionName: String?=null,
                 val typeName: String?=null,
                 var pingYing: String?=null,
                 val orgId: String?=null,//部门orgId
                 val orgName:String?=null,//部门名称
):Serializable{
    /**
     * Records sharing an id but differing in name or pingYing are equal, so a hash set keeps only
     * one per id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Staff

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
