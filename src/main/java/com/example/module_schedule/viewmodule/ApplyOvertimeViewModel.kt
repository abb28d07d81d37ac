/*
 * Builds and submits an overtime request in the same way as the leave form, using addStaffOvertime
 * for the request and getUserTimeRangeNoShift for the shift lookup. Project and organization come
 * from ScheduleMyActivity.myScheduleHelp at construction. Overtime person, time range, selected
 * shift and info are filled in by the UI before commit runs. Because most fields are read with !!,
 * the order of calls matters: set the range before loading shifts, and set every field before
 * committing.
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

class ApplyOvertimeViewModel :BaseViewModel(){
    var selectPeople=MutableLiveData<WorkerSelect>()//加班人
    var examinePeopleLive=MutableLiveData<ArrayList<WorkerSelect>>()//审批人
    var copyPeopleLive=MutableLiveData<ArrayList<WorkerSelect>>()//抄送人
    var shiftLive=MutableLiveData<ArrayList<ShiftBean>>()//班次
    var selectShiftLive=MutableLiveData<ShiftBean>()//选择的班次
    var success=MutableLiveData<Boolean>()
    var projectLvie = MutableLiveData<Project>()//项目
    var orgLive = MutableLiveData<OrganizationInfo>()//选择的组织

    /**
     * These strings are sent unchanged as startDate/endDate in commit and as
     * startShiftDate/endShiftDate in getShiftFromDate.
     */
    var startTime:String?=null
    var endTime:String?=null
    var info:String?=null
    init {
        // This throws during construction if the helper has no project or organization selected
        // yet.
        projectLvie.value = ScheduleMyActivity.myScheduleHelp.selectProject!!
        orgLive.value = ScheduleMyActivity.myScheduleHelp.selectOrgani!!
    }
    fun commit(){
        val map = HashMap<String, Any?>()
        map["projectId"] =projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        // Both the ID and the name of the overtime person are required; an unset selectPeople
        // throws here.
        map["overtimePersonId"] =selectPeople.value?.userId!!
        map["overtimePersonName"] =selectPeople.value?.userName!!
        map["startDate"] =startTime!!
        map["endDate"] =endTime!!
        // The shift is read four times through !!, so selectShiftLive must hold a choice before
        // commit.
        map["shiftId"] =selectShiftLive.value!!.shiftId
        map["shiftName"] =selectShiftLive.value!!.shiftName
        map["workStartTime"] =selectShiftLive.value!!.workStartTime
        map["workEndTime"] =selectShiftLive.value!!.workEndTime
        map["status"] =  1
        map["info"] = info!!
        val value = examinePeopleLive.value
        // When there are no approvers, approvalPersonIds is still sent as an empty string.
        if (value==null||value.isEmpty()){
            map["approvalPersonIds"] =  ""
        }else{
            val stringBuilder = StringBuilder()
            for (worker in value) {
                // For three approvers x, y, z, this produces "x,y,z," before the final character
                // is cut off.
                stringBuilder.append(worker.userId).append(",")
            }
            // drop the trailing comma
            map["approvalPersonIds"] =  stringBuilder.substring(0, stringBuilder.lastIndex)
        }
        val value2 = copyPeopleLive.value
        // The same rule applies to copy recipients: a null or empty list becomes an empty string.
        if (value2==null||value2.isEmpty()){
            map["ccPersonIds"] =  ""
        }else{
            val stringBuilder = StringBuilder()
            for (worker in value2) {
                stringBuilder.append(worker.userId).append(",")
            }
            map["ccPersonIds"] =  stringBuilder.substring(0, stringBuilder.lastIndex)
        }
        // On failure, the message goes to failureMessage; on success, success is set to true,
        // which the screen can observe.
        request(ScheduleApiRetrofit.getRequestService()!!.addStaffOvertime(map),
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
        // The query uses hasShift 0 with the user passed in by the caller; its data replaces
        // shiftLive.
        map["hasShift"] =  0
        map["userId"] =  userId
        map["startShiftDate"] =  startTime!!
        map["endShiftDate"] =  endTime!!
        request(ScheduleApiRetrofit.getRequestService()!!.getUserTimeRangeNoShift(map),
            {
                failureMessage.value=it
            }){
                shiftLive.value=it.data
            }
    }
}
