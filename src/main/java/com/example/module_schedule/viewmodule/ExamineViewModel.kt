/*
 * A ViewModel that pages through approval records for shift changes, leave or overtime, and sends
 * approve and withdraw requests for a record. load and loadMore set page and call getApplyRecord,
 * which builds filters from orgLive, projectLive, userName and statusLive, picks the endpoint from
 * selectType, and on success replaces or appends to examineRecordLive and updates hasMore. orgLive
 * and projectLive must hold values before loading. shiftApproval and withDrawShiftApproval map
 * selectType to an approvalType code and report success through approveResult or withDrawResult.
 */
package com.example.module_schedule.viewmodule

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.bean.ExamineRecord
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.net.ScheduleApiRetrofit
import java.util.ArrayList
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.base.PageBean
import rx.Observable

class ExamineViewModel : BaseViewModel() {

    var selectType = MutableLiveData<Int>()//审批类型：0调班，1 请假，2加班
    var statusLive = MutableLiveData<Int>()//审批状态: 0所有，1未审批，2审批通过,4已退回，5已撤回

    var examineRecordLive = MutableLiveData<ArrayList<ExamineRecord>>()
    var hasMore = MutableLiveData<Boolean>()//是否有下一页
    var approveResult = MutableLiveData<Int>()//审批结果：2同意，4退回
    var withDrawResult = MutableLiveData<Int>()//撤回结果
    var userName = ""

    var orgLive = MutableLiveData<OrganizationInfo>()
    var projectLive = MutableLiveData<Project>()

    var page = 1
    val pageSize = 20

    init {
        // Starts on type 0, so the shift change endpoint is used until selectType changes.
        selectType.value = 0
    }

    fun load(){
        // Resetting to 1 makes a successful response replace the list instead of appending to it.
        page = 1
        getApplyRecord()
    }

    fun loadMore(){
        // The page is raised before the request; the failure callback lowers it again.
        page ++
        getApplyRecord()
    }


    private fun getApplyRecord() {
        val searchParams: MutableMap<String, Any?> = HashMap()

        searchParams["orgId"] = orgLive.value!!.id
        searchParams["projectId"] = projectLive.value!!.id
        searchParams["orderByDesc"] = "createTime"
        if(!TextUtils.isEmpty(userName)){
            searchParams["userName"] = userName
        }
        // Status 0 means all, so the approvalStatus filter is sent only for values above 0.
        if(statusLive.value != null){
            if(statusLive.value!! > 0){
                searchParams["approvalStatus"] = statusLive.value!!
            }
        }

        val requestParams: MutableMap<String?, Any?> = HashMap()
        requestParams["current"] = page
        requestParams["size"] = pageSize
        requestParams["searchParam"] = searchParams

        // This default is what gets sent if selectType is null or outside 0 to 2.
        var request : Observable<BaseResponse<PageBean<ExamineRecord>>> = ScheduleApiRetrofit.requestService!!.getChangeShiftRecord(requestParams)
        when(selectType.value){
            0 -> {//调班
                request = ScheduleApiRetrofit.requestService!!.getChangeShiftRecord(requestParams)
            }
            1 -> {//请假
                request = ScheduleApiRetrofit.requestService!!.getLeaveRecord(requestParams)
            }
            2 -> {//加班
                request = ScheduleApiRetrofit.requestService!!.getOvertimeRecord(requestParams)
            }
        }

        request(request, {
            // Undoing the loadMore increment lets a retry ask for the same page; page 1 is never
            // lowered.
            if (page > 1) page--
            failureMessage.value = it
        }) {
            if (it.data != null && it.data!!.records != null) {
                // The page number the server reports is adopted as the current page.
                page = it.data!!.current
                // For example, total 45 and size 20 gives true at current 2 (45 > 40) and false at
                // current 3 (45 > 60).
                hasMore.value = it.data!!.total > it.data!!.size * it.data!!.current
                if(page > 1){//当前是分页
                    if(examineRecordLive.value == null){
                        examineRecordLive.value = ArrayList()
                    }
                    // The old and new records are copied into a new list, which is then assigned
                    // to examineRecordLive.
                    val cache = ArrayList<ExamineRecord>()
                    cache.addAll(examineRecordLive.value!!)
                    cache.addAll(it.data!!.records)
                    examineRecordLive.value = cache
                }else{
                    examineRecordLive.value = it.data!!.records
                }
            } else {
                // A response without data or records clears the list.
                examineRecordLive.value = ArrayList()
            }
        }
    }



    //0所有，1未审批，2审批通过,4已退回，5已撤回


    fun shiftApproval(record: ExamineRecord,result: Int) {
        val requestParams: MutableMap<String?, Any?> = HashMap()
        // The approvalType codes differ from selectType: 0 sends 3, 1 sends 1, 2 sends 2. Any
        // other value leaves approvalType unset.
        when(selectType.value){
            0 -> {//调班
                requestParams["approvalType"] = 3
            }
            1 -> {//请假
                requestParams["approvalType"] = 1
            }
            2 -> {//加班
                requestParams["approvalType"] = 2
            }
        }
        requestParams["approvalPersonId"] = PreferenceManager.getUserId()
        requestParams["opeRelId"] = record.id
        requestParams["approvalResult"] = result
        // A null or empty info is sent as an empty string.
        if(record.info == null || record.info!!.isEmpty()){
            requestParams["info"] = ""
        }else{
            requestParams["info"] = record.info!!
        }

        request(ScheduleApiRetrofit.requestService!!.shiftApproval(requestParams), {
            failureMessage.value = it
        }) {
            // The submitted result is echoed back, 2 for agree or 4 for return.
            approveResult.value = result
        }
    }


    fun withDrawShiftApproval(record: ExamineRecord) {
        val requestParams: MutableMap<String?, Any?> = HashMap()
        // Uses the same type mapping as shiftApproval.
        when(selectType.value){
            0 -> {//调班
                requestParams["approvalType"] = 3
            }
            1 -> {//请假
                requestParams["approvalType"] = 1
            }
            2 -> {//加班
                requestParams["approvalType"] = 2
            }
        }
        requestParams["opeRelId"] = record.id

        request(ScheduleApiRetrofit.requestService!!.withDrawShiftApproval(requestParams), {
            failureMessage.value = it
        }) {
            // Posts the current selectType so observers know which category was withdrawn.
            withDrawResult.value = selectType.value
        }
    }




}
