/*
 * Represents one dictionary entry whose equals compares all seven constructor fields and whose
 * hashCode combines the same seven.
 */
package com.dz.module_work_order.bean

data class OrderLevel(
    var id: Int,
    var dictTypeCode: String,
    var status: Boolean,
    var name: String,
    var value: String,
    var sort: String,
    var tenantId: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderLevel) return false
        if (id != other.id) return false
        if (dictTypeCode != other.dictTypeCode) return false
        if (status != other.status) return false
        if (name != other.name) return false
        if (value != other.value) return false
        if (sort != other.sort) return false
        if (tenantId != other.tenantId) return false
        return true
    }

    override fun hashCode(): Int {
        // Starting from id, each step multiplies the running value by 31 and adds the next field's
        // hash, with status adding 1 or 0; for example, id 2 becomes 62 plus dictTypeCode's hash.
        var result = id
        result = 31 * result + dictTypeCode.hashCode()
        result = 31 * result + if (status) 1 else 0
        result = 31 * result + name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + sort.hashCode()
        result = 31 * result + tenantId.hashCode()
        return result
    }

}
