/*
 * Lists and audits two kinds of work orders for a chosen project: regular tasks and supervisor
 * tasks. On create it sets taskType to 3 and fetches the project list. Callers then set
 * selectedProject and auditStatus and call load or loadSupervior, using loadMore or
 * loadSuperviorMore for later pages. Each list keeps its own page counter: a failed request rolls
 * it back, and a successful one replaces it with the server's current page. From page 2 on,
 * results are appended to the existing list, while audit results go to isSuccessResponse and
 * auditTaskSuccess and all failures to the shared failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class EquipmentTaskManageViewModel: BaseViewModel() {

    /**
     * Runs only when a lifecycle this view model observes reaches ON_CREATE, so it must be
     * registered as an observer for the project list to load.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        taskType.value = 3
        loadProjectList()
    }



    /**
     * 当前选中的项目
     */
    var selectedProject: Project? = null
    /**
     * 当前工单的审核状态
     */
    var auditStatus = 0

    /**
     * 当前选中工单的id
     */
    var pushTaskId: String? = null

    /**
     * 项目列表
     */
    var projectList: MutableLiveData<ArrayList<Project>> = MutableLiveData()

    /**
     * 工单列表
     */
    var taskList:MutableLiveData<ArrayList<Task>> = MutableLiveData()

    /**
     * 分页加载第几页
     */
    var page = 1

    /**
     * 分页加载每页几条数据
     */
    val pageSize = 20

    /**
     * 是否加载成功
     */
    var isSuccessResponse = MutableLiveData<Boolean>()

    /**
     * 审核工单成功
     */
    var auditTaskSuccess = MutableLiveData<Boolean>()

    /**
     * 当前显示的类型
     */
    var taskType = MutableLiveData<Int>()

    /**
     * 是否有更多数据
     */
    var hasMoreLive = MutableLiveData<Boolean>()

    private fun loadProjectList(){

        val params = HashMap<String, Any>()
        // Sends an empty parameter map; a success with null data leaves projectList unchanged
        // rather than clearing it.
        request(EquipmentManagementApiRetrofit.requestService!!.getProjectList(params),{
            failureMessage.value = it
        },{
            it.data?.let {
                projectList.value = it
            }
        })
    }

    /**
     * 加载数据
     */
    fun load(){
        // Resetting to 1 makes getAuditList replace taskList instead of appending to it.
        page = 1
        getAuditList()
    }

    /**
     * 加载更多
     */
    fun loadMore(){
        // Incremented before the request; getAuditList undoes this on failure so a retry asks for
        // the same page.
        page ++
        getAuditList()
    }

    /**
     * 审核工单
     */
    fun auditTask(taskId:String, remarkInfo:String, auditFlag:String, workHour: String? = null){
        val params = hashMapOf<String, Any>()
        params["taskId"] = taskId
        params["remarkInfo"] = remarkInfo
        params["auditFlag"] = auditFlag
        // A null or empty work-hour value is sent as "0", so the key is always present.
        if(workHour != null && workHour.isNotEmpty()){
            params["workHour"] = workHour
        }else{
            params["workHour"] = "0"
        }
        request(EquipmentManagementApiRetrofit.requestService!!.auditTask(params),{
            failureMessage.value = it
        },{
            isSuccessResponse.value = true
            auditTaskSuccess.value = true
        })

    }


    private fun getAuditList(){
        val params = hashMapOf<String, Any>()
        params["current"] = page
        params["size"] = pageSize
        val searchParam = HashMap<String, Any>()
        params["searchParam"] = searchParam
        selectedProject?.let {
            // With no selected project, no projectIds filter is sent.
            searchParam["projectIds"] = arrayListOf(it.id.toString())
        }
        searchParam["auditStatus"] = auditStatus

        request(EquipmentManagementApiRetrofit.requestService!!.getAuditList(params),{
            // Rolls back the increment from loadMore, never going below page 1.
            if(page > 1) page--
            failureMessage.value = it
        },{
            isSuccessResponse.value = true

            // A null payload clears the list and leaves hasMoreLive at its previous value.
            if(it.data == null){
                taskList.value = arrayListOf()
                return@request
            }

            it.data?.run {
                // The server's page number replaces the local counter.
                page = current
                // More pages exist while total exceeds the rows covered so far. For example, with
                // total 45 and size 20, page 2 covers 40 rows, giving true, and page 3 covers 60,
                // giving false.
                hasMoreLive.value = it.data?.run {
                    total > size * page
                }?: false
                if(page > 1){
                    // Copies the current list, appends the new records and posts a fresh
                    // ArrayList, so observers receive a new instance.
                    val list = taskList.value?.toMutableList()?: mutableListOf()
                    it.data?.run {
                        list.addAll(records)
                    }

                    taskList.value = arrayListOf<Task>().also {  ls ->
                        ls.addAll(list)
                    }
                    return@request
                }
            }

            // Page 1 replaces the list with the records as returned.
            taskList.value = it.data?.records
        })
    }

    /**
     * 当前巡检工单分页加载第几页
     */
    var pageSupervior = 1

    /**
     * 当前项目巡检工单分页加载每页几条数据
     */
    val pageSizeSupervior = 20

    /**
     * 项目巡检工单列表
     */
    var superviorList:MutableLiveData<ArrayList<SupervisorTask>> = MutableLiveData()

    fun loadSupervior() {
        pageSupervior = 1
        geSuperviorList()
    }

    fun loadSuperviorMore(){
        pageSupervior++
        geSuperviorList()
    }

    /**
     * Follows the same flow as getAuditList for supervisor tasks, with its own page counter and
     * hasSuperviorMoreLive, while sharing selectedProject, auditStatus, isSuccessResponse and
     * failureMessage with the task list.
     */
    private fun geSuperviorList(){
        val params = hashMapOf<String, Any>()
        params["current"] = pageSupervior
        params["size"] = pageSizeSupervior
        val searchParam = HashMap<String, Any>()
        params["searchParam"] = searchParam
        selectedProject?.let {
            searchParam["projectIds"] = arrayListOf(it.id.toString())
        }
        searchParam["auditStatus"] = auditStatus

        request(EquipmentManagementApiRetrofit.requestService!!.getSuperviorAuditList(params),{
            if(pageSupervior > 1) pageSupervior--
            failureMessage.value = it
        },{
            isSuccessResponse.value = true

            if(it.data == null){
                superviorList.value = arrayListOf()
                return@request
            }

            it.data?.run {
                pageSupervior = current
                hasSuperviorMoreLive.value = it.data?.run {
                    total > size * pageSupervior
                }?: false
                if(pageSupervior > 1){
                    val list = superviorList.value?.toMutableList()?: mutableListOf()
                    it.data?.run {
                        list.addAll(records)
                    }

                    superviorList.value = arrayListOf<SupervisorTask>().also {  ls ->
                        ls.addAll(list)
                    }
                    return@request
                }
            }

            // Page 1 replaces the list outright.
            superviorList.value = it.data!!.records


        })
    }

    /**
     * 是否有更多巡检数据
     */
    var hasSuperviorMoreLive = MutableLiveData<Boolean>()

    /**
     * 审核巡检单
     */
    fun auditSuperviorTask(taskId:String, remarkInfo:String, auditFlag:String){
        val params = hashMapOf<String, Any>()
        params["taskId"] = taskId
        params["remarkInfo"] = remarkInfo
        params["auditFlag"] = auditFlag
        // Supervisor audits always send "0" work hours.
        params["workHour"] = "0"
        request(EquipmentManagementApiRetrofit.requestService!!.audioSupervisorTask(params),{
            failureMessage.value = it
        },{
            isSuccessResponse.value = true
            auditTaskSuccess.value = true
        })

    }

    /**
     * 更新推送记录状态
     */
    fun updatePushRecordStatus(pushRecordId: String){

        val params = hashMapOf<String, Any>()
        val ids = arrayListOf<Int>()
        // toInt throws NumberFormatException for a non-numeric id, before any request is made.
        ids.add(pushRecordId.toInt())
        params["ids"] = ids
        // The success handler is empty, so only failures are reported.
        request(EquipmentManagementApiRetrofit.requestService!!.updatePushRecordStatus(params),{
            failureMessage.value = it
        },{

        })
    }



}
