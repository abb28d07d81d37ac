/*
 * Holds a plan task's twelve monthly values and related task fields; getFrequencyStr matches each
 * month value by position against the generated month labels to list the active months.
 */
package com.evlevia.module_equipment_management.bean

data class Frequency(
    val april: String,
    val august: String,
    val december: String,
    val delFlag: Int,
    val february: String,
    val id: Int,
    val january: String,
    val july: String,
    val june: String,
    val march: String,
    val may: String,
    val november: String,
    val october: String,
    val planId: Int,
    val september: String,
    val taskDesc: String,
    val taskFrequencyNum: Int,
    val taskFrequencyType: Int,
    val taskIds: String,
    val taskWorkHour: Int
) {
    // Names of the months whose value is not "0", joined with a full-width comma
   fun  getFrequencyStr()  =
        listOf<String>(
            january, february, march,
            april, may, june,
            july, august, september,
            october, november, december
        )
            .mapIndexed { index, s -> if (s != "0") month[index] else "" }
            .filter { it.isNotEmpty() }.joinToString("，")

    /**
     * Rebuilt on every access; index 0 yields "1月", so the listOf order in getFrequencyStr must
     * stay January through December.
     */
    private val month get() = (1..12).map { "${it}月" }
}
