/*
 * Holds one unit record, with equality and hashing overridden to depend on id alone.
 */
package com.dz.module_base.bean.storageRoom

import java.io.Serializable

data class Unit(
    val createTime: String,
    val dataSource: Int,
    val delFlag: Int,
    val id: Int,
    val isMultiUnit: Int,
    val isMultiUnitName: String,
    val name: String,
    val parentId: Int,
    val rate: Float,
    val tenantId: Int,
) : Serializable {
    /**
     * Units sharing an id are equal even if name or rate differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Unit

        if (id != other.id) return false

        return true
    }

    /**
     * Equal ids give equal hashes, keeping the equals contract.
     */
    override fun hashCode(): Int {
        return id
    }
}
