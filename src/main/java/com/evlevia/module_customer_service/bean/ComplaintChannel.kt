/*
 * Read-only complaint channel value; equality compares all six properties, including updateTime.
 */
package com.evlevia.module_customer_service.bean

data class ComplaintChannel(
    val delFlag: Int,
    val id: Int,
    val isEnable: Int,
    val name: String,
    val tenantId: Int,
    val updateTime: String
)
