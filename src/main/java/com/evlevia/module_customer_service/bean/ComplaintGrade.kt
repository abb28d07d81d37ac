/*
 * Read-only complaint grade value of nine properties; generated equality and copy cover every one
 * of them.
 */
package com.evlevia.module_customer_service.bean

data class ComplaintGrade(
    val name: String,
    val id: Int,
    val delFlag: Int,
    val isEnable: Int,
    val isVerify: Int,
    val tenantId: Int,
    val updateTime: String,
    val updaterId: Int,
    val updaterName: String
)
