/*
 * Collects the relative endpoint paths of the work order module as string constants, grouped under
 * banner comments: file upload, message center, device area, dispatch rules and work orders. Most
 * paths start with a service segment such as app/bdp, app/wos, app/wms or app/ums, then a
 * controller and an action. The object holds no state and has no methods; each value is plain text
 * that a caller joins to a base URL. A few paths start with a slash, and they resolve differently
 * from the rest, as noted where they appear.
 */
package com.dz.module_work_order.constants

/**
 * Every member is a const val, so Kotlin inlines the literal into each caller at compile time. An
 * edited path takes effect only in code compiled against the new value, and the constants stay
 * usable as annotation arguments.
 */
object WorkOrderUrls {

    /******************DZApped 系列******************/

    const val upload = "file/file/upload"

    /**
     * Differs from upload and uploadMultiImage only in the last segment. All three carry the
     * file/file/ prefix with no app/ segment, unlike the other groups.
     */
    const val uploadMultiType = "file/file/uploadMultiType"

    const val uploadMultiImage = "file/file/uploadMultiImage"

    /**
     * Starts with a slash. Take a base URL whose path is api/ and resolve both forms by HttpUrl
     * rules: the leading slash replaces that path, so the request goes to the host root plus
     * app/task/getUserPositionTree. A path without the slash is appended after api/ instead.
     */
    const val getTaskUserList = "/app/task/getUserPositionTree"

    /******************msgCenter 系列******************/

    const val updatePushRecordStatus = "app/bdp/pushRecord/updateStatus"

    /******************设备区域 系列******************/

    const val getAreaList = "app/bdp/baseArea/getList"

    /**
     * Begins the app/bdp/build/ family, which holds two list/page pairs that differ only in the
     * final segment.
     */
    const val getListBuild = "app/bdp/build/getListBuild"

    /**
     * Paired with getPageBuildByAreaAndName below. That path carries a leading slash and this one
     * does not, so the two resolve against different bases.
     */
    const val getBuildByAreaAndName = "app/bdp/build/getBuildByAreaAndName"

    /**
     * List form of the coordinate lookup. getBuildInfoPageByLatLon is the page form, with the same
     * prefix and the same ByLatLon suffix.
     */
    const val getBuildInfoListByLatLon = "app/bdp/build/getBuildInfoListByLatLon"

    const val getBuildInfoPageByLatLon = "app/bdp/build/getBuildInfoPageByLatLon"

    /**
     * Has a leading slash, unlike every other path in this group, so it resolves from the host
     * root as described for getTaskUserList.
     */
    const val getPageBuildByAreaAndName = "/app/bdp/build/getPageBuildByAreaAndName"

    const val getBuildTreeNodes = "app/bdp/build/getBuildTreeNodes"

    const val getRegionFloorSpace = "app/bdp/build/getRegionFloorSpace"

    /**
     * Sits under the device area banner but uses the app/wms/toolBox/ prefix, a different service
     * segment from the app/bdp paths above.
     */
    const val getUsePage = "app/wms/toolBox/getUsePage"

    /**
     * Uses the same toolBox controller as getUsePage and differs only in the action segment.
     */
    const val useMaterials = "app/wms/toolBox/useMaterials"

    /******************派单规则 系列******************/

    const val getProjectUserList = "/app/ums/user/getProjectUser"

    /**
     * Both dispatch rule paths start with a slash and so resolve from the host root. They share
     * the app/ums/user/ prefix with getUserList below, which has no slash.
     */
    const val getProjectUserPositionTree = "/app/ums/user/getProjectUserPositionTree"



    /******************工单 系列******************/

    /**
     * 获取项目
     */
    const val getProjectList = "app/bdp/project/getList"

    /**
     * 获取类型
     */
    const val getRepairTypeList = "app/wos/repairType/getList"

    /**
     * 获取人员
     */
    const val getUserList = "app/ums/user/getListByRepairTypeProject"

    /**
     * 获取虚拟卡仓库信息
     */
    const val findByGoodsInfo = "app/wms/good/findByGoodInfo"

