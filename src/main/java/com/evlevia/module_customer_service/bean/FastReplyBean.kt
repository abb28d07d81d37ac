package com.evlevia.module_customer_service.bean

/**
 * 快速回复
 */
data class FastReplyBean(
    val belongBusiness: Int, // 所属业务
    val belongModule: Int, // 所属模块
    val id: Int, // 主键id
    val info: String, // 备注
    val isEnable: Int, // 是否启用
    val replyContent: String, // 回复内容
    val tenantId: Int, // 租户id
    val updateTime: String // 更新时间
)
