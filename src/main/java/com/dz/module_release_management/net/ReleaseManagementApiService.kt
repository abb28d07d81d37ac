package com.dz.module_release_management.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.constants.ReleaseManagementUrls

import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

/**
 * description: 放行API Retrofit API类
 */
interface ReleaseManagementApiService {
    /**
     * 放行列表
     */
    @POST(ReleaseManagementUrls.getReleaseList)
    fun getReleaseList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<PageBean<ReleaseOrder>>>

    /**
     * 放行详情
     */
    @POST(ReleaseManagementUrls.getDetails)
    fun getDetails(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<ReleaseOrder>>

    /**
     * 上传图片
     */
    @Multipart
    @POST(ReleaseManagementUrls.uploadMultiType)
    fun uploadMultiType(@Part body: MutableList<MultipartBody.Part>): Observable<BaseResponse<MutableList<FileBean>>>

    /**
     * 申请放行
     */
    @POST(ReleaseManagementUrls.applicantion)
    fun applicantion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>

    /**
     * 审核申请
     */
    @POST(ReleaseManagementUrls.auditApplicantion)
    fun auditApplicantion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>
}
