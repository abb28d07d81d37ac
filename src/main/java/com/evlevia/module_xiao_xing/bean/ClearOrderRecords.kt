/*
 * Holds one clean order record as plain strings plus an optional ReviewInfo; since it is
 * Serializable, serializing it with a non-null review requires ReviewInfo to be serializable as
 * well.
 */
package com.evlevia.module_xiao_xing.bean

import java.io.Serializable

data class ClearOrderRecords(
    val id: String,
    val cleanOrderStatus: String,
    val cleanOrderId: String,
    val tenantId: String,
    val creatorName: String,
    val createTime: String,
    val creatorId: String,
    val memo: String,
    val info: String,
    val thumbImgUrl:String,
    val imgUrl:String,
    val review:ReviewInfo?
) : Serializable
