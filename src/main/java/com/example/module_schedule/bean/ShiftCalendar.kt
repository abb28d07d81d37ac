/*
 * Immutable value holding one calendar day's shift date text, shift flag number and flag label.
 */
package com.example.module_schedule.bean

data class ShiftCalendar(
    val shiftDateStr: String,
    val shiftFlag: Int,
    val shiftFlagStr: String
)
