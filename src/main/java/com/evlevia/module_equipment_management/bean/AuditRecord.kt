package com.evlevia.module_equipment_management.bean

/**
 * Equality and hashCode cover all eleven fields, so records differing only in rejectOpinion are
 * unequal.
 */
data class AuditRecord(
    val id: Int,//id
    val operateName: String,//操作名称
    val operateTime: String,//操作时间
    val operateType: Int,//操作类型
    val operatorId: Int,//操作者ID
    val operatorName: String,//操作者名称
    val planId: Int,//计划ID
    val rejectOpinion: String,//驳回意见
    val sign: Int,//签名
    val signerId: String,//签名者ID
    val signerName: String//签名者名称
)
