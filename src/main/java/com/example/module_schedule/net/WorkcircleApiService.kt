package com.example.module_schedule.net

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_database.home.Project
import com.evlevia.module_workcircle.bean.CommentBean
import com.evlevia.module_workcircle.bean.DynamicBean
import com.evlevia.module_workcircle.bean.FansBeans
import com.evlevia.module_workcircle.bean.MessageBean
import com.evlevia.module_workcircle.bean.MessageDetail
import com.evlevia.module_workcircle.bean.MyFollowBean
import com.evlevia.module_workcircle.bean.MyWorkCircleData
import com.evlevia.module_workcircle.bean.UserNameBean
import com.evlevia.module_workcircle.bean.WorkcircleBean
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Retrofit endpoints; each body map is sent as the POST body. getWorkList and getDynamicList call
 * the same path and differ only in the bean the response is parsed into. readRecord is overloaded:
 * the no-argument form posts to readMsg and the map form to readRecord. getMyData, getRecordCount
 * and readRecord() send no body.
 */
interface WorkcircleApiService {

    //获取动态列表
    @POST("app/work/workList")
    fun getWorkList(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<WorkcircleBean>>>

    //获取动态列表
    @POST("app/work/workList")
    fun getDynamicList(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<DynamicBean>>>

    //动态详情
    @POST("app/work/workDetail")
    fun getworkDetail(@Body body: HashMap<String, Any>): Observable<BaseResponse<MessageDetail>>

    //关注
    @POST("app/work/follow")
    fun addFollow(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //取关
    @POST("app/work/unFollow")
    fun removeFollow(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //点赞
    @POST("app/work/praise")
    fun addPraise(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //取消点赞
    @POST("app/work/unPraise")
    fun removePraise(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //评论
    @POST("app/work/comment")
    fun sendComment(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //评论列表
    @POST("app/work/pageForComment")
    fun getCommentList(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<CommentBean>>>

    //获取粉丝列表
    @POST("app/work/myFansList")
    fun getFansList(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<FansBeans>>>

    //获取我关注的人列表
    @POST("app/work/myFollowList")
    fun getFollowList(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<MyFollowBean>>>

    //获取我的数据
    @POST("app/work/myData")
    fun getMyData(): Observable<BaseResponse<MyWorkCircleData>>

    //获取消息列表
    @POST("app/work/recordPage")
    fun getRecord(@Body body: HashMap<String, Any>): Observable<BaseResponse<PageBean<MessageBean>>>

    //获取消息总数
    @POST("app/work/getRecordCount")
    fun getRecordCount(): Observable<BaseResponse<Int>>

    //标记消息已读
    @POST("app/work/readMsg")
    fun readRecord(): Observable<BaseResponse<Int>>

    //消息已读
    @POST("app/work/readRecord")
    fun readRecord(@Body body: HashMap<String, Any>): Observable<BaseResponse<Any>>

    //获取项目列表
    @POST("app/h5/bdp/project/getList")
    fun getProjectList(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<Project>>>

    //获取项目下的用户列表
    @POST("app/ums/user/getProjectUser")
    fun getProjectUserList(@Body body: HashMap<String, Any>): Observable<BaseResponse<ArrayList<UserNameBean>>>
}
