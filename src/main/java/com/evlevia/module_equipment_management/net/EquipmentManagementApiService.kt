/*
 * Declares the module's HTTP calls for Retrofit, which turns each method into a POST to the
 * annotated path with the argument serialized as the request body, and wraps the reply as an
 * RxJava 1 Observable of BaseResponse around a typed payload. Most endpoints come in two parallel
 * families, app/task for ordinary tasks and app/supervisionTask for supervision tasks, and list
 * calls return PageBean pages. @JvmSuppressWildcards keeps Map<String, Any?> from compiling to a
 * wildcard type, which Retrofit would reject as a parameter type. Paths starting with a slash
 * resolve from the host root rather than under the base URL's path.
 */
package com.evlevia.module_equipment_management.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.dz.module_database.equipment.CompleteSpace
import com.dz.module_database.equipment.PostSpace
import com.dz.module_database.equipment.Task
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.AuditorInfo
import com.evlevia.module_equipment_management.bean.DelayTaskInfo
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo
import com.evlevia.module_equipment_management.bean.FlowRecord
import com.evlevia.module_equipment_management.bean.MyTaskCount
import com.evlevia.module_equipment_management.bean.PlanTaskInfo
import com.evlevia.module_equipment_management.bean.ProjectBean
import com.evlevia.module_equipment_management.bean.ProjectMemberInfo
import com.evlevia.module_equipment_management.bean.SpecialPlanDetail
import com.evlevia.module_equipment_management.bean.SpecialTaskPoolBean
import com.evlevia.module_equipment_management.bean.SuperviorDetail
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.bean.TaskExecuteType
import com.evlevia.module_equipment_management.bean.TasksCount
import com.evlevia.module_equipment_management.bean.TemporaryTaskPoolBean
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable
import java.util.ArrayList
import java.util.HashMap

