package com.evlevia.module_xiao_xing.bean

import java.io.Serializable

/**
 * Every property type, including ClearOrderRecords and PayInfo, must itself be Serializable, or
 * serializing an order fails at runtime. The data-class equals, hashCode and toString cover all
 * constructor properties, so they also walk the nested repairOrderVo and the whole records list.
 * Because repairOrderVo is a non-null ClearOrder, this constructor cannot create an instance
 * unless another ClearOrder already exists. status and type are separate codes with different
 * value sets and must not be mixed.
 */
data class ClearOrder(
    var id: String,//报修单id
    var title: String,//工单标题
    var level: Int?,//工单紧急程度：0:一般，1:紧急，2:特急
    var source: Int,//工单来源：0:客户通过客户端提交,1:管理员通过管理后台创建,2:员工提交
    var address: String,//报修地址
    var buildId: String,//小区ID
    var buildRegionId: String,//楼栋ID
    var buildFloorId: String,//单元ID
    var buildSpaceId: String,//门牌号ID
    var sourceType: Int,//单据来源:0:常规单据，1:隐患整改
    var clientId: String,//客户Id
    var clientPhone: String,//客户电话
    var clientName: String,//客户姓名
    var way: Int,//工单方案 0 专业维修单 1自修单
    var handlerId: String?,//实际完成人ID
    var handlerName: String?,//实际公里人
    var handlerNames: String?,//实际公里人，内部公里人，多人时存在这个字段
    var handlerPhones: String?,//电话号码
    var handlerIds: String?,//实际公里人，内部公里人，多人时存在这个字段
    var handlerPhone: String?,//实际完成人电话
    var handlerDeptId: String,//实际完成人部门ID
    var handlerDeptName: String,//实际完成人部门名称
    var projectId: String,//项目ID
    var addressType: String,//门牌号类型
    var status: Int,//状态 1:已接修，2:已处理，3:待回访，4:待评价，5:已关闭
    var submitterId: String,//提交人ID
    var submitterName: String,//提交人名称
    var submitterPhone: String,//提交人手机号
    var submitDeptId: String,//提交部门ID
    var submitTime: String,//提交时间
    var orderTypeId: String,//工单类型Id
    var repairTypeId: String,//报修类型Id
    var repairTypeName: String,//报修类型名称
    var repairTypeSubId: String,//报修类型子Id
    var repairTypeSubName: String,//报修类型子名称
    var returnVisitFlag: String,//是否能回访
    var payFlag: String,//是否能缴费
    var latestVisitTime: String?,//修改工单页面提交的时间
    var finishTime: String,//处理完毕时间
    var appointTime: String,//预约维修时间
    var createTime: String,//创建时间
    var relWorkOrderId: String,//关联的补单id
    var tenantId: String,//租户id
    var info: String?,//报修备注信息
    var buildName: String,//小区名称
    var thumbImgUrl: String?,//工单封面图
    var imgUrl: String?,//工单图片
    var audioUrl: String?,//Base 64 格式
    var videoUrl: String?,//工单视频
    var orderDetailShareUrl: String?,//记录的分享链接
    var statusName: String?,
    var errStatusName: String?,
    var errStatus: String?,
    var appointStartTime: String?,//预约的开始时间
    var appointEndTime: String?,//预约的结束时间
    var type: Int?,//0.已接单 1处理中 2待签到 3已签到 4待服务 5待支付 6待评价 7待回访 8已取消
    var customerRepairTypeName: String?,//客户报修的单子
    var customerOrderTypeName: String?,//客户创建的工单名称
    var appointmentFlag: Boolean,//判断当前单子是不是可以预约
    var latestFinishTime: String?,//延时时间
    var overTimeApplyFlag: Int,//判断当前单子是不是需要延时
    var repairOrderId: String,//相关的工单id
    var repairOrderVo: ClearOrder,//工单详情
    var productName: String,//销售协议
    var productId: Int,//销售协议id
    var projectName: String?,//项目名称
    var records: List<ClearOrderRecords>,//维修历史列表：新增工单补录上传的工单处理记录
    var price: Float,//工单应付总金额
    var reviewOverallRating: Int,//工单评价总体评分
    var sourceName: String,
    var payInfo: PayInfo?,
) : Serializable
