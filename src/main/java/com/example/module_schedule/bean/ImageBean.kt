/*
 * Immutable pair of an Int resId and a title string, compared by value.
 */
package com.example.module_schedule.bean

data class ImageBean(
    val resId: Int, val title: String
)
