package com.dz.module_work_order.bean

/**
 * 工单处理列表 - Bean类
 * @param  creatorId 提交工单人
 * @param  creatorName 提交工单人
 * @param repairOrderId 工单Id
 * @param createTime 提交时间
 * @param  info 文本信息
 * @param  imgUrl 图片
 */
data class WorkOrderProcess(
        val id: String,
        val handlerId: String,
        val handlerName: String,
        val handlerPhone: String,
        val creatorId: String,
        val creatorName: String,
        val repairOrderId: String,
        val repairOrderStatus: String,
        val repairOrderStatusName: String,
        val payOrderStatusName: String,
        val createTime: String,
        val info: String?,
        val memo: String?,
        val imgUrl: String?,
        var thumbImgUrl: String?)
