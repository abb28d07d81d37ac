/*
 * Immutable record of an org name and four Int fields, compared by value.
 */
package com.example.module_schedule.bean

data class CompanyInfo(
    val orgName: String,
    val orgId: Int,
    val projectId: Int,
    val tenantId: Int,
    val isActive: Int
)
