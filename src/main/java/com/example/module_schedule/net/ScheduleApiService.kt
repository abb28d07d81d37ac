/*
 * Declares the schedule module's Retrofit endpoints: shifts, calendars, leave, overtime and
 * shift-change requests, approvals, teams, certificates, organizations and file upload. Almost
 * every method POSTs a single untyped body and returns an RxJava 1 Observable of BaseResponse.
 * List endpoints wrap ArrayList and paged ones wrap PageBean. Callers get an implementation from
 * ScheduleApiRetrofit, which builds it on the shared Retrofit.
 */
package com.example.module_schedule.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import com.example.module_schedule.bean.ApplyDetailChange
import com.example.module_schedule.bean.ApplyDetailLeave
import com.example.module_schedule.bean.ApplyDetailOvertime
import com.example.module_schedule.bean.CentifyBean
import com.example.module_schedule.bean.CentifyType
import com.example.module_schedule.bean.CerityFile
import com.example.module_schedule.bean.CompanyInfo
import com.example.module_schedule.bean.DispacherBean
import com.example.module_schedule.bean.ExamineRecord
import com.example.module_schedule.bean.MyShiftBean
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.ShiftCalendar
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.bean.WorkerSelect

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface ScheduleApiService {

  //排班列表
  @POST("app/wps/shiftManage/list")
  fun getShiftList(@Body body: Any): Observable<BaseResponse<ArrayList<ShiftManagerBean>>>
  //排班日历
  @POST("app/wps/shiftCalendar/showSinglePersonShiftCalendar")
  fun getshowSinglePersonShiftCalendar(@Body body: Any): Observable<BaseResponse<ArrayList<ShiftCalendar>>>

  /**
   * The result is a map from String keys to lists of ShiftBean, not a flat list.
   */
  @POST("app/wps/shiftCalendar/shiftListByDateRange")
  fun getShiftWorkRecord(@Body body: Any): Observable<BaseResponse<HashMap<String,ArrayList<ShiftBean>>>>

  //全部人员
  @POST("app/pms/userTenant/list")
  fun getAllWorkers(@Body body: Any): Observable<BaseResponse<ArrayList<WorkerSelect>>>

  //添加换班
  @POST("app/wps/staffChangeShiftRecord/save")
  fun addStaffChange(@Body body: Any): Observable<BaseResponse<Any>>
  //添加请假
  @POST("app/wps/staffLeaveRecord/save")
  fun addStaffLeave(@Body body: Any): Observable<BaseResponse<Any>>
  //添加加班
  @POST("app/wps/staffOvertimeRecord/save")
  fun addStaffOvertime(@Body body: Any): Observable<BaseResponse<Any>>


  /**
   * Same request shape as getUserTimeRangeShift below, and both yield ShiftBean lists.
   */
  @POST("app/wps/userShiftWorkRecord/getUserTimeRangeNoShift?")
  fun getUserTimeRangeNoShift(@Body body: Any): Observable<BaseResponse<ArrayList<ShiftBean>>>

  @POST("app/wps/userShiftWorkRecord/getUserTimeRangeShift")
  fun getUserTimeRangeShift(@Body body: Any): Observable<BaseResponse<ArrayList<ShiftBean>>>

  //清除个人排班
  @POST("app/wps/shiftCalendar/clearPersonDateShift")
  fun clearPersonDateShift(@Body body: Any): Observable<BaseResponse<Any>>

  //排班审批
  @POST("app/wps/shiftApprovalRecord/shiftApproval")
  fun shiftApproval(@Body body: Any): Observable<BaseResponse<Any>>



  //2 记录===========================================================================================

  //排班记录
  @POST("app/wps/userShiftWorkRecord/list")
  fun getPersonalRecordFromDate(@Body body: Any): Observable<BaseResponse<ArrayList<MyShiftBean>>>

  //请假申请详情
  @POST("app/wps/staffLeaveRecord/getDetail")
  fun getDetailLeave(@Body body: Any): Observable<BaseResponse<ApplyDetailLeave>>

  //请假申请记录
  @POST("app/wps/staffLeaveRecord/page")
  fun getLeaveRecord(@Body body: Any): Observable<BaseResponse<PageBean<ExamineRecord>>>


  //换班申请详情
  @POST("app/wps/staffChangeShiftRecord/getDetail")
  fun getDetailChange(@Body body: Any): Observable<BaseResponse<ApplyDetailChange>>

  //换班申请记录
  @POST("app/wps/staffChangeShiftRecord/page")
  fun getChangeShiftRecord(@Body body: Any): Observable<BaseResponse<PageBean<ExamineRecord>>>


  //加班申请详情
  @POST("app/wps/staffOvertimeRecord/getDetail")
  fun getDetailOvertime(@Body body: Any): Observable<BaseResponse<ApplyDetailOvertime>>

  //加班申请记录
  @POST("app/wps/staffOvertimeRecord/page")
  fun getOvertimeRecord(@Body body: Any): Observable<BaseResponse<PageBean<ExamineRecord>>>

  //撤销申请
  @POST("app/wps/shiftApprovalRecord/withDrawShiftApproval")
  fun withDrawShiftApproval(@Body body: Any): Observable<BaseResponse<Any>>


  /**
   * Path has no app/ prefix, unlike most endpoints here. It is resolved against the same base URL.
   */
  @POST("wms/categoryDetail/list")
  fun getCentifyType(@Body body: Any): Observable<BaseResponse<ArrayList<CentifyType>>>


  /**
   * Paged certificate list. The page parameters go inside the body.
   */
  @POST("app/wps/certificateManagement/page")
  fun getAllCertify(@Body body: Any): Observable<BaseResponse<PageBean<CentifyBean>>>

  /**
   * update and save share one body type of Any, so the caller decides which fields are sent.
   */
  @POST("app/wps/shiftManage/update")
  fun updateShift(@Body body: Any): Observable<BaseResponse<Any>>

  @POST("app/wps/shiftManage/save")
  fun addShift(@Body body: Any): Observable<BaseResponse<Any>>

  /**
   * Team update and save follow the same update/save pairing as shifts and certificates.
   */
  @POST("app/wps/teamManage/update")
  fun updateTeam(@Body body: Any): Observable<BaseResponse<Any>>

  @POST("app/wps/teamManage/save")
  fun addTeam(@Body body: Any): Observable<BaseResponse<Any>>


  /**
   * Returns a whole list of TeamInfo without paging.
   */
  @POST("app/wps/teamManage/list")
  fun getTeamManage(@Body body: Any): Observable<BaseResponse<ArrayList<TeamInfo>>>


  /**
   * Paged receive records, each item a DispacherBean.
   */
  @POST("app/wps/certificateReceiveRecord/page")
  fun getDispacherRecord(@Body body: Any): Observable<BaseResponse<PageBean<DispacherBean>>>

  /**
   * This path is the same one getCentifyDetail calls. This method parses the data as a list of
   * CerityFile.
   */
  @POST("app/wps/certificateManagement/getDetail")
  fun getDetailFromUser(@Body body: Any): Observable<BaseResponse<ArrayList<CerityFile>>>


  /**
   * Same path as getDetailFromUser, but the data stays untyped as Any.
   */
  @POST("app/wps/certificateManagement/getDetail")
  fun getCentifyDetail(@Body body: Any): Observable<BaseResponse<Any>>


  /**
   * Path is under app/bdp rather than app/wps, and it returns CompanyInfo entries.
   */
  @POST("app/bdp/orgProject/getProjectOrgList")
  fun getProjectOrgList(@Body body: Any): Observable<BaseResponse<ArrayList<CompanyInfo>>>

  /**
   * Its OrganizationInfo results are the kind of items BottomTreeDialog displays.
   */
  @POST("app/bdp/org/getCurOrgAndSonOrgList")
  fun getCurOrgAndSonOrgList(@Body body: Any): Observable<BaseResponse<ArrayList<OrganizationInfo>>>

  /**
   * save, update and remove for certificates all return BaseResponse<Any>, so only the response
   * wrapper's fields are used.
   */
  @POST("app/wps/certificateManagement/save")
  fun saveCertify(@Body body: Any): Observable<BaseResponse<Any>>

  @POST("app/wps/certificateManagement/update")
  fun updateCertify(@Body body: Any): Observable<BaseResponse<Any>>

  @POST("app/wps/certificateManagement/remove")
  fun removeCertify(@Body body: Any): Observable<BaseResponse<Any>>

   /**
    * Adds a shift for a person on a date, the counterpart of clearPersonDateShift.
    */
   @POST("app/wps/shiftCalendar/addPersonDateShift")
   fun addPersonDateShift(@Body body: Any): Observable<BaseResponse<Any>>





  /**
   * Multipart upload. Each element of fileList becomes its own form part, so one call can send
   * several files and gets back one FileBean list.
   */
  @Multipart
  @POST("file/file/uploadMultiType")
  fun uploadMultiType(@Part fileList: List<MultipartBody.Part>): Observable<BaseResponse<List<FileBean>>>



}
