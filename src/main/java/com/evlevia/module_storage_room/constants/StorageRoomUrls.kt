/*
 * Holds the relative endpoint paths for the storage-room module's server calls as compile-time
 * constants, each labelled in Chinese with its business action. Because they are const val, the
 * @POST annotations in StorageRoomApiService can use them directly. Each constant there backs
 * exactly one request method. The paths have no leading slash, so Retrofit resolves them against
 * the full base URL, including any path segments it carries. Changing a value here redirects the
 * matching service method without any other edit.
 */
package com.evlevia.module_storage_room.constants

/**
 * Go by the value, not the name, before reusing a constant. outStorageRoom posts to
 * app/wms/otherLeaveStockSheet/saveOrEdit, while saveOrEdit posts to
 * app/wms/otherEnterStockSheet/saveOrEdit. findByGoodsInfo and getGoodsInfoListData point at paths
 * spelled findByGoodInfo and getGoodInfoListData. confirmReceive is labelled as the return action.
 * Several paths share a resource prefix and differ only in the final action. For example,
 * app/wms/receive/ carries getUserPage, submit, saveTemp, getStatusList, getDetails, getPage,
 * reject, recall, confirm, remove and approval. app/wms/enterStock/ and app/wms/leaveStock/ each
 * carry a page, detail, remove, backOff, save and status-count path.
 */
object StorageRoomUrls {

    /**
     * 查询仓库列表
     */
    const val getWarehouseList = "app/wms/good/getWarehouseList"

    /**
     * 查询公共字典下拉表（领料类型）
     */
    const val baseDictList = "app/bdp/baseDict/getList"

    /**
     * 查询仓库-商品信息（领料-物料）
     */
    const val getGoodWarehouseListData = "app/wms/good/getGoodWarehouseListData"

    /**
     * 根据分页条件查询类目下的子类目（查询维修配置-搜索区域分类）
     */
    const val getRepairTypeList = "app/wos/repairType/getList"

    /**
     * 根据分页条件查询类目下的子类目
     */
    const val getGoodsCategoryAllLevelList = "app/wms/good/getGoodsCategoryAllLevelList"

    /**
     * 查询仓库-商品信息（支持分页查询）（领料-物料）
     */
    const val getGoodWarehousePageListData = "app/wms/good/getGoodWarehousePageListData"

    /**
     * 查询当前仓库指定物料的基本信息
     */
    const val findByGoodsInfo = "app/wms/good/findByGoodInfo"

    /**
     * 根据分页条件查询类目下的子类目（查询维修配置-搜索物料分类）
     */
    const val getCategoryDetailList = "app/wms/good/getCategoryDetailList"

    /**
     * 领用配置-物料配置（支持分页查询）
     */
    const val getPayMaterialConfigPage = "app/wos/payMaterialConfig/page"

    /**
     * 查询仓库-收藏物品（领料-收藏）
     */
    const val getGoodWarehouseList = "app/wms/userGoodInfoFavorite/getGoodWarehouseList"

    /**
     * 保存收藏物品
     */
    const val saveFavorite = "app/wms/userGoodInfoFavorite/saveFavorite"

    /**
     * 查询品牌列表
     */
    const val brandList = "app/ems/brand/brandList"

    /**
     * 获取数量单位列表
     */
    const val getUnitList = "app/wms/good/getUnitList"

    /**
     * 从工具箱出库
     */
    const val outStorageRoom = "app/wms/otherLeaveStockSheet/saveOrEdit"

    /**
     * 入库状态数量
     */
    const val enterStockStatusCount = "app/wms/enterStock/enterStockStatusCount"

    /**
     * 申领记录列表
     */
    const val getApplyGoodsRecord = "app/wms/receive/getUserPage"

    /**
     * 物资申领
     */
    const val applyGoodsSubmit = "app/wms/receive/submit"

    /**
     * 物资申领-保存草稿
     */
    const val applySaveTemp = "app/wms/receive/saveTemp"

    /**
     * 通用文件上传多图
     */
    const val uploadMultiType = "file/file/uploadMultiType"

    /**
     * 物资申领-获取状态列表
     */
    const val getApplyStatusList = "app/wms/receive/getStatusList"

    /**
     * 领用记录-获取详情
     */
    const val getReceiveDetails = "app/wms/receive/getDetails"

    /**
     * 领用记录-获取代办
     */
    const val getApplyApproveList = "app/wms/receive/getPage"

    /**
     * 申领审批 驳回
     */
    const val rejectReceive = "app/wms/receive/reject"

    /**
     * 申领审批 撤回
     */
    const val recallReceive = "app/wms/receive/recall"

    /**
     * 申领审批 归还
     */
    const val confirmReceive = "app/wms/receive/confirm"

    /**
     * 申领审批 删除
     */
    const val removeReceive = "app/wms/receive/remove"

    /**
     * 申领审批 审批
     */
    const val approvalReceive = "app/wms/receive/approval"

    /**
     * 入库审批 获取列表
     */
    const val getEnterStockApproveList = "app/wms/enterStock/getPage"

    /**
     * 入库审批 获取详情
     */
    const val getEnterStockDetails = "app/wms/enterStock/getDetail"

    /**
     * 入库审批 删除
     */
    const val removeEnterStock = "app/wms/enterStock/remove"

    /**
     * 入库审批 驳回
     */
    const val backOffEnterStock = "app/wms/enterStock/backOff"

    /**
     * 离库审批 获取列表
     */
    const val getOutStockApproveList = "app/wms/leaveStock/getPage"

    /**
     * 离库审批 获取详情
     */
    const val getLeaveStockDetail = "app/wms/leaveStock/getDetail"

    /**
     * 离库审批 删除
     */
    const val removeLeaveStock = "app/wms/leaveStock/remove"

    /**
     * 离库审批 驳回
     */
    const val backOffLeaveStock = "app/wms/leaveStock/backOff"

    /**
     * 入库审批 批准
     */
    const val saveEnterStockSheet = "app/wms/enterStock/saveStockSheet"

    /**
     * 离库审批 批准
     */
    const val saveLeaveStockSheet = "app/wms/leaveStock/saveLeaveStockSheet"

    /**
     * 出库审批 查询出库已办或者待办状态
     */
    const val leaveStockStatusCount = "app/wms/leaveStock/leaveStockStatusCount"

    /**
     * 申领审批 生成入库单并保存
     */
    const val saveOrEdit = "app/wms/otherEnterStockSheet/saveOrEdit"

    /**
     * 工具领用-获取明细
     */
    const val getToolBoxFlowPage = "app/wms/toolBox/getToolBoxFlowPage"

    /**
     * 工具领用-获取使用明细
     */
    const val getUsePage = "app/wms/toolBox/getUsePage"

    /**
     * 工具领用-入库审批
     */
    const val summaryApproval = "app/wms/approval/summaryApproval"

    /**
     * 工具领用-缴回
     */
    const val useMaterials = "app/wms/toolBox/useMaterials"

    /**
     * 工具领用-获取列表
     */
    const val getGoodInfoPageListData = "app/wms/good/getGoodInfoPageListData"

    /**
     * 查询物品信息列表
     */
    const val getGoodsInfoListData = "app/wms/good/getGoodInfoListData"

    /**
     * 工具领用-保存物品信息
     */
    const val saveGoodsInfo = "app/wms/good/saveGoodInfo"

    /**
     * 获取物品使用人明细
     */
    const val getUserList = "app/wms/toolBox/getUserList"
}
