/*
 * Declares the Retrofit endpoints the work-order module uses to reach its backend: dictionary,
 * area, project, staff and building lookups, the repair-order and pay-order lifecycle actions,
 * material use, push-record status and file upload. Each call is a POST. Map bodies are serialized
 * by the converter set on the Retrofit instance. Replies arrive as RxJava 1 Observables, mostly
 * wrapping the payload in BaseResponse. Callers build the body map, subscribe, then unwrap the
 * response. upload and uploadMultiImage instead emit their payload without the BaseResponse
 * wrapper. Several paged lists share GetWorkOrderListResponse or PageBean, so one parser serves
 * many endpoints.
 */
package com.dz.module_work_order.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_database.home.Project
import com.dz.module_work_order.bean.ByListCalServiceAndMaterialPriceResponse
import com.dz.module_work_order.bean.City
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.GetGoodWarehousePageListDataResponse
import com.dz.module_work_order.bean.GetWorkOrderListResponse
import com.dz.module_work_order.bean.HourAreaBean
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.ProjectTimeSetting
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.TaskUserInfo
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.bean.WorkOrderProcess
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.bean.WorkorderBuildTree

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import rx.Observable

interface WorkOrderApiService {

    // 获取字典列表
    @POST("app/bdp/baseDict/getList")
    fun baseDict(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ArrayList<OrderLevel>>>

    // 获取区域列表
    @POST("app/bdp/baseArea/getList")
    fun getAreaList(@Body body: HashMap<String, String>): Observable<BaseResponse<List<City>>>

    //获取维修单类别列表
    @POST("app/wos/repairType/getList")
    fun getRepairTypeList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ArrayList<FixType>>>

    //获取项目列表
    @POST("app/bdp/project/getList")
    fun getProjectList(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Project>>>

    //获取项目用户信息
    @POST("app/ums/user/getListByRepairTypeProject")
    fun getUserList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    //获取项目工位
    @POST("app/bdp/build/getListBuild")
    fun getListBuild(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Location>>>

    /**
     * 工单-任务指派-项目负责人
     */
    //项目负责人
    @POST("app/ums/user/getProjectAuthorityUserInfo")
    fun getProjectAuthorityUserInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>


    //审核人员
    @POST("/app/ums/user/getProjectUser")
    fun getProjectUserList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    /**
     * 获取任务列表-发布人员列表

     */
    @POST("/app/task/getUserPositionTree")
    fun getTaskUserList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<TaskUserInfo>>>

    /**
     * 获取督查任务-发布人员列表
     */
    @POST("app/supervisionTask/getUserPositionTree")
    fun getSuperviorTaskUserList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<TaskUserInfo>>>

    /**
     * 获取项目人员（部门岗位树）列表
     */
    @POST("/app/ums/user/getProjectUserPositionTree")
    fun getProjectUserPositionTree(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<TaskUserInfo>>>

    @Multipart
    @POST("file/file/upload")
    fun upload(@Query("bucketName") type: String, @Part file: MultipartBody.Part): Observable<Any>

    //获取地址栋座-住宅、铺、车列表
    @POST("app/bdp/build/getRegionFloorSpace")
    fun getRegionFloorSpace(@Body body: HashMap<String, String>): Observable<BaseResponse<ArrayList<Room>>>

    //创建工单
    @POST("app/wos/repairOrder/orders")
    fun orders(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    // 获取工单列表
    @POST("app/wos/repairOrder/getPage")
    fun getPage(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    // 获取工单列表
    @POST("app/wos/repairOrder/getList")
    fun getRepairOrderList(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<WorkOrder>>>

    // 获取工单列表(无过滤条件)
    @POST("app/wos/repairOrder/getPageNoFilter")
    fun getRepairOrderListNoFilter(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    // 获取工单列表(暂存池)
    @POST("app/wos/repairOrder/getPageWorkOrderPool")
    fun getPageWorkOrderPool(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    // 获取异动工单
    @POST("app/wos/repairOrderAudit/getTransferExtOrderPage")
    fun getTransferExtOrderPage(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    // 获取工单状态列表
    @POST("app/wos/repairOrder/getStatusList")
    fun getStatusList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ArrayList<WorkOrderTab>>>

    //工单-详情 /repairOrder/getDetails
    @POST("app/wos/repairOrder/getDetails")
    fun getDetails(@Body body: HashMap<String, Any>): Observable<BaseResponse<WorkOrder>>


    /**
     * Loads the record list of one repair order as WorkOrderProcess items. The body is
     * HashMap<String, String>, so ids and flags must be put in as strings. The pay-order flow
     * below uses the same WorkOrderProcess type from its own record endpoint, which lets one
     * record view serve both flows.
     */
    @POST("app/wos/repairOrderRecord/getList")
    fun getRepairOrderRecord(@Body body: HashMap<String, String>): Observable<BaseResponse<List<WorkOrderProcess>>>


    /**
     * A paged list from the repair-order audit endpoints. It returns the same
     * GetWorkOrderListResponse as getPage and the other repair-order lists, so the list screens
     * can swap endpoints without changing how pages are parsed. The HashMap<String, Any> body
     * accepts numeric page values as-is.
     */
    @POST("app/wos/repairOrderAudit/getFirstPartyPage")
    fun getFirstPartyPage(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>


    //派单
    @POST("app/wos/repairOrder/dispatch")
    fun dispatch(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //工单重新调度
    @POST("app/wos/repairOrder/reassignOrder")
    fun reassignOrder(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //审核申请人列表 repairOrderAudit/getFirstPartyAdminUser
    @POST("app/wos/repairOrderAudit/getFirstPartyAdminUser")
    fun getFirstPartyAdminUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    /**
     * Staff lookup under the repair-order audit path. Like its neighbours it takes a Map<String,
     * Any?>, so callers may leave a filter as null instead of leaving it out; how the server
     * treats a null entry is up to the server.
     */
    @POST("app/wos/repairOrderAudit/getFirstPartyUser")
    fun getFirstPartyUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    /**
     * Same request and response shape as getFirstPartyUser. The only difference is the audit path
     * it posts to, so the choice between these lookups is made by the caller, not by the body.
     */
    @POST("app/wos/repairOrderAudit/getPropertyAdminUser")
    fun getPropertyAdminUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    /**
     * Another Staff list from the audit path with the same body and result types. The returned
     * List<Staff> can be shown in the same picker as the other staff lookups in this interface.
     */
    @POST("app/wos/repairOrderAudit/getPropertyAllUser")
    fun getPropertyAllUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    //获取项目负责人
    @POST("app/ums/user/getProjectAdminUser")
    fun getProjectAdminUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    //撤单
    @POST("app/wos/repairOrder/orderCancel")
    fun orderCancel(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //转派-获取业主/客户列表
    @POST("app/ums/user/getListByRepairTypeProject")
    fun getRepairUserList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<List<Staff>>>

    //转派
    @POST("app/wos/repairOrder/orderTransfer")
    fun orderTransfer(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //转发
    @POST("app/wos/repairOrder/forward")
    fun forward(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //回退
    @POST("app/wos/repairOrder/orderReturn")
    fun orderReturn(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /**
     * Posts a repair-order action whose body is strings only. Any numeric id or timestamp must be
     * turned into text before it is put in the map. The BaseResponse<Any> result means only the
     * status fields of the wrapper matter to the caller.
     */
    @POST("app/wos/repairOrder/coordinatedAction")
    fun coordinatedAction(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //申请延时列表
    @POST("app/wos/repairOrder/orderOvertimePageList")
    fun orderOvertimePageList(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    //审核
    @POST("app/wos/repairOrder/orderOvertimeApproval")
    fun orderOvertimeApproval(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //申请延时
    @POST("app/wos/repairOrder/orderOvertimeApply")
    fun orderOvertimeApply(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //协助反馈-接单
    @POST("app/wos/repairOrder/orderReceived")
    fun orderReceived(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //协助反馈-反馈
    @POST("app/wos/repairOrder/processed")
    fun processed(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //工单审核 -指派
    @POST("app/wos/repairOrderAudit/orderReceived")
    fun repairOrderAuditOrderReceived(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //工单审核 -撤单 回退
    @POST("app/wos/repairOrderAudit/orderReturn")
    fun repairOrderAuditOrderReturn(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //挂起
    @POST("app/wos/repairOrder/suspend")
    fun suspend(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //恢复挂起
    @POST("app/wos/repairOrder/cancelSuspend")
    fun cancelSuspend(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>


    //催单
    @POST("app/wos/repairOrder/hurryUpOrder")
    fun hurryUpOrder(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //待处理 标为已读
    @POST("app/wos/repairOrder/changeReadStatus")
    fun changeReadStatus(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    // 工单异常上报
    @POST("app/wos/orderExt/orders")
    fun reportProblem(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //现场等待
    @POST("app/wos/repairOrder/repairWaitOnSite")
    fun repairWaitOnSite(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //设置预约上门时间
    @POST("app/wos/repairOrder/appointment")
    fun appointment(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    //到达目的地
    @POST("app/wos/repairOrder/arriveDestination")
    fun arriveDestination(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //编辑
    @POST("app/wos/repairOrder/editOrder")
    fun editOrder(@Body body: HashMap<String, String>): Observable<BaseResponse<String>>

    //维修完成
    @POST("app/wos/repairOrder/orderFinish")
    fun orderFinish(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    //确认
    @POST("app/wos/repairOrder/confirm")
    fun confirm(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * 服务项目明细列表
     */
    @POST("app/wos/payServiceInfo/page")
    fun getPayServiceInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<PageBean<Service>>>

    /**
     * The path has no app/ prefix, unlike the service-config call below. Retrofit resolves a path
     * without a leading slash against the base URL, so this goes to wos/payServiceConfig under
     * that base. The reply is a list of HourAreaBean items.
     */
    @POST("wos/payServiceConfig/getAvailableConfigTime")
    fun getAvailableConfigTime(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<HourAreaBean>>>

    /**
     * Sends a selection of services and materials and gets back one
     * ByListCalServiceAndMaterialPriceResponse. The price is worked out by the server, so a caller
     * must call this again whenever the selection changes to keep a shown total current.
     */
    @POST("app/wos/payServiceConfig/byListCalServiceAndMaterialPrice")
    fun byListCalServiceAndMaterialPrice(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ByListCalServiceAndMaterialPriceResponse>>

    //报修-机电维修-完成维修
    @POST("app/wos/repairOrder/repairSuccess")
    fun repairSuccess(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /**
     * ==========================机电设备设备===============================================
     */
    /** 获取工单列表 */
    @POST("app/wos/payOrder/getPage")
    fun getFeeOrderPage(@Body body: HashMap<String, Any>): Observable<BaseResponse<GetWorkOrderListResponse>>

    /**
     * Detail call for the pay-order flow. It returns the same WorkOrder type as getDetails, so one
     * detail screen can render either flow. Unlike getDetails it takes a Map<String, Any?>, so
     * null values are allowed in the body.
     */
    @POST("app/wos/payOrder/getDetails")
    fun getPayOrderDetails(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<WorkOrder>>

    /** 机电-查看流程 */
    @POST("app/wos/payOrderRecord/getList")
    fun getPayOrderRecordList(@Body body: HashMap<String, String>): Observable<BaseResponse<List<WorkOrderProcess>>>

    /** 机电-接单 */
    @POST("app/wos/payOrder/orderReceived")
    fun feeOrderReceived(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** 机电-派单 */
    @POST("app/wos/payOrder/orderDispatch")
    fun orderDispatch(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** 机电-抢单 */
    @POST("app/wos/payOrder/orderGrab")
    fun orderGrab(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** 机电-审核-通过 */
    @POST("app/wos/payOrder/orderCheckFinish")
    fun orderCheckFinish(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** 机电-审核-退回 */
    @POST("app/wos/payOrder/orderCheckReturn")
    fun orderCheckReturn(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** 机电-审核-外包工单驳回-再次派单 */
    @POST("app/wos/payOrder/orderAgainDispatch")
    fun orderAgainDispatch(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** 机电-审核-指定上门时间 */
    @POST("app/wos/payOrder/orderAppointTime")
    fun orderAppointTime(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** 机电-审核-派单再次-指定上门时间 */
    @POST("app/wos/payOrder/orderCheckModify")
    fun orderCheckModify(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** 机电-反馈-反馈*/
    @POST("app/wos/payOrder/orderComplete")
    fun orderComplete(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Pay-order counterpart of orderCancel. It needs its own name because both live in this one
     * interface. It posts to payOrder rather than repairOrder and takes a HashMap<String, Any>
     * body instead of a nullable map.
     */
    @POST("app/wos/payOrder/orderCancel")
    fun feeOrderCancel(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Pay-order counterpart of orderReturn, renamed for the same reason as feeOrderCancel. It
     * posts to the payOrder path with the same nullable-map body type as the repair-order return.
     */
    @POST("app/wos/payOrder/orderReturn")
    fun feeOrderReturn(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** ==============================================================================================
    • 工具物料
     =============================================================================================*/

    /** 暂存池-查询物料 */
    @POST("app/wms/good/findByGoodInfo")
    fun findByGoodsInfo(@Body body: HashMap<String, String>): Observable<BaseResponse<Any>>

    /** 物料领用 */
    @POST("app/wms/toolBox/useMaterials")
    fun useMaterials(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /** 物料领用记录 */
    @POST("app/wms/toolBox/getUsePage")
    fun getUsePage(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<GetGoodWarehousePageListDataResponse>>

    /**
     * 获取项目定时推送设置列表
     */
    @POST("app/wos/repairOrder/listProjectOrderConfig")
    fun listProjectOrderConfig(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ArrayList<ProjectTimeSetting>>>

    /**
     * 上传多个文件
     */
    @Multipart
    @POST("file/file/uploadMultiImage")
    fun uploadMultiImage(@Part fileList: List<MultipartBody.Part?>?): Observable<List<FileBean>>

    /**
     * 上传多个不同类型文件
     */
    @Multipart
    @POST("file/file/uploadMultiType")
    fun uploadMultiType(@Part fileList: List<MultipartBody.Part?>?): Observable<BaseResponse<List<FileBean>>>


    /**
     * Looks up buildings by area and name and returns the whole match as one ArrayList<Location>.
     * The paged variant below returns the same Location type inside a PageBean.
     */
    @POST("app/bdp/build/getBuildByAreaAndName")
    fun getBuildByAreaAndName(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Location>>>

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment in the base URL. The non-slashed paths resolve under the base URL instead, so the
     * two kinds only reach the same prefix when the base URL has no path. Results come back a page
     * at a time in PageBean<Location>.
     */
    @POST("/app/bdp/build/getPageBuildByAreaAndName")
    fun getPageBuildByAreaAndName(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<Location>>>

    /**
     * Updates the status of a push record. The body's values may be of any type, and only the
     * BaseResponse status is of use to the caller.
     */
    @POST("app/bdp/pushRecord/updateStatus")
    fun updatePushRecordStatus(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Finds buildings from a latitude and longitude and returns them paged. Coordinates can go
     * into the HashMap<String, Any> as numbers, since values are not limited to strings.
     */
    @POST("app/bdp/build/getBuildInfoPageByLatLon")
    fun getBuildInfoPageByLatLon(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<Location>>>

    /**
     * Unpaged form of getBuildInfoPageByLatLon. It returns every match in one ArrayList<Location>
     * and takes a nullable-value map, so optional filters may be sent as null.
     */
    @POST("app/bdp/build/getBuildInfoListByLatLon")
    fun getBuildInfoListByLatLon(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ArrayList<Location>>>

    /**
     * Returns building tree nodes as WorkorderBuildTree items. The body is strings only, so a
     * parent id or level must be sent as text.
     */
    @POST("app/bdp/build/getBuildTreeNodes")
    fun getBuildTreeNodes(@Body body: HashMap<String, String>): Observable<BaseResponse<ArrayList<WorkorderBuildTree>>>

}
