/*
 * Declares the home module's HTTP endpoints for Retrofit, which turns each method into a call on
 * the relative path in its annotation, resolved against the base URL of the Retrofit instance that
 * HomeApiRetrofit uses. Nearly all methods POST a body serialized by that instance's converter and
 * return an rx.Observable of BaseResponse wrapping the payload type; the request is made when the
 * Observable is subscribed. The GET methods send no body, and weatherInfo is the only call whose
 * result is not wrapped in BaseResponse.
 */
package com.dz.module_home.net

import com.dz.module_base.bean.AppVersion
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_base.bean.home.UserBean
import com.dz.module_database.home.Environment
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.Project
import com.dz.module_home.bean.GetAdvListResponse
import com.dz.module_home.bean.GetNoticeListResponse
import com.dz.module_home.bean.GetWeatherInfoResponse
import com.dz.module_home.bean.GetWorkOrderListNewResponse
import com.dz.module_home.bean.ImageCode
import com.dz.module_home.bean.OrderReceiveState
import com.dz.module_home.bean.PushRecordQueryResponse
import com.dz.module_home.bean.StaffBean
import com.dz.module_home.bean.WorkOrderCount
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import rx.Observable
import java.util.ArrayList
import java.util.HashMap

interface HomeApiService {
    /**
     * Uses the ums/ prefix without app/, like getMessage, yet resolves against the same base URL;
     * a successful reply carries a UserBean.
     */
    @POST("ums/smsLogin")
    fun messageLogin(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * 登陆
     */
    @POST("app/ums/login/userNumber")
    fun userNumber(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * 用户信息Update
     */
    @POST("app/ums/userSet")
    fun userSet(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 根据个人权限 获取 个人菜单列表结构【已排序】
     */
    @POST("app/pms/menu/getMenuTreeByMe")
    fun getMenuTreeByMe(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * Any paging or filter values must go in the body, since the method declares no query
     * parameters; the reply is read as GetNoticeListResponse.
     */
    @POST("app/bdp/noticeManagement/pageList")
    fun getNoticeList(@Body body: Any): Observable<BaseResponse<GetNoticeListResponse>>

    /**
     * As with the other POST list calls here, criteria travel in the body rather than in the URL,
     * and the reply is read as GetAdvListResponse.
     */
    @POST("app/bdp/baseAdv/getAdvList")
    fun getAdvList(@Body body: Any): Observable<BaseResponse<GetAdvListResponse>>

    /**
     * Returns GetWorkOrderListNewResponse, the same type as the page calls further down, so one
     * result handler can serve all of them.
     */
    @POST("app/bdp/projectComplaints/getPage")
    fun getComplaintList(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * 企业应用版本号
     */
    @POST("app/file/appUpgradePlan/getLatestAppVersion")
    fun getAppVersion(@Body body: Any): Observable<BaseResponse<AppVersion>>

    /**
     * 获取配置菜单列表
     */
    @POST("app/pms/menuActive/getMenuActives")
    fun getMenuActives(@Body body: Any): Observable<BaseResponse<ArrayList<MenuBean>>>

    /**
     * 保存配置菜单列表
     */
    @POST("app/pms/menuActive/saveList")
    fun saveMenuList(@Body body: ArrayList<MenuBean>): Observable<BaseResponse<MenuBean>>

    /**
     * 保存配置的首页标准菜单 (无=新增，有=修改)
     */
    @POST("app/pms/menuActive/save")
    fun saveMenuActives(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * 删除配置菜单
     */
    @POST("app/pms/menuActive/remove")
    fun removeMenuActives(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * 微信登录 绑定用户
     */
    @POST("app/ums/wxauth/bindUser")
    fun bindWXUser(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * Android 微信登录 绑定用户
     */
    @POST("app/ums/wxauth/bindUserApp")
    fun bindWXUserApp(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * qq登录 绑定用户
     */
    @POST("app/ums/qqauth/bindUser")
    fun bindQQUser(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 获取小程序或公众号绑定微信情况
     */
    @POST("app/ums/registerBind/wechat")
    fun bindWechat(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 获取微信App绑定微信情况
     */
    @POST("app/ums/registerBind/wechatApp")
    fun bindWechatApp(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 获取QQ绑定情况
     */
    @POST("app/ums/registerBind/qq")
    fun bindQQ(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 微信登录 绑定信息解绑
     */
    @POST("app/ums/wxauth/unbindUser")
    fun unbindWXUser(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * qq登录 绑定信息解绑
     */
    @POST("app/ums/qqauth/unbindUser")
    fun unbindQQUser(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 微信登录 获取个人信息
     */
    @POST("app/ums/wxauth/loginByUserInfo")
    fun loginByUserInfo(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * Android微信登录获取个人信息
     */
    @POST("app/ums/wxauth/loginByUserInfoApp")
    fun loginByUserInfoApp(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * QQ登录 获取个人信息
     */
    @POST("app/ums/qqauth/loginByUserInfo")
    fun loginQQByUserInfo(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * Auth
     */
    @POST("app/ums/auth")
    fun auth(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * OneKeyLogin
     */
    @POST("app/ums/oneKeyLogin")
    fun oneKeyLogin(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * 系统设置 修改用户信息
     */
    @POST("app/ums/user/update")
    fun updateUserInfo(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 登出
     */
    @POST("app/ums/loginOut")
    fun loginOut(@Body body: Any): Observable<BaseResponse<String>>

    /**
     * 修改密码
     */
    @POST("app/ums/updatePassword")
    fun updatePassword(@Body body: Any): Observable<BaseResponse<String>>

    /**
     * 忘记密码
     */
    @POST("app/ums/forgetPassword")
    fun forgetPassword(@Body body: Any): Observable<BaseResponse<String>>

    /**
     * 用户信息
     */
    @POST("app/ums/userInfo")
    fun userInfo(@Body body: Any): Observable<BaseResponse<UserBean>>

    /**
     * 状态个数统计
     */
    @POST("app/wos/repairOrderStats/appHome")
    fun appHome(@Body body: Any): Observable<BaseResponse<ArrayList<WorkOrderCount>>>

    /**
     * 我的 工单状态个数统计
     */
    @POST("app/wos/repairOrderStats/appMine")
    fun appMineRepairOrder(@Body body: Any): Observable<BaseResponse<ArrayList<WorkOrderCount>>>

    /**
     * 获取短信验证码
     */
    @POST("ums/smsCaptcha")
    fun getMessage(@Body body: Any): Observable<BaseResponse<String>>

    /**
     * 获取项目列表
     */
    @POST("app/bdp/project/getList")
    fun getProjectList(@Body body: Any): Observable<BaseResponse<ArrayList<Project>>>


    /**
     * This and the page calls down to getFirstPartyPage differ only in path; each takes an Any
     * body and yields GetWorkOrderListNewResponse.
     */
    @POST("app/wos/repairOrderAudit/getTransferExtOrderPage")
    fun getTransferExtOrderPage(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * Lives on the repairOrder resource like getPage, but at its own path, with the same list
     * result type.
     */
    @POST("app/wos/repairOrder/orderOvertimePageList")
    fun orderOvertimePageList(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * Path sits under app/css rather than app/wos, yet the reply is parsed into the same
     * work-order list type.
     */
    @POST("app/css/cssFeedback/page")
    fun getCommonComplaintList(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * Goes to the cleanOrder resource but is read with the same list type as the repair-order
     * calls.
     */
    @POST("app/wos/cleanOrder/getPage")
    fun getCleanOrder(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * getPageWorkOrderPool below uses a sibling path on the same repairOrder resource and the same
     * result type.
     */
    @POST("app/wos/repairOrder/getPage")
    fun getPage(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * Only the path differs from getPage; the body is passed through unchanged by the converter.
     */
    @POST("app/wos/repairOrder/getPageWorkOrderPool")
    fun getPageWorkOrderPool(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * Uses the repairOrderAudit resource, as getTransferExtOrderPage does, and returns the shared
     * list type.
     */
    @POST("app/wos/repairOrderAudit/getFirstPartyPage")
    fun getFirstPartyPage(@Body body: Any): Observable<BaseResponse<GetWorkOrderListNewResponse>>

    /**
     * 个人在行业组织维修部排行榜
     */
    @POST("app/wos/repairOrderStats/getStaffRankByWorkHour")
    fun getStaffRankByWorkHour(@Body body: Any): Observable<BaseResponse<ArrayList<StaffBean>>>

    /**
     * 查询当前授权令牌信息
     */
    @POST("api/v1/token")
    fun token(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * 获取租户下的环境因子字典配置
     */
    @POST("app/bdp/baseEnvironment/getList")
    fun baseEnvironmentList(@Body body: Any): Observable<BaseResponse<ArrayList<Environment>>>

    /**
     * 根据经纬度查建筑信息
     */
    @POST("app/bdp/build/getBuildInfoPageByLatLon")
    fun getBuildInfoPageByLatLon(@Body body: Any): Observable<BaseResponse<PageBean<HashMap<String, Any>>>>

    /**
     * 是否允许接单
     */
    @POST("app/ums/getUserOrderReceiveFlag")
    fun getUserOrderReceiveFlag(@Body body: Any): Observable<BaseResponse<OrderReceiveState>>

    /**
     * 设置 是否允许接单
     */
    @POST("app/ums/setUserOrderReceiveFlag")
    fun setUserOrderReceiveFlag(@Body body: Any): Observable<BaseResponse<String>>

    /**
     * 获取推送消息记录
     */
    @POST("app/bdp/pushRecord/pageQuery")
    fun pushRecordQuery(@Body body: Any): Observable<BaseResponse<PushRecordQueryResponse>>

    /**
     * 获取当前用户重点关注模块额红点数量
     */
    @POST("app/redDot/countBatch")
    fun countBatch(@Body body: Any): Observable<BaseResponse<ArrayList<MenuBean>>>

    /**
     * 推送消息已读
     */
    @POST("app/bdp/pushRecord/updateStatus")
    fun updatePushRecordStatus(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * 氛围灯 获取设备状态
     */
    @GET("api/v1/device/0155260601/property/_latest")
    fun property(): Observable<BaseResponse<MenuBean>>

    /**
     * 氛围灯 获取设备详情
     */
    @GET("api/v1/device/0155260601/_detail/")
    fun _detail(): Observable<BaseResponse<MenuBean>>

    /**
     * 氛围灯 分页查询设备
     */
    @POST("api/v1/device/_query")
    fun _query(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * 氛围灯 设备执行服务
     */
    @POST("api/v1/device/0155260601/function/CmdCall")
    fun function(@Body body: Any): Observable<BaseResponse<MenuBean>>

    /**
     * 获取验证码
     */
    @POST("app/ums/getPhoneCaptcha")
    fun getPhoneCaptcha(@Body body: Any): Observable<BaseResponse<ImageCode>>

    /**
     * 保存用户位置信息
     */
    @POST("app/ums/saveUserPosition")
    fun saveUserPosition(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * Pc 扫码
     */
    @POST("app/ums/qrcode/scan")
    fun scanLogin(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * Pc 取消登录
     */
    @POST("app/ums/qrcode/cancel")
    fun cancelLogin(@Body body: Any): Observable<BaseResponse<Any>>

    /**
     * Pc 确认登录
     */
    @POST("app/ums/qrcode/login")
    fun sureLogin(@Body body: Any): Observable<BaseResponse<String>>


    /**
     * 获取天气数据
     */
    @GET("v3/weather/weatherInfo")
    fun weatherInfo(@Query("key") key: String = "YOUR_WEATHER_API_KEY", @Query("city") city: String = "440304"): Observable<GetWeatherInfoResponse>

    @JvmSuppressWildcards
    @Multipart
    @POST("file/file/uploadMultiType")
    fun uploadMultiType(@Part fileList: List<MultipartBody.Part?>): Observable<BaseResponse<List<FileBean>>>

}
