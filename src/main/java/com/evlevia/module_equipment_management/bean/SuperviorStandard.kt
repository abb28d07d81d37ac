/*
 * Holds one standard entry for a task; description is its only var field, so it alone can change
 * after construction.
 */
package com.evlevia.module_equipment_management.bean

data class SuperviorStandard(
    val categoryDetailId: Int,
    val categoryDetailName: String,
    val delFlag: Int,
    var description: String,
    val id: Int,
    val score: Int,
    val standardId: Int,
    val taskId: String,
    val tenantId: Int
)
