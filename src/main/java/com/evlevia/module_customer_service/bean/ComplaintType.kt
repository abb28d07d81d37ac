package com.evlevia.module_customer_service.bean

import java.util.ArrayList

/**
 * 问题反馈菜单内容
 */
data class ComplaintType(
    val name: String,
    val id: Int,
    val belongBusiness: Int,// 所属业务
    val delFlag: Boolean,
    val info: String,
    val isEnable: Int,
    val parentId: Int, // 父菜单
    val tenantId: Int,
    val updateTime: String,
    var childList: ArrayList<ComplaintType>, // 子菜单列表
    var isExpand: Boolean = false// 子列表是否拓展，默认不拓展
)
