/*
 * Builds and submits a shift-swap request, and loads the shift lists a screen offers for choosing
 * one. On construction it copies the project and organization selected in ScheduleMyActivity's
 * helper, and every request reads their ids. The screen fills in the people, dates, selected
 * shifts and info, then calls commit. Results come back through LiveData: shift lists through
 * whichever list the caller passes to a loader, and success or failureMessage after commit.
 */
package com.example.module_schedule.viewmodule

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.activity.ScheduleMyActivity
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.net.ScheduleApiRetrofit

class ApplyChangeViewModel : BaseViewModel() {
    var shiftDataLive = MutableLiveData<ArrayList<ShiftBean>>()
    var changeShiftDataLive = MutableLiveData<ArrayList<ShiftBean>>()
    var changePeopleLive = MutableLiveData<WorkerSelect>()
    var changedPeopleLive = MutableLiveData<WorkerSelect>()
    var examinePeopleLive = MutableLiveData<ArrayList<WorkerSelect>>()
    var copyPeopleLive = MutableLiveData<ArrayList<WorkerSelect>>()
    var selectShiftLive = MutableLiveData<ShiftBean>()
    var selectChangedShiftLive = MutableLiveData<ShiftBean>()
    var changeDate: String? = null
    var changedDate: String? = null
    var info: String? = null
    var success = MutableLiveData<Boolean>()
    var projectLvie = MutableLiveData<Project>()
    var orgLive = MutableLiveData<OrganizationInfo>()

    init {
        // The !! throws at construction if no project or organization is selected yet, so the view
        // model must be created after that selection.
        projectLvie.value = ScheduleMyActivity.myScheduleHelp.selectProject!!
        orgLive.value = ScheduleMyActivity.myScheduleHelp.selectOrgani!!
    }

    fun commit() {
        val map = HashMap<String, Any>()
        map["projectId"] = projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        // Every !! in this block throws if the screen has not set that person, date or shift
        // before commit, so all of them are required.
        map["shiftPersonId"] = changePeopleLive.value!!.userId
        map["shiftPersonName"] = changePeopleLive.value!!.userName!!
        map["shiftDate"] = changeDate!!
        map["shiftId"] = selectShiftLive.value!!.shiftId
        map["shiftName"] = selectShiftLive.value!!.shiftName
        map["workStartTime"] = selectShiftLive.value!!.workStartTime
        map["workEndTime"] = selectShiftLive.value!!.workEndTime
        map["changeShiftPersonId"] = changedPeopleLive.value!!.userId
        map["changeShiftPersonName"] = changedPeopleLive.value!!.userName!!
        map["changeShiftDate"] = changedDate!!
        map["changeShiftId"] = selectChangedShiftLive.value!!.shiftId
        map["changeShiftName"] = selectChangedShiftLive.value!!.shiftName
        map["changeWorkStartTime"] = selectChangedShiftLive.value!!.workStartTime
        map["changeWorkEndTime"] = selectChangedShiftLive.value!!.workEndTime
        // The status is fixed at 1 for every submitted request.
        map["status"] = 1
        // Both null and empty info are sent as an empty string, so the key is always present.
        if (TextUtils.isEmpty(info)) {
            map["info"] = ""
        } else {
            map["info"] = info!!
        }
        // A null or empty approver list sends an empty string rather than leaving the key out.
        if (examinePeopleLive.value == null || examinePeopleLive.value!!.isEmpty()) {
            map["approvalPersonIds"] = ""
        } else {
            // Ids are joined with a comma after each one, so approvers with ids 3 and 7 give
            // "3,7," and then "3,7".
            val approvalPersonIds = StringBuilder()
            for (select in examinePeopleLive.value!!) {
                approvalPersonIds.append(select.userId).append(",")
            }

            // drop the trailing comma
            map["approvalPersonIds"] =
                approvalPersonIds.substring(0, approvalPersonIds.lastIndex)
        }

        // Copy recipients use the same joining rule as approvers, with an empty string when there
        // are none.
        if (copyPeopleLive.value == null || copyPeopleLive.value!!.isEmpty()) {
            map["ccPersonIds"] = ""
        } else {
            val copyPersons = StringBuilder()
            for (select in copyPeopleLive.value!!) {
                copyPersons.append(select.userId).append(",")
            }
            map["ccPersonIds"] = copyPersons.substring(0, copyPersons.lastIndex)
        }
        // success becomes true only in the success callback, and a failure only sets
        // failureMessage.
        request(ScheduleApiRetrofit.requestService!!.addStaffChange(map),
            { failureMessage.value = it },
            {
                success.value = true
            })
    }

    /**
     * Queries a single day, since the start and end dates are both date. Results go into the
     * caller's list, so one method can fill either the own-shift or the swapped-shift list.
     */
    fun getShiftFromDate(
        date: String,
        listLive: MutableLiveData<ArrayList<ShiftBean>>,
        userId: String,
    ) {
        val map = HashMap<String, Any>()
        map["projectId"] = projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        map["hasShift"] = 0
        map["userId"] = userId
        map["startShiftDate"] = date
        map["endShiftDate"] = date
        request(ScheduleApiRetrofit.requestService!!.getShiftWorkRecord(map),
            { failureMessage.value = it },
            {
                // A missing or empty result map yields an empty list, not null.
                if (it.data == null || it.data!!.isEmpty()) {
                    listLive.value = arrayListOf()
                } else {
                    // This throws if the map is non-empty but has no entry keyed by the requested
                    // date.
                    val mL = it.data!![date]!!
                    val outList = arrayListOf<ShiftBean>()
                    for (bean in mL) {
                        // skip the placeholder entry for unscheduled staff
                        if ("未排班人员" != bean.shiftName) {
                            outList.add(bean)
                        }
                    }
                    listLive.value = outList
                }
            })
    }

    /**
     * Sends the same parameters as getShiftFromDate, but passes the response data through as is,
     * with no filtering and possibly null.
     */
    fun getUserTimeRangeNoShift(
        date: String,
        listLive: MutableLiveData<ArrayList<ShiftBean>>,
        userId: String,
    ) {
        val map = HashMap<String, Any>()
        map["projectId"] = projectLvie.value?.id!!
        map["orgId"] = orgLive.value?.id!!
        map["hasShift"] = 0
        map["userId"] = userId
        map["startShiftDate"] = date
        map["endShiftDate"] = date
        request(ScheduleApiRetrofit.requestService!!.getUserTimeRangeNoShift(map),
            { failureMessage.value = it },
            {
                listLive.value = it.data
            })
    }
}
