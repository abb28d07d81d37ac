/*
 * Immutable record of nineteen non-null fields; issueDate, sex and showOpeType each have a
 * companion String field ending in Str.
 */
package com.example.module_schedule.bean

/**
 * Generated equals and hashCode compare every field, including both members of each Str pair.
 */
data class DispacherBean(
    val fileUrl: String,
    val issueDate: String,
    val issueDateStr: String,
    val number: String,
    val opePersonId: Int,
    val opePersonName: String,
    val orgFullPath: String,
    val orgId: Int,
    val orgName: String,
    val positionName: String,
    val sex: Int,
    val sexStr: String,
    val showOpeType: Int,
    val showOpeTypeStr: String,
    val typeName: String,
    val userId: Int,
    val userName: String,
    val userNumber: String,
    val userPhone: String
)
