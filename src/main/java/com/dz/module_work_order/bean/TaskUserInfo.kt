/*
 * Position-level group holding a list of staff members; unlike the other beans here it is not
 * Serializable, and its equality covers every field.
 */
package com.dz.module_work_order.bean

import java.util.ArrayList

data class TaskUserInfo(
    val positionId: Long,
    val id: String,
    val positionName: String,
    val name: String,
    val userList: ArrayList<Staff>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskUserInfo) return false

        if (positionId != other.positionId) return false
        if (id != other.id) return false
        if (positionName != other.positionName) return false
        if (name != other.name) return false
        // ArrayList equality compares element by element through Staff.equals, which checks only
        // each staff id, so list order matters but staff names do not.
        if (userList != other.userList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = positionId.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + positionName.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + userList.hashCode()
        return result
    }
}
