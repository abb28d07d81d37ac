/*
 * Holds a standard's fields with its detail list and an expanded flag that defaults to false.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.dz.module_database.equipment.StandardDetail

data class ExtendStandard(
    val standardCode: String?,
    val serviceTypeName: String?,
    val target: String?,
    var detailList: List<StandardDetail>,
    var expanded: Boolean = false
)
