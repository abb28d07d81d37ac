/*
 * Holds one work order as a mutable data class. It gathers the order's location IDs and names, its
 * client, handler and submitter details, its repair types and its appointment and finish times. It
 * also carries media URLs and billing lists for services, staff and materials. Java serialization
 * walks every property, so FinishDetail, Goods, Service and Staff objects must also be
 * Serializable, or writing an instance fails with NotSerializableException. A linked repair order
 * is held in the same shape through the nullable repairOrderVo, and a null there ends the nesting.
 */
package com.dz.module_work_order.bean

import com.dz.module_base.bean.storageRoom.Goods
import java.io.Serializable

/**
 * The generated equals, hashCode, toString and copy use every constructor property, including the
 * nested lists and repairOrderVo. Because copy is shallow, a copied order shares the same
 * ArrayList instances, so changing one list changes both orders. No property has a default, so
 * every argument must be passed at construction.
 */
data class WorkOrder(
    var id: String,//业务ID
    var title: String,
    var level: Int?,
    var source: Int,
    var address: String,
    var buildId: String,//园区ID
    var buildRegionId: String,//建筑区域
    var buildFloorId: String,//楼层
    var buildSpaceId: String,//商铺
    var sourceType: Int,
    var clientId: String,
    var clientPhone: String,
    var clientName: String,
    var way: Int,//业务工单分类
    var handlerId: String?,
    var handlerName: String?,
    var handlerPhone: String?,
    var handlerDeptId: String,
    var handlerDeptName: String,
    var projectId: String,
    var projectName: String,
    var addressType: String,//服务地址类型
    var status: Int,
    var submitterId: String,
    var submitterName: String,
    var submitterPhone: String,
    var submitDeptId: String,
    var submitTime: String,
    var orderTypeId: String,
    var repairTypeId: String,
    var repairTypeName: String,
    var repairTypeSubId: String,
    var repairTypeSubName: String,
    var returnVisitFlag: String, //是否回访
    var payFlag: String, //是否支付
    var latestVisitTime: String?,//最近回访时间
    var finishTime: String,
    var appointTime: String,
    var createTime: String,
    var relWorkOrderId: String,
    var tenantId: String,
    var info: String?,
    var buildName: String,//园区名称
    var buildFloorName: String,//楼层
    var buildSpaceName: String,//信息点位名称
    var thumbImgUrl: String?,//备注缩略图 图片地址
    var imgUrl: String?,//备注图片 图片地址(原图)
    var audioUrl: String?,//备注录音 语音地址
    var videoUrl: String?,//备注视频 视频地址
    var orderDetailShareUrl: String?,
    var statusName: String?,
    var errStatusName: String?,
    var errStatus: String?, //改约标志
    var appointStartTime: String?,//客户预约开始时间
    var appointEndTime: String?,//客户预约结束时间
    var type: Int?,
    var customerRepairTypeName: String?, //客服故障类型
    var customerOrderTypeName: String?,//客服工单问题类型
    var finishDetail: FinishDetail,//完结详情
    var appointmentFlag: Boolean,//能否预约
    var latestFinishTime: String?,//最新预约结束时间

    var overTimeApplyFlag: Int,//超时申请完结状态
    var repairOrderId: String,//关联零修单ID
    var approvalPersonName: String,//签收人
    var applyInfo: String,//申请单描述
    var repairOrderVo: WorkOrder?,

    var positionStr: String?,
    var position: String?,//是否需要到场

    var toolBoxFlows:ArrayList<Goods>,//获取工具盒使用信息

    var expireFlag:Boolean,//接单是否未超时
    var applicationTime:String,//申请接单预计到达承诺时间

    var isProperty:Int,//是否需物业提供物料
    var isClientMaterials:Int,//是否客户承担物料费用
    var isInstantly:Int,//是否立即开单
    var chargeMode:Int,//收费方式
    var price:Float,//单价

    var payStatus:Int,//是否已付费
    var repairWorkHour:Int,//维修时长

    var payServiceInfos:ArrayList<Service>,//服务明细内容
    var payOrderPersons:ArrayList<Staff>,//工单处理人列表内容
    var payMaterialConfigs:ArrayList<Goods>//物料明细内容

) : Serializable {

}
