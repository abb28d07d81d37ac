/*
 * Holds one action record as a plain value with no logic; equals, hashCode, copy and toString are
 * generated over all seventeen constructor properties.
 */
package com.evlevia.module_customer_service.bean

/**
 * Only imgUrl and thumbImgUrl are var, so reassigning either changes equals and hashCode results.
 */
data class ActionRecord(
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val creatorPhone: String,
    val cssFeedbackId: String,
    val cssFeedbackStatus: Int,
    val cssFeedbackStatusName: String,
    val id: Int,
    var imgUrl: String,
    val isTimeout: Int,
    val returnVisitStatus: Int,
    val reviewOverallRating: Int,
    val tenantId: Int,
    var thumbImgUrl: String,
    val memo:String,
    val info:String,
    val fileUrl:String
)