    /**
     * 获取维修人员
     */
    const val getRepairUserList = "app/ums/user/getListByRepairTypeProject"

    /**
     * 派单
     */
    const val dispatch = "app/wos/repairOrder/dispatch"

    /**
     * 派单规则缓存参数
     */
    const val coordinatedAction = "app/wos/repairOrder/coordinatedAction"

    /**
     * 驳回 改派
     */
    const val reassignOrder = "app/wos/repairOrder/reassignOrder"

    /**
     * 查询项目的的派单设置信息
     */
    const val listProjectOrderConfig = "app/wos/repairOrder/listProjectOrderConfig"

    /**
     * 获取状态列表
     */
    const val getStatusList = "app/wos/repairOrder/getStatusList"

    /**
     * 维修单支付服务信息
     */
    const val getPayServiceInfo = "app/wos/payServiceInfo/page"

    /**
     * 查询服务费和材料费
     */
    const val byListCalServiceAndMaterialPrice = "app/wos/payServiceConfig/byListCalServiceAndMaterialPrice"

    /**
     * 查询可预约时间
     */
    const val getAvailableConfigTime = "wos/payServiceConfig/getAvailableConfigTime"

    /**
     * 查询没有额外配置项的维修单
     */
    const val getRepairOrderListNoFilter = "app/wos/repairOrder/getPageNoFilter"

    /**
     * 查询
     */
    const val getRepairOrderList = "app/wos/repairOrder/getList"

    /**
     * 获取维修单操作记录
     */
    const val getRepairOrderRecord = "app/wos/repairOrderRecord/getList"

    /**
     * 获取带额外配置项的维修单
     */
    const val getPage = "app/wos/repairOrder/getPage"

    /**
     * 获取客户列表
     */
    const val getProjectAdminUser = "app/ums/user/getProjectAdminUser"

    /**
     * 获取详情
     */
    const val getPayOrderDetails = "app/wos/payOrder/getDetails"

    /**
     * 获取操作记录
     */
    const val getPayOrderRecordList = "app/wos/payOrderRecord/getList"

    /**
     * 获取服务端基础数据字典
     */
    const val baseDict = "app/bdp/baseDict/getList"

    /**
     * 变更已读/未读
     */
    const val changeReadStatus = "app/wos/repairOrder/changeReadStatus"

    /**
     * 维修师傅接单
     */
    const val confirm = "app/wos/repairOrder/confirm"

    /**
     * 维修单接收
     */
    const val orderReceived = "app/wos/repairOrder/orderReceived"

    /**
     * 维修单驳回
     */
    const val orderReturn = "app/wos/repairOrder/orderReturn"

    /**
     * 维修单派单/转单
     */
    const val orderDispatch = "app/wos/payOrder/orderDispatch"

    /**
     * 维修单预约
     */
    const val orderAppointTime = "app/wos/payOrder/orderAppointTime"

    /**
     * 维修单抢单
     */
    const val orderGrab = "app/wos/payOrder/orderGrab"

    /**
     * 维修师傅取消维修单
     */
    const val orderCancel = "app/wos/repairOrder/orderCancel"

    /**
     * 客户审核-完成
     */
    const val orderCheckFinish = "app/wos/payOrder/orderCheckFinish"

    /**
     * 客户审核-驳回
     */
    const val orderCheckReturn = "app/wos/payOrder/orderCheckReturn"

    /**
     * 客户审核-重新派单
     */
    const val orderAgainDispatch = "app/wos/payOrder/orderAgainDispatch"

    /**
     * 客户审核-修改审核
     */
    const val orderCheckModify = "app/wos/payOrder/orderCheckModify"

    /**
     * 费用维修单-取消
     */
    const val feeOrderCancel = "app/wos/payOrder/orderCancel"

    /**
     * 费用维修单-接收派单
     */
    const val feeOrderReceived = "app/wos/payOrder/orderReceived"

    /**
     * 费用维修单-驳回派单
     */
    const val feeOrderReturn = "app/wos/payOrder/orderReturn"

