package com.dz.module_work_order.bean

import java.io.Serializable

/**
 * A repair (service) type: a node of the repair-type tree, with the quantity and man-hours the
 * finish screen counts for it.
 */
data class FixType(
    val id: Int,
    val name: String,
    val parentId: Int? = null,
    var childList: ArrayList<FixType>? = null,
    val endFlag: Boolean? = null,
    var quantity: Int = 0,
    val manHour: Int? = null
) : Serializable
