/*
 * Declares the storage-room module's server calls as a Retrofit interface, and every method is a
 * POST to a path taken from StorageRoomUrls. All methods but one send a single HashMap as the
 * request body through @Body. uploadMultiType is the only @Multipart method, and it sends a list
 * of file parts instead. Each call returns an RxJava 1 Observable of BaseResponse, and its type
 * argument decides how the reply is parsed. Any is used where the reply has no declared shape.
 * StorageRoomApiRetrofit creates the implementation from the shared Retrofit instance and rebuilds
 * it when that instance's base URL changes.
 */
package com.evlevia.module_storage_room.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.bean.storageRoom.Unit
import com.evlevia.module_storage_room.bean.Brand
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.GetApplyGoodsRecordResponse
import com.evlevia.module_storage_room.bean.GetGoodWarehousePageListDataResponse
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.bean.StatusCount
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.constants.StorageRoomUrls
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

/**
 * Request maps come in two kinds. getGoodsCategoryAllLevelList, getUnitList, getCategoryDetailList
 * and getRepairTypeList take HashMap<String, String>, so numeric parameters must be passed as
 * strings there. Every other body method takes HashMap<String, Any>. Response types are shared
 * across calls. GetApplyGoodsRecordResponse backs the apply-record, toolbox-flow, apply-approval,
 * enter-stock and out-stock lists. GetGoodWarehousePageListDataResponse backs the material-config,
 * warehouse-goods, goods-info and use pages. Records backs all three detail calls, and StatusCount
 * lists back the three status queries. Changing one of these types therefore changes parsing for
 * each call that shares it.
 */
interface StorageRoomApiService {

    //根据分类查询下属所有子级分类
    @POST(StorageRoomUrls.getGoodsCategoryAllLevelList)
    fun getGoodsCategoryAllLevelList(@Body paramsMap: HashMap<String, String>): Observable<BaseResponse<ArrayList<GoodsCategory>>>


    //获取仓库列表
    @POST(StorageRoomUrls.getWarehouseList)
    fun getWarehouseList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Warehouse>>>

    //查询品牌列表
    @POST(StorageRoomUrls.brandList)
    fun brandList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Brand>>>

    //获取数量单位列表
    @POST(StorageRoomUrls.getUnitList)
    fun getUnitList(@Body paramsMap: HashMap<String, String>): Observable<BaseResponse<ArrayList<Unit>>>

