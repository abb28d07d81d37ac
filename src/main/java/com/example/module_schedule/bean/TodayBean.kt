/*
 * Mutable holder of four values; as a plain class it compares by identity.
 */
package com.example.module_schedule.bean

class TodayBean(
    var nums : Int ,
    var shiftName : String,
    var workTime : String,
    var workHours : String
) {
}
