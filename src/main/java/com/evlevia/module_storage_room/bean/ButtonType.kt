/*
 * Pairs a display name with an integer type code.
 */
package com.evlevia.module_storage_room.bean

data class ButtonType(
    val name:String,
    val type:Int
)