    //从工具箱出库
    @POST(StorageRoomUrls.outStorageRoom)
    fun outStorageRoom(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //入库状态数量
    @POST(StorageRoomUrls.enterStockStatusCount)
    fun enterStockStatusCount(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<StatusCount>>>

    //申领记录列表
    @POST(StorageRoomUrls.getApplyGoodsRecord)
    fun getApplyGoodsRecord(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetApplyGoodsRecordResponse>>


    //查询下属所有子级分类
    @POST(StorageRoomUrls.getCategoryDetailList)
    fun getCategoryDetailList(@Body paramsMap: HashMap<String, String>): Observable<BaseResponse<List<GoodsCategory>>>

    //领用配置-物料配置（支持分页查询）
    @POST(StorageRoomUrls.getPayMaterialConfigPage)
    fun getPayMaterialConfigPage(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetGoodWarehousePageListDataResponse>>

    //查询仓库-商品信息（支持分页查询）
    @POST(StorageRoomUrls.getGoodWarehousePageListData)
    fun getGoodWarehousePageListData(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetGoodWarehousePageListDataResponse>>

    //查询商品信息（支持分页查询）
    @POST(StorageRoomUrls.getGoodInfoPageListData)
    fun getGoodInfoPageListData(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetGoodWarehousePageListDataResponse>>

    //查询当前仓库指定物料的基本信息
    @POST(StorageRoomUrls.findByGoodsInfo)
    fun findByGoodsInfo(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Goods>>

    //查询商品信息列表
    @POST(StorageRoomUrls.getGoodsInfoListData)
    fun getGoodsInfoListData(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<List<Goods>>>

    //查询仓库下的所有商品信息
    @POST(StorageRoomUrls.getGoodWarehouseListData)
    fun getGoodWarehouseListData(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Goods>>>

    //根据分页条件查询类目下的子类目
    @POST(StorageRoomUrls.getRepairTypeList)
    fun getRepairTypeList(@Body paramsMap: HashMap<String, String>): Observable<BaseResponse<ArrayList<GoodsCategory>>>

    //查询仓库-收藏物品
    @POST(StorageRoomUrls.getGoodWarehouseList)
    fun getGoodWarehouseList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //保存收藏物品
    @POST(StorageRoomUrls.saveFavorite)
    fun saveFavorite(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //保存物品信息
    @POST(StorageRoomUrls.saveGoodsInfo)
    fun saveGoodsInfo(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //通用文件上传多图
    @Multipart
    @POST(StorageRoomUrls.uploadMultiType)
    fun uploadMultiType(@Part fileList: List<MultipartBody.Part>):
            Observable<BaseResponse<List<FileBean>>>

    //申领物品
    @POST(StorageRoomUrls.applyGoodsSubmit)
    fun applyGoodsSubmit(@Body paramsMap: HashMap<String, Any>):
            Observable<BaseResponse<Any>>

    //保存申领物品草稿
    @POST(StorageRoomUrls.applySaveTemp)
    fun applySaveTemp(@Body paramsMap: HashMap<String, Any>):
            Observable<BaseResponse<Any>>

    //根据分页条件查询状态
    @POST(StorageRoomUrls.getApplyStatusList)
    fun getApplyStatusList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<StatusCount>>>

    //领用记录-获取详情
    @POST(StorageRoomUrls.getReceiveDetails)
    fun getReceiveDetails(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Records>>

    //工具领用-获取明细
    @POST(StorageRoomUrls.getToolBoxFlowPage)
    fun getToolBoxFlowPage(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetApplyGoodsRecordResponse>>

    //领用记录-获取列表
    @POST(StorageRoomUrls.getApplyApproveList)
    fun getApplyApproveList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetApplyGoodsRecordResponse>>

    //领用驳回
    @POST(StorageRoomUrls.rejectReceive)
    fun rejectReceive(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //领用撤回
    @POST(StorageRoomUrls.recallReceive)
    fun recallReceive(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //领用归还
    @POST(StorageRoomUrls.confirmReceive)
    fun confirmReceive(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //领用删除
    @POST(StorageRoomUrls.removeReceive)
    fun removeReceive(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //申领确认/驳回
    @POST(StorageRoomUrls.approvalReceive)
    fun approvalReceive(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //工具领用-入库审批
    @POST(StorageRoomUrls.summaryApproval)
    fun summaryApproval(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //工具领用-缴回
    @POST(StorageRoomUrls.useMaterials)
    fun useMaterials(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    // 公共字典列表
    @POST(StorageRoomUrls.baseDictList)
    fun baseDictList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<List<DataBean>>>

    //入库审批 获取列表
    @POST(StorageRoomUrls.getEnterStockApproveList)
    fun getEnterStockApproveList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetApplyGoodsRecordResponse>>

    //入库审批 获取详情
    @POST(StorageRoomUrls.getEnterStockDetails)
    fun getEnterStockDetails(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Records>>

    //入库审批 删除
    @POST(StorageRoomUrls.removeEnterStock)
    fun removeEnterStock(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //入库审批 驳回
    @POST(StorageRoomUrls.backOffEnterStock)
    fun backOffEnterStock(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //入库审批 批准
    @POST(StorageRoomUrls.saveEnterStockSheet)
    fun saveEnterStockSheet(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //离库审批 获取列表
    @POST(StorageRoomUrls.getOutStockApproveList)
    fun getOutStockApproveList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetApplyGoodsRecordResponse>>

    //离库审批 获取详情
    @POST(StorageRoomUrls.getLeaveStockDetail)
    fun getLeaveStockDetail(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Records>>

    //离库审批 删除
    @POST(StorageRoomUrls.removeLeaveStock)
    fun removeLeaveStock(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //离库审批 驳回
    @POST(StorageRoomUrls.backOffLeaveStock)
    fun backOffLeaveStock(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //离库审批 批准
    @POST(StorageRoomUrls.saveLeaveStockSheet)
    fun saveLeaveStockSheet(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //出库审批 查询出库已办或者待办状态
    @POST(StorageRoomUrls.leaveStockStatusCount)
    fun leaveStockStatusCount(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<StatusCount>>>

    //申领审批 生成入库单并保存
    @POST(StorageRoomUrls.saveOrEdit)
    fun saveOrEdit(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //工具领用-获取使用明细
    @POST(StorageRoomUrls.getUsePage)
    fun getUsePage(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<GetGoodWarehousePageListDataResponse>>

    //获取物品使用人明细
    @POST(StorageRoomUrls.getUserList)
    fun getUserList(@Body paramsMap: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Goods>>>
}
