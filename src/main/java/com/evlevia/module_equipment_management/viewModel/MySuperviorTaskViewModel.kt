/*
 * Pages through the user's supervisor tasks, filtered by the selected tab, and sends close,
 * forward, return and withdraw actions for single tasks. tabSelectLive must hold a value before
 * any load, because the list request reads it with !!. Loads share the page counter: loadSupervior
 * resets it to 1 and loadMoreSupvior advances it. Each response then sets hasMoreLive and
 * taskList. Every task action reports success through resultLive and failure through
 * failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class MySuperviorTaskViewModel() : BaseViewModel() {

    val TAG: String="EquipmentMyTaskViewModel"

    var tabSelectLive=MutableLiveData<Int>()


    var isResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    //   监管任务列表数据
    var taskList = MutableLiveData<ArrayList<SupervisorTask>>()

    var page = 1
    val pageSize = 10

    var hasMoreLive=MutableLiveData<Boolean>() // 是否有更多

    var currentActionTask:SupervisorTask?=null  //当前操作的指派任务

    var resultLive=MutableLiveData<Boolean>()


    fun loadSupervior(){
        page=1
        getSuperviorTaskList()
    }

    fun loadMoreSupvior(){
        page++
        getSuperviorTaskList()
    }
    @Synchronized
    private fun getSuperviorTaskList() {
        var map = HashMap<String, Any?>()
        map["current"] = page
        map["size"] = pageSize
        var subMap = HashMap<String,Any?>()
        map["searchParam"] = subMap
        // Tab 0 asks for statuses 2 and 3, and tabs 1–3 ask for one status each; any other tab
        // value leaves searchParam empty, so no taskStatusIn is sent.
        when (tabSelectLive.value!!) {
            0 -> { subMap["taskStatusIn"]=arrayOf(2,3)}
            1 -> { subMap["taskStatusIn"]=arrayOf(1)}
            2 -> { subMap["taskStatusIn"]=arrayOf(7)}
            3 -> { subMap["taskStatusIn"]=arrayOf(4)}
        }
        request(
            EquipmentManagementApiRetrofit.requestService!!.getMySupervisorTaskList(map),
            {
                // Undoes the increment from loadMoreSupvior so a retry asks for the same page
                // again, e.g. a failed page 3 sets page back to 2; page 1 is never lowered.
                if (page > 1 && page == map["current"]) page--
                failureMessage.value=it
            },
            {
                // A response without data clears the list but leaves page and hasMoreLive as they
                // were.
                if (it.data==null){
                    taskList.value= arrayListOf<SupervisorTask>()
                    return@request
                }
                // The page the server reports becomes the current page.
                page=it.data?.current!!

               // More pages exist while total exceeds the rows fetched so far, e.g. total 25 with
               // size 10 gives true at page 2 (25 > 20) and false at page 3 (25 > 30).
               hasMoreLive.value= (it.data?.total!! >it.data?.size!! * page)
                    if (page>1) {
                        // Appends to the existing list and reassigns it so observers are notified;
                        // if the list was still null it stays null.
                        taskList.value = taskList.value?.apply {
                            this.addAll(it.data?.records!!)
                        }
                    }else{
                     taskList.value=it.data?.records
                    }
            }
        )
    }

    /**
     * 结束指派任务
     *
     *
     */
    public fun closeSuperviorTask(task: SupervisorTask,remarkInfo:String) {
        var map = HashMap<String, Any?>()
        map["taskId"] = task.id
        map["remarkInfo"]=remarkInfo
        map["auditFlag"]=0

        request(
            EquipmentManagementApiRetrofit.requestService!!.closeSupervisorTask(map),
            { failureMessage.value=it}, {
                resultLive.value=true
            }
        )
    }

    /**
     * 转发指派任务
     */
    fun forwardSupervisorTask(taskId: String, remarkInfo: String, staff: Staff) {
        var map = HashMap<String, Any?>()
        map["taskId"] = taskId
        map["remarkInfo"]=remarkInfo
        map["userId"]=staff.id
        map["userName"]=staff.name
        // userPhone is sent only when the staff member has a mobile number.
        if (staff.mobilePhone!=null) {
            map["userPhone"] = staff.mobilePhone!!
        }

        request(
            EquipmentManagementApiRetrofit.requestService!!.forwardSupervisorTask(map),
            { failureMessage.value=it}, {
                resultLive.value=true
            }
        )
    }



    /**
     *  退回指派任务
     */
    fun returnSupervisorTask(task: SupervisorTask) {
        var map = HashMap<String, Any?>()
        // Return and withdraw identify the task under "id", while close and forward use "taskId".
        map["id"] = task.id
        request(
            EquipmentManagementApiRetrofit.requestService!!.returnSupervisorTask(map),
            { failureMessage.value=it}, {
                resultLive.value=true
            }
        )
    }

    /**
     *  撤回指派任务
     */
    fun withdrawSupervisorTask(task: SupervisorTask) {
        var map = HashMap<String, Any?>()
        map["id"] = task.id
        request(
            EquipmentManagementApiRetrofit.requestService!!.withdrawSupervisorTask(map),
            { failureMessage.value=it}, {
                resultLive.value=true
            }
        )
    }

}
