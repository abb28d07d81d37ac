package com.evlevia.module_customer_service.bean

/**
 * 问题反馈详情记录
 */
data class ConsultationRecord(
    val contentType: Int, // 类型
    val createTime: String,
    val creatorId: Int, // 创建人id
    val creatorName: String, // 创建人姓名
    val creatorPhone: String,
    val creatorType: Int, // 创建人类型
    val cssFeedbackId: String, // 反馈id
    val id: Int, // 主键id
    val tenantId: Int,
    val imgUrl: String, // 图片地址
    val thumbImgUrl: String, // 缩略图地址
    val message: String, // 信息内容
)
