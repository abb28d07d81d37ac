/*
 * Holds one selectable option: a fixed label and id, plus a mutable checked flag.
 */
package com.evlevia.module_equipment_management.bean

data class SiftBean (
    var check:Boolean,
    val text:String,
    val id:Int
    )
