/*
 * Pairs an array of nullable status codes with a display name and count.
 */
package com.evlevia.module_storage_room.bean

data class StatusCount(var statusIn: Array<Int?>, var statusName: String, var num: Int)
