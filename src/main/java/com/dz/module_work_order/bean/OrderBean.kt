/*
 * Holds one work-order entry's client, location, building, fix-type, importance, image and voice
 * data, all nullable with null defaults except itemType. The equals and hashCode overrides reduce
 * identity to itemType, so two entries with the same itemType but different content count as
 * equal, and a hash set keeps only one per itemType.
 */
package com.dz.module_work_order.bean

import java.util.ArrayList

data class OrderBean(
    var clientPhone: String? = null,
    var clientName: String? = null,
    var name: String? = null,
    var lon: String? = null,
    var lat: String? = null,
    val distance: Int? = null,
    var address: String? = null,
    val buildRegionId: String? = null,
    var buildRegionName: String? = null,
    val buildFloorId: String? = null,
    var buildFloorName: String? = null,
    val buildSpaceId: String? = null,
    var buildSpaceName: String? = null,
    var fixTypeName: String? = null,
    val parentId: Int? = null,
    val tenantId: Int? = null,
    var importance: String? = null,
    var importanceLevel: String? = null,
    var imageList: ArrayList<String>? = null,
    var voicePath: String? = null,
    var voiceTime: String? = null,


    val itemType: Int,
    var currentPosition: Int? = null,
) {
    // Equality and hash depend only on the item type
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrderBean

        if (itemType != other.itemType) return false

        return true
    }

    override fun hashCode(): Int {
        // Returning itemType directly (itemType 3 hashes to 3) keeps hashCode consistent with
        // equals.
        return itemType
    }
}