    /**
     * 客户审核-完成
     */
    const val orderComplete = "app/wos/payOrder/orderComplete"

    /**
     * 费用维修单 详情
     */
    const val getDetails = "app/wos/repairOrder/getDetails"

    /**
     * 一方维修单 - 费用维修单列表（待接收，已驳回列表）
     */
    const val getFeeOrderPage = "app/wos/payOrder/getPage"

    /**
     * 维修单-编辑
     */
    const val editOrder = "app/wos/repairOrder/editOrder"

    /**
     * 维修单-重新指派
     */
    const val forward = "app/wos/repairOrder/forward"

    /**
     * 加急
     */
    const val hurryUpOrder = "app/wos/repairOrder/hurryUpOrder"

    /**
     * 维修师傅到达目的地
     */
    const val arriveDestination = "app/wos/repairOrder/arriveDestination"

    /**
     * 维修师傅待上门
     */
    const val repairWaitOnSite = "app/wos/repairOrder/repairWaitOnSite"

    /**
     * 维修师傅已完工
     */
    const val repairSuccess = "app/wos/repairOrder/repairSuccess"

    /**
     * 中止
     */
    const val suspend = "app/wos/repairOrder/suspend"

    /**
     * 取消中止
     */
    const val cancelSuspend = "app/wos/repairOrder/cancelSuspend"

    /**
     * 维修工单已处理
     */
    const val processed = "app/wos/repairOrder/processed"

    /**
     * 维修单转单
     */
    const val orderTransfer = "app/wos/repairOrder/orderTransfer"

    /**
     * Has no doc comment. Its last segment matches problemRectification, but the controller
     * differs (repairOrder here, orderExt there), so the two paths name different endpoints.
     */
    const val orders = "app/wos/repairOrder/orders"

    /**
     * 问题整改调用的接口
     */
    const val problemRectification = "app/wos/orderExt/orders"

    /**
     * 维修单完结
     */
    const val orderFinish = "app/wos/repairOrder/orderFinish"

    /**
     * 保存预约信息
     */
    const val appointment = "app/wos/repairOrder/appointment"

    /**
     * 延时申请记录列表分页
     */
    const val orderOvertimePageList = "app/wos/repairOrder/orderOvertimePageList"

    /**
     * 客户延时维修审批
     */
    const val orderOvertimeApproval = "app/wos/repairOrder/orderOvertimeApproval"

    /**
     * 延时维修申请
     */
    const val orderOvertimeApply = "app/wos/repairOrder/orderOvertimeApply"

    /**
     * 维修单转单-管理者已驳回列表
     */
    const val getPageWorkOrderPool = "app/wos/repairOrder/getPageWorkOrderPool"

    /**
     * 客户审核转单接单
     */
    const val repairOrderAuditOrderReceived = "app/wos/repairOrderAudit/orderReceived"

    /**
     * 客户审核转单驳回
     */
    const val repairOrderAuditOrderReturn = "app/wos/repairOrderAudit/orderReturn"

    /**
     * 获取一方所有人员
     */
    const val getPropertyAllUser = "app/wos/repairOrderAudit/getPropertyAllUser"

    /**
     * 获取一方管理员
     */
    const val getPropertyAdminUser = "app/wos/repairOrderAudit/getPropertyAdminUser"

    /**
     * 转单申请二方管理员-分页
     */
    const val getFirstPartyPage = "app/wos/repairOrderAudit/getFirstPartyPage"

    /**
     * 转单申请二方人员
     */
    const val getFirstPartyUser = "app/wos/repairOrderAudit/getFirstPartyUser"

    /**
     * 转单申请二方管理员
     */
    const val getFirstPartyAdminUser = "app/wos/repairOrderAudit/getFirstPartyAdminUser"

    /**
     * 转单转来列表
     */
    const val getTransferExtOrderPage = "app/wos/repairOrderAudit/getTransferExtOrderPage"

    /**
     * 提交转单申请-获取可用客户列表
     */
    const val getProjectAuthorityUserInfo = "app/ums/user/getProjectAuthorityUserInfo"
}
