package com.dz.module_lost_and_found.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_database.home.Project
import com.dz.module_lost_and_found.bean.GoodsType
import com.dz.module_lost_and_found.bean.Location
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

/**
 * Paths resolve against the shared Retrofit base URL. getComplaintCategoryList and
 * listPickupAddress start with a slash, so they resolve from the host root and drop any path
 * segment of the base URL; the rest append to it. Each Observable is cold, so nothing is sent
 * until it is subscribed. Obtain this service through LostAndFoundApiRetrofit.requestService so
 * that a changed base URL is picked up. uploadMultiType sends each Part as one field of a single
 * multipart body. Bodies are typed Map<String, Any?> so the view models' HashMap and MutableMap
 * forms all fit.
 */
interface LostAndFoundApiService {

    /**
     * 获取项目列表
     * app/bdp/project/getList
     */
    @POST("app/bdp/project/getList")
    fun getProjectList(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<ArrayList<Project>>>

    /**
     * app/css/cssFeedback/getComplaintCategoryList
     * @return 投诉建议分类
     */
    @POST("/app/css/cssFeedback/getComplaintCategoryList")
    fun getComplaintCategoryList(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<ArrayList<GoodsType>>>


    /**
     * app/css/cssFeedback/listComplaintCategory
     * @return 失物类型
     */
    @POST("app/css/cssFeedback/listComplaintCategory")
    fun listComplaintCategory(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<ArrayList<GoodsType>>>

    /**
     * app/css/cssLostProperty/listPickupAddress
     * @return 取物地点
     */
    @POST("/app/css/cssLostProperty/listPickupAddress")
    fun listPickupAddress(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<ArrayList<Location>>>

    /**
     * app/css/cssLostProperty/pageWithImg
     * [body]参数集合
     * 失物招领列表
     */
    @POST("app/css/cssLostProperty/pageWithImg")
    fun getLostAndFoundList(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<PageBean<LostAndFoundOrder>>>

    /**
     * app/css/cssLostProperty/receiveProperty
     * @return 失物领取
     */
    @POST("app/css/cssLostProperty/receiveProperty")
    fun receiveProperty(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<Any>>

    /**
     * app/css/cssLostProperty/saveLostProperty
     * @return 遗失物件上报
     */
    @POST("app/css/cssLostProperty/saveLostProperty")
    fun saveLostProperty(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<Any>>

    /**
     * app/css/cssLostProperty/removeProperty
     * @return 物件撤回
     */
    @POST("app/css/cssLostProperty/removeProperty")
    fun removeProperty(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<Any>>

    /**
     * app/css/cssLostProperty/getDetails
     * @return 物件详情
     */
    @POST("app/css/cssLostProperty/getDetails")
    fun getDetails(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<LostAndFoundOrder>>

    /**
     * file/file/uploadMultiType 多文件上传
     */
    @Multipart
    @POST("file/file/uploadMultiType")
    fun uploadMultiType(
        @Part fileList: List<MultipartBody.Part>
    ): Observable<BaseResponse<List<FileBean>>>

    /**
     * app/css/cssLostProperty/updateProperty
     * @return 物件更新
     */
    @POST("app/css/cssLostProperty/updateProperty")
    fun updateProperty(@Body body: Map<String, @JvmSuppressWildcards Any?>):Observable<BaseResponse<Any>>
}
