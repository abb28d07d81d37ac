/*
 * Pairs a display name with an integer type; equality compares both values.
 */
package com.evlevia.module_customer_service.bean

data class ButtonType(
    val name: String,
    val type: Int
)
