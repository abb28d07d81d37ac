/*
 * Carries a project's timing limits, including overtime, pickup, door-visit man-hour and
 * whoApproveNonPmOvertime values, along with tenant, creation, update and updater fields. Equality
 * compares all thirteen properties one by one, and hashCode folds in the same thirteen, so equal
 * instances always share a hash. Every property is a non-null val, so both methods read each field
 * without null checks.
 */
package com.dz.module_work_order.bean

data class ProjectTimeSetting(
    val allowMultiOvertime: Boolean,
    val createTime: String,
    val doorVisitManHour: Int,
    val id: Int,
    val maxExpirePickup: Int,
    val maxOvertimeHour: Int,
    val maxPickup: Int,
    val projectId: Int,
    val tenantId: Int,
    val updateTime: String,
    val updaterId: Int,
    val updaterName: String,
    val whoApproveNonPmOvertime: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is-check also rejects null, so equals(null) returns false before any field is read.
        if (other !is ProjectTimeSetting) return false
        if (allowMultiOvertime != other.allowMultiOvertime) return false
        if (createTime != other.createTime) return false
        if (doorVisitManHour != other.doorVisitManHour) return false
        if (id != other.id) return false
        if (maxExpirePickup != other.maxExpirePickup) return false
        if (maxOvertimeHour != other.maxOvertimeHour) return false
        if (maxPickup != other.maxPickup) return false
        if (projectId != other.projectId) return false
        if (tenantId != other.tenantId) return false
        if (updateTime != other.updateTime) return false
        if (updaterId != other.updaterId) return false
        if (updaterName != other.updaterName) return false
        if (whoApproveNonPmOvertime != other.whoApproveNonPmOvertime) return false
        return true
    }

    override fun hashCode(): Int {
        // The boolean seeds the hash as 1 or 0, and each later line multiplies by 31 and adds the
        // next field, with Int overflow wrapping silently; for example, true followed by a
        // createTime hash h gives 31 + h.
        var result = if (allowMultiOvertime) 1 else 0
        result = 31 * result + createTime.hashCode()
        result = 31 * result + doorVisitManHour
        result = 31 * result + id
        result = 31 * result + maxExpirePickup
        result = 31 * result + maxOvertimeHour
        result = 31 * result + maxPickup
        result = 31 * result + projectId
        result = 31 * result + tenantId
        // Because the fold order fixes the resulting value, reordering these lines changes hash
        // values but not equality.
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + updaterId
        result = 31 * result + updaterName.hashCode()
        result = 31 * result + whoApproveNonPmOvertime
        return result
    }
}