/** Bodies are maps of any value type (callers build HashMap<String, Any?>, <String, String>, ...). */
@JvmSuppressWildcards
interface EquipmentManagementApiService {
    //获取任务历史数据
    @POST("app/task/taskFlowRecordList")
    fun taskFlowRecordList(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<FlowRecord>>>
    //监管任务获取任务履历
    @POST("app/supervisionTask/taskFlowRecordList")
    fun superviorTaskFlowRecordList(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<FlowRecord>>>

    //获取任务详情
    @POST("app/task/detail")
    fun getTaskDetail(@Body body: Map<String, Any?>): Observable<BaseResponse<Task>>
    //获取监管任务详情
    @POST("app/supervisionTask/detail")
    fun getSuperviorTaskDetail(@Body body: Map<String, Any?>): Observable<BaseResponse<SuperviorDetail>>

    //我的任务列表
    @POST("app/task/myTaskList")
    fun getMyTaskList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<Task>>>
    //监管任务列表
    @POST("app/supervisionTask/myTaskList")
    fun getMySupervisorTaskList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<SupervisorTask>>>

    //分页获取任务池数据
    @POST("app/task/pageTask")
    fun getTaskList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<Task>>>
    //获取监管任务池数据
    @POST("app/supervisionTask/taskPool")
    fun getSupervisorTaskList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<SupervisorTask>>>
    //获取项目列表
    @POST("app/bdp/project/getList")
    fun getProjectList(@Body body:Map<String, Any?>): Observable<BaseResponse<ArrayList<Project>>>
    /**
     * Returns projects as ProjectBean items, unlike getProjectList above, which yields the
     * database Project type. The path has no leading slash, so it resolves under the base URL's
     * path.
     */
    @POST("app/task/getUserProjectList")
    fun getUserProjectList(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<ProjectBean>>>

    //我的待办任务数量
    @POST("/app/task/myTaskTodoNumber")
    fun myTaskTodoNumber(@Body body: Map<String, Any?>): Observable<BaseResponse<MyTaskCount>>

    //请求任务池待办数量
    @POST("/app/task/taskPoolTodoNumber")
    fun taskPoolTodoNumber(@Body body: Map<String, Any?>): Observable<BaseResponse<TasksCount>>

    //请求项目设备列表
    @POST("app/device/list")
    fun getProjectDeviceList(@Body body: Map<String, Any?>): Observable<BaseResponse<List<ProjectDeviceInfo>>>

    /**
     * 多文件上传
     *
     * @param fileList 上传的文件
     */
    @Multipart
    @POST("file/file/uploadMultiType")
    fun uploadMultiType(@Part fileList: List<MultipartBody.Part>): Observable<BaseResponse<List<FileBean>>>


    //领取监管任务
    @POST("app/supervisionTask/receiveTask")
    fun receiveSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //提交监管任务
    @POST("app/supervisionTask/submitTask")
    fun commitSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //监管任务审核
    @POST("app/supervisionTask/auditTask")
    fun audioSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<SupervisorTask>>>
    //监管任务转派
    @POST("app/supervisionTask/forwardTask")
    fun forwardSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //监管任务撤回
    @POST("app/supervisionTask/withdrawTask")
    fun withdrawSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //监管任务退回
    @POST("app/supervisionTask/returnTask")
    fun returnSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //监管任务下派
    @POST("app/supervisionTask/assignTask")
    fun assignSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //监管结束申请
    @POST("app/supervisionTask/applyCloseTask")
    fun closeSupervisorTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>

    //监管任务我的审核
    @POST("app/supervisionTask/auditList")
    fun getSuperviorAuditList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<SupervisorTask>>>

    /**
     * Returns TaskExecuteType entries in an ArrayList. Like the other task calls, it takes a
     * free-form map body, so callers choose the keys and nothing here checks them before the
     * request is sent.
     */
    @POST("app/task/getTaskExecuteTypeList")
    fun getTaskExecuteTypeList(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<TaskExecuteType>>>

    //获取可下派的人员列表
    @POST("app/task/getProjectUserPositionTree")
    fun getProjectUserPositionTree(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<ProjectMemberInfo>>>
    //领取任务
    @POST("app/task/receiveTask")
    fun receiveTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //提交任务完成信息
    @POST("app/task/completeTask")
    fun completeTask(@Body body: PostSpace): Observable<BaseResponse<Any>>
    //暂存任务数据
    @POST("app/task/saveTemporaryTask")
    fun saveTemporaryTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //获取任务池临时任务
    @POST("app/task/pageTempTaskPool")
    fun pageTempTaskPool(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<TemporaryTaskPoolBean>>>
    //申请关闭
    @POST("app/task/applyCloseTask")
    fun applyCloseTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //撤回
    @POST("app/task/withdrawTask")
    fun withdrawTask(@Body body:Map<String, Any?>): Observable<BaseResponse<Any>>
    //转派
    @POST("app/task/forwardTask")
    fun forwardTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //下派
    @POST("app/task/assignTask")
    fun assignTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //提交任务
    @POST("app/task/submitTask")
    fun submitTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //退回
    @POST("app/task/returnTask")
    fun returnTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //任务审核
    @POST("app/task/auditTask")
    fun auditTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //获取任务完成信息
    @POST("app/task/getCompleteSpaceDetailList")
    fun getCompleteSpaceDetailList(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<CompleteSpace>>>
    //判断人员是否可以暂存任务数据
    @POST("app/task/judgeCurrentUserAddTempTaskPerms")
    fun judgeCurrentUserAddTempTaskPerms(@Body body: Map<String, Any?>): Observable<BaseResponse<Boolean>>
    //任务审核列表
    @POST("app/task/auditList")
    fun getAuditList(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<Task>>>
    //获取临时任务
    @POST("app/task/detailTemp")
    fun detailTemp(@Body body: Map<String, Any?>): Observable<BaseResponse<Task>>
    //同步任务标准
    @POST("app/task/updateTaskStandardNewDetail")
    fun updateTaskStandardNewDetail(@Body body: ArrayList<HashMap<String,Any>>): Observable<BaseResponse<Boolean>>
    //申请延期
    @POST("/app/task/applyTaskDelay")
    fun applyTaskDelay(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //延期审核
    @POST("app/task/auditDelayTask")
    fun auditDelayTask(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //撤回延期申请
    @POST("app/task/withdrawTaskDelayApply")
    fun withdrawTaskDelayApply(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
    //处理消息状态
    @POST("app/bdp/pushRecord/updateStatus")
    fun updatePushRecordStatus(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>

    //获取专项任务
    @POST("app/task/pageSpecialTaskPool")
    fun pageSpecialTaskPool(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<SpecialTaskPoolBean>>>

    //延期任务处理
    @POST("app/task/pageDelayTask")
    fun pageDelayTask(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<DelayTaskInfo>>>

    //根据专项计划ID查询审批人
    @POST("/app/task/getSignerByCategoryId")
    fun getSignerByCategoryId(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<FirstAuditorInfo>>>

    //获取专项任务详情
    @POST("app/task/detailSpecial")
    fun detailSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<Task>>

    //根据ID查询审批人
    @POST("/app/task/getAuditorByCategoryId")
    fun getAuditorByCategoryId(@Body body: Map<String, Any?>): Observable<BaseResponse<ArrayList<AuditorInfo>>>

    //获取专项计划任务列表
    @POST("app/task/pagPlanSpecial")
    fun pagPlanSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<PageBean<PlanTaskInfo>>>

    //获取专项计划详情
    @POST("/app/task/detailPlanSpecial")
    fun detailPlanSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<SpecialPlanDetail>>

    //审批通过
    @POST("/app/task/passAuditPlanSpecial")
    fun passAuditPlanSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>

    //签字确认
    @POST("/app/task/signAuditPlanSpecial")
    fun signAuditPlanSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>

    //审批驳回
    @POST("/app/task/rejectAuditPlanSpecial")
    fun rejectAuditPlanSpecial(@Body body: Map<String, Any?>): Observable<BaseResponse<Any>>
}
