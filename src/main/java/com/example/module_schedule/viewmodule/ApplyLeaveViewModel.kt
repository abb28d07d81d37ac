/*
 * Collects a leave request and submits it through ScheduleApiRetrofit. Project and organization
 * are copied once from ScheduleMyActivity.myScheduleHelp when the view model is built. The UI then
 * sets the person, times, shift and info fields, and calls getShiftFromDate to fill shiftLive for
 * the chosen range. Finally it calls commit, which sends a flat parameter map and reports back
 * through success or failureMessage. Every value read with !! must be set first, or the call
 * throws before any request is sent.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleMyActivity
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.net.ScheduleApiRetrofit

class ApplyLeaveViewModel :BaseViewModel(){
    var selectPeople=MutableLiveData<WorkerSelect>()//请假人
    var examinePeopleLive=MutableLiveData<ArrayList<WorkerSelect>>()//审批人
    var copyPeopleLive=MutableLiveData<ArrayList<WorkerSelect>>()//抄送人
    var shiftLive=MutableLiveData<ArrayList<ShiftBean>>()//班次
    var selectShiftLive=MutableLiveData<ShiftBean>()//选择的班次
    var success=MutableLiveData<Boolean>()
    var projectLvie = MutableLiveData<Project>()//项目
    var orgLive = MutableLiveData<OrganizationInfo>()//选择的组织

    /**
     * Start and end of the range are passed to both requests as plain strings, and no format check
     * is made here.
     */
    var startTime:String?=null
    var endTime:String?=null
    var info:String?=null
    init {
        // Both helper selections must be non-null when this view model is created, or construction
        // throws.
        projectLvie.value = ScheduleMyActivity.myScheduleHelp.selectProject!!
        orgLive.value = ScheduleMyActivity.myScheduleHelp.selectOrgani!!
    }
    fun commit(){
        val map = HashMap<String, Any?>()
        map["projectId"] =projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        map["leavePersonId"] =selectPeople.value?.userId!!
        map["leavePersonName"] =selectPeople.value?.userName!!
        map["startDate"] =startTime!!
        map["endDate"] =endTime!!
        map["shiftId"] =selectShiftLive.value!!.shiftId
        map["shiftName"] =selectShiftLive.value!!.shiftName
        map["workStartTime"] =selectShiftLive.value!!.workStartTime
        map["workEndTime"] =selectShiftLive.value!!.workEndTime
        map["status"] =  1
        map["info"] = info!!
        val value = examinePeopleLive.value
        // A missing or empty approver list is sent as an empty string, not left out of the map.
        if (value == null || value.isEmpty()) {
            map["approvalPersonIds"] = ""
        }else{
            val stringBuilder = StringBuilder()
            for (worker in value) {
                // Each ID is followed by a comma, so IDs a and b build "a,b,", and cutting at
                // lastIndex (length minus one) leaves "a,b".
                stringBuilder.append(worker.userId).append(",")
            }
            // drop the trailing comma
            map["approvalPersonIds"] = stringBuilder.substring(0, stringBuilder.lastIndex)
        }

        val value2 = copyPeopleLive.value
        if (value2 == null || value2.isEmpty()) {
            map["ccPersonIds"] =  ""
        }else{
            val stringBuilder = StringBuilder()
            for (worker in value2) {
                stringBuilder.append(worker.userId).append(",")
            }
            // Copy recipients are joined the same way and go out as one comma-separated string.
            map["ccPersonIds"] =  stringBuilder.substring(0, stringBuilder.lastIndex)
        }
        // The first lambda forwards the error text to failureMessage, and the trailing one sets
        // success only when the call succeeds.
        request(ScheduleApiRetrofit.getRequestService()!!.addStaffLeave(map),
            {
                failureMessage.value=it
            }){
            success.value=true
            }
    }

    fun getShiftFromDate(userId:String){
        val map = HashMap<String, Any?>()
        map["projectId"] = projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        // hasShift is fixed at 0, and startTime and endTime must already be set; each result
        // replaces the whole shiftLive list.
        map["hasShift"] =  0
        map["userId"] =  userId
        map["startShiftDate"] =  startTime!!
        map["endShiftDate"] =  endTime!!
        request(ScheduleApiRetrofit.getRequestService()!!.getUserTimeRangeShift(map),
            {
                failureMessage.value=it
            }){
                shiftLive.value=it.data
            }
    }
}
