/*
 * Pairs a category detail's name and id with a list of description strings, using all three fields
 * for equality and hashing.
 */
package com.evlevia.module_equipment_management.bean

import java.util.ArrayList

data class StandardExpandBean(
    var categoryDetailName: String,
    var categoryDetailId: Int,
    var descs: ArrayList<String>
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StandardExpandBean) return false

        if (categoryDetailName != other.categoryDetailName) return false
        if (categoryDetailId != other.categoryDetailId) return false
        // List equality compares elements in order, so separate lists holding the same strings
        // still make the beans equal.
        if (descs != other.descs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryDetailName.hashCode()
        result = 31 * result + categoryDetailId
        result = 31 * result + descs.hashCode()
        return result
    }

}
