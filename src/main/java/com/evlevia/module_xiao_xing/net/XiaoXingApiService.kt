/*
 * Declares the module's Retrofit calls, which callers reach through
 * XiaoXingApiRetrofit.requestService. Each call sends a HashMap as the request body, and the
 * shared Retrofit's converter serializes it. Each call returns an RxJava Observable of
 * BaseResponse, and Retrofit sends nothing until that Observable is subscribed. The upload call is
 * the exception: it sends its files as multipart parts instead of a body.
 */
package com.evlevia.module_xiao_xing.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.bean.GetCleanOrderResponse
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.constants.XiaoXingUrls
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface XiaoXingApiService {

    /**
     * This is the only order query whose data is typed as a paged result, GetCleanOrderResponse.
     */
    @POST(XiaoXingUrls.getCleanOrder)
    fun getCleanOrder(@Body map: HashMap<String, Any>): Observable<BaseResponse<GetCleanOrderResponse>>

    /**
     * The order actions below return BaseResponse<Any>, so callers read only the status fields and
     * never a typed payload.
     */
    @POST(XiaoXingUrls.reschedule)
    fun reschedule(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.orders)
    fun orders(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.cleanOrderCheck)
    fun cleanOrderCheck(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.cleanOrderAgain)
    fun cleanOrderAgain(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.quitOrder)
    fun quitOrder(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * This call and the next both yield List<Staff> and differ only in the path they post to.
     */
    @POST(XiaoXingUrls.getProjectAuthorityUser)
    fun getProjectAuthorityUser(@Body map: HashMap<String, Any>): Observable<BaseResponse<List<Staff>>>

    @POST(XiaoXingUrls.getProjectAuthorityUserInfo)
    fun getProjectAuthorityUserInfo(@Body map: HashMap<String, Any>): Observable<BaseResponse<List<Staff>>>

    /**
     * This is the only call here that targets a push-record path instead of an order or user path.
     */
    @POST(XiaoXingUrls.updatePushRecordStatus)
    fun updatePushRecordStatus(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.confirm)
    fun confirm(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST(XiaoXingUrls.complete)
    fun complete(@Body map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * The data is declared nullable, so a success response can still carry no order and callers
     * must handle null.
     */
    @POST(XiaoXingUrls.getDetails)
    fun getDetails(@Body map: HashMap<String, Any>): Observable<BaseResponse<ClearOrder?>>

    /**
     * 上传文件，多文件上传,支持同一个，字段，多个部分
     */
    @Multipart
    @POST(XiaoXingUrls.uploadMultiType)
    fun uploadMultiType(
        @Part fileList: List<MultipartBody.Part>
    ): Observable<BaseResponse<List<FileBean>>>
}
