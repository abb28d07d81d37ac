/*
 * Declares the customer-service module's HTTP endpoints as a Retrofit interface, whose proxy
 * CustomerServiceApiRetrofit builds from the shared base Retrofit. Every call returns an rx
 * Observable, and the request is issued when that Observable is subscribed. Most calls post a
 * HashMap body and get back a BaseResponse wrapper. update posts a CommonOrder instead,
 * uploadMultiType sends multipart parts, and downloadFile returns the raw body. Maps typed
 * HashMap<String, Any?> are the only ones whose type admits null values.
 */
package com.evlevia.module_customer_service.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.bean.ActionRecord
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.bean.ComplaintChannel
import com.evlevia.module_customer_service.bean.ComplaintGrade
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.bean.ComplaintType
import com.evlevia.module_customer_service.bean.ConsultationRecord
import com.evlevia.module_customer_service.bean.FastReplyBean
import com.evlevia.module_customer_service.bean.GetCommonComplaintListResponse
import com.evlevia.module_customer_service.bean.GetComplaintListResponse
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.constants.CustomerServiceUrls

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

import rx.Observable

/**
 * Each path comes from a CustomerServiceUrls constant and is resolved against the base URL that
 * was current when the proxy was created. A base URL change therefore only takes effect after
 * requestService rebuilds the proxy.
 */
interface CustomerServiceApiService {

    //获取重点投诉列表
    @POST(CustomerServiceUrls.getComplaintList)
    fun getComplaintList(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<GetComplaintListResponse>>

    //获取普通投诉列表
    @POST(CustomerServiceUrls.getCommonComplaintList)
    fun getCommonComplaintList(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<GetCommonComplaintListResponse>>

    //获取人员列表
    @POST(CustomerServiceUrls.getUser)
    fun getUser(@Body requestParam: HashMap<String, Any?>): Observable<BaseResponse<List<Staff>>>

    /**
     * 获取有权限的员工
     */
    @POST(CustomerServiceUrls.getProjectAuthorityUser)
    fun getProjectAuthorityUserInfo(@Body requestParam: HashMap<String, Any?>): Observable<BaseResponse<List<Staff>>>

    //获取项目列表
    @POST(CustomerServiceUrls.getProjectList)
    fun getProjectList(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Project>>>

    //获取项目用户列表
    @POST(CustomerServiceUrls.getProjectUserList)
    fun getProjectUserList(@Body requestParam: HashMap<String, Any?>): Observable<BaseResponse<List<Staff>>>

    //获取话术回复列表
    @POST(CustomerServiceUrls.getComplaintReplyList)
    fun getComplaintReplyList(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<FastReplyBean>>>

    //获取处理记录列表
    @POST(CustomerServiceUrls.getListVo)
    fun getListVo(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<ActionRecord>>>

    //获取重点投诉详情
    @POST(CustomerServiceUrls.getDetails)
    fun getDetails(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ComplaintOrder>>

    //重点投诉保存
    @POST(CustomerServiceUrls.save)
    fun save(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //保存处理信息
    @POST(CustomerServiceUrls.handle)
    fun handle(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Typed as BaseResponse<Any>, like the other action calls, so no payload shape is fixed on the
     * client; only the wrapper around the result is read in a typed way.
     */
    @POST(CustomerServiceUrls.updatePushRecordStatus)
    fun updatePushRecordStatus(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //完成订单
    @POST(CustomerServiceUrls.complete)
    fun complete(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //咨询记录
    @POST(CustomerServiceUrls.listConsultationRecord)
    fun listConsultationRecord(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<ConsultationRecord>>>

    //指派咨询工单
    @POST(CustomerServiceUrls.assignConsultation)
    fun assignConsultation(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //回复咨询工单
    @POST(CustomerServiceUrls.replyConsultation)
    fun replyConsultation(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //回复建议表扬
    @POST(CustomerServiceUrls.replyAdvicePraise)
    fun replyAdvicePraise(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //获取普通投诉详情
    @POST(CustomerServiceUrls.getCommonDetails)
    fun getCommonDetails(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<CommonOrder>>

    //获取指派人员
    @POST(CustomerServiceUrls.getUserWithPosition)
    fun getUserWithPosition(@Body requestParam: HashMap<String, Any?>): Observable<BaseResponse<List<Staff>>>

    //普通投诉修改
    @POST(CustomerServiceUrls.update)
    fun update(@Body requestParam: CommonOrder): Observable<BaseResponse<Any>>

    //普通投诉----start
        @POST(CustomerServiceUrls.withdrawComplaint)
        fun withdrawComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        /**
         * Map keys are not checked at compile time, so a misspelled or missing key still compiles
         * and can only be rejected by the server; keep the keys in step with what the backend
         * expects.
         */
        @POST(CustomerServiceUrls.acceptComplaint)
        fun acceptComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.validateComplaint)
        fun validateComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        /**
         * Separate from assignConsultation, which posts to its own path for consultation records.
         */
        @POST(CustomerServiceUrls.assignComplaint)
        fun assignComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.finishComplaint)
        fun finishComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.returnVisitComplaint)
        fun returnVisitComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.directHandle)
        fun directHandle(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.specialCloseComplaint)
        fun specialCloseComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.transfer)
        fun transfer(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        /**
         * Pickup, upgrade and secondComplaint follow the same pattern as the actions above: a map
         * goes in and a BaseResponse<Any> comes out.
         */
        @POST(CustomerServiceUrls.pickupComplaint)
        fun pickupComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.upgradeComplaint)
        fun upgradeComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

        @POST(CustomerServiceUrls.secondComplaint)
        fun secondComplaint(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>> // 普通投诉-----end

    // 提交建议
    @POST(CustomerServiceUrls.submitProposal)
    fun submitProposal(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    // 临时处理建议
    @POST(CustomerServiceUrls.executeProposal)
    fun executeProposal(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    // 户号处理建议
    @POST(CustomerServiceUrls.checkProposal)
    fun checkProposal(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //批量上传文件
    @Multipart
    @POST(CustomerServiceUrls.uploadMultiType)
    fun uploadMultiType(@Part fileList: List<MultipartBody.Part>): Observable<BaseResponse<List<FileBean>>>

    /**
     * Posts to the saveFeedback path of cssFeedback and, like the action calls, returns an untyped
     * BaseResponse<Any>.
     */
    @POST(CustomerServiceUrls.saveFeedback)
    fun saveFeedback(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * This call and the next two lookups share one request shape and differ only in path and item
     * type: ComplaintType, ComplaintChannel and ComplaintGrade.
     */
    @POST(CustomerServiceUrls.listComplaintCategory)
    fun listComplaintCategory(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<ComplaintType>>>

    @POST(CustomerServiceUrls.listComplaintChannel)
    fun listComplaintChannel(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<ComplaintChannel>>>

    @POST(CustomerServiceUrls.listComplaintGrade)
    fun listComplaintGrade(@Body requestParam: HashMap<String, Any>): Observable<BaseResponse<ArrayList<ComplaintGrade>>>

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>
}
