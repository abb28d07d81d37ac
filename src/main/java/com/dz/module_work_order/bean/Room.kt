/*
 * Serializable location made of a region, a floor and a space, whose equality and hash use only
 * the three ids, so a change to either name field never affects matching.
 */
package com.dz.module_work_order.bean

import java.io.Serializable

data class Room(val buildRegionId:String?,//区域id
                var buildRegionName:String?,
                val buildFloorId:String?,//楼层
                var buildFloorName:String?,
                val buildSpaceId:String?,//空间id
                val buildSpaceName:String?):Serializable{
    /**
     * Two rooms with the same three ids but different names compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Room
        if (buildRegionId != other.buildRegionId) return false
        if (buildFloorId != other.buildFloorId) return false
        if (buildSpaceId != other.buildSpaceId) return false
        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0 through Kotlin's nullable hashCode, so nullable ids never throw
        // here.
        var result = buildRegionId.hashCode()
        result = 31 * result + buildFloorId.hashCode()
        result = 31 * result + buildSpaceId.hashCode()
        return result
    }
}
