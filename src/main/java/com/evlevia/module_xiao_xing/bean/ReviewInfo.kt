package com.evlevia.module_xiao_xing.bean

import java.io.Serializable

/**
 * Equality covers every field, and id is mutable, so reassigning it changes the hash of stored
 * instances.
 */
data class ReviewInfo(
    var id: Int, //Id
    val orderId: String, //订单id
    val orderRecordId: Int, //工单id
    val reviewFlag: Int, //是否评论
    val overallRating: Int?, //综合评分
    val serviceEfficiency: Int, //效率
    val serviceQuality: Int, //质量
    val serviceAttitude: Int, //态度
    val reviewContent: String, //评论内容
    val createTime: String, //创建时间
    val creatorId: String, //创建人Id
    val anonymousFlag: Boolean, //匿名
    val assistingReviewFlag: Boolean, //是否协助评论
    val projectId: Int,
    val tenantId: Int,
) : Serializable
