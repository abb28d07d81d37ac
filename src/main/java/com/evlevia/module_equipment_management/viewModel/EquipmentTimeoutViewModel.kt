/*
 * Holds the state for two paged task lists, ordinary tasks and supervisor tasks, and sends the
 * network calls that fill them or act on single tasks. Each list has its own page counter,
 * more-pages flag and LiveData, but both lists read the same searchLive text and send the same
 * status and sort filters. A refresh resets the counter to 1 and replaces the list, while a
 * load-more raises the counter first and appends the server records. Claim and assign calls report
 * success through isResponseSucceed for ordinary tasks and through superviorResult for supervisor
 * tasks.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Task
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.TaskManager

class EquipmentTimeoutViewModel : BaseViewModel() {

    var projectList = MutableLiveData<ArrayList<Project>>()
    var taskList = MutableLiveData<ArrayList<Task>>()
    var  selectedProject = MutableLiveData<Project>()
    var searchLive = MutableLiveData<String>()
    var filterLive= MutableLiveData<ArrayList<String>>()
    var beginLive=MutableLiveData<String>()
    var endLive=MutableLiveData<String>()
    var isResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    /**
     * Page number of the ordinary list; a successful reply overwrites it with the server's current
     * page.
     */
    var page=1
    val pageSize=50
    var hasMoreLive=MutableLiveData<Boolean>()

    /**
     * 任务列表页是判断需要加载任务还是督导任务
     */
    var taskType=MutableLiveData<Int>()

    /**
     * On create, only the ordinary task list is loaded; the supervisor list waits for search or
     * loadSuper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        load()

    }

    /**
     * 按任务类型重新加载列表
     */
    fun search(){
        // Chooses the list to reload from taskType: 1 means ordinary tasks and 2 means supervisor
        // tasks; any other value, null included, sends nothing.
        if (taskType.value==1)load()
        else if (taskType.value==2)loadSuper()
    }

    /**
     * 重新加载第一页任务
     */
    fun load(){
        page=1
        loadTaskList()
    }

    fun loadMore(){
        // The counter is raised before the request, and loadTaskList lowers it again if the
        // request fails.
        page++
        loadTaskList()
    }

    /**
     * 获取项目列表
     */
    fun loadProjectList(){
        // Fetches projects only once, while the cached list is null or empty; later calls return
        // early.
        if (projectList.value!=null && projectList.value!!.isNotEmpty())return
        val params = HashMap<String, Any>()

        request(EquipmentManagementApiRetrofit.requestService!!.getProjectList(params), {
            failureMessage.value = it
        }, {
            it.data?.let {
                projectList.value = it
            }
        })
    }

    /**
     * 领取任务
     * @param id 任务id
     */
    fun receiveTask(id:Long) {
        val map= HashMap<String,Any>()
        map["id"]=id
        request(EquipmentManagementApiRetrofit.requestService!!.receiveTask(map), {
            failureMessage.value = it
        }, {
            ToastUtils.show("领取任务成功")
            // 保存任务数据
            getTaskDetail(id)
            // Set after the detail fetch has been started, so observers may act before the task is
            // stored locally.
            isResponseSucceed.value=it
        })
    }

    /**
     * 获取任务详情
     * @param id:任务id
     */
    private fun getTaskDetail(id: Long) {
        val map= HashMap<String,Any>()
        map["id"]=id
        request(EquipmentManagementApiRetrofit.requestService!!.getTaskDetail(map), {
            // 失败时不提示
        }, {
            // 存入库中
            val task=it.data
            task?.let {
                // Inserts the task only when no local copy with this id exists, so claiming twice
                // stores no duplicate.
                if (TaskManager.queryTaskFromNative(id)==null){
                    TaskManager.insertTaskIntoDB(it)
                }
            }

        })
    }

    fun assignTask(taskId:String, remarkInfo:String, staff: Staff) {
        val map= HashMap<String,Any>()
        map["taskId"]=taskId
        map["remarkInfo"]=remarkInfo
        // Leaves out staff fields that are null rather than sending null values.
        staff.id?.let {
            map["userId"]=it
        }
        staff.name?.let {
            map["userName"]=it
        }
        staff.mobilePhone?.let {
            map["userPhone"]=it
        }
        request(EquipmentManagementApiRetrofit.requestService!!.assignTask(map), {
            failureMessage.value = it
        }, {
            ToastUtils.show("指派任务成功")
            isResponseSucceed.value=it
        })
    }
// ########################   任务列表   #########################
    /**
     * 得到任务列表
     */
    private fun loadTaskList() {

        /**
         *     current	当前页数
            size	每页数量
            searchParam	过滤条件集合
         */
        val map= HashMap<String,Any>()
        // The request body nests the filters under searchParam: task status 7 only, ascending by
        // taskLimitStartTime, and a name match when search text is set.
        map["current"]=page
        map["size"]=pageSize
        val searchParam=HashMap<String,Any>()
        map["searchParam"]=searchParam
        /**
         *  只查询状态为7的任务
         */
        searchParam["taskStatusIn"]= arrayOf(7)
        // 排序
        searchParam["orderByAsc"]="taskLimitStartTime"

        searchLive.value?.let {
            // 搜索内容
            searchParam["taskNameLike"]=it
        }

        request(EquipmentManagementApiRetrofit.requestService!!.getTaskList(map), {
            // Undoes the increment from loadMore so the next attempt asks for the same page again;
            // page 1 stays unchanged.
            if (page>1) page--
            failureMessage.value = it
        }, {
            // A reply without data clears the list instead of keeping stale rows.
            if (it.data==null){
                taskList.value=ArrayList()
                return@request
            }

            page=it.data?.current!!
            // More pages exist while total exceeds size times the current page; for example, total
            // 120 with size 50 gives true at page 2 (120 > 100) and false at page 3 (120 > 150).
            hasMoreLive.value=it.data?.total!! > it.data?.size!! * page
            // 翻页
            if (page>1){
                // Appends to the list already held and assigns it back, so observers receive the
                // grown list as a new value.
                val list=taskList.value
                list?.let { tasks ->
                    tasks.addAll(
                            it.data?.records!!
                    )
                }
                taskList.value=list
            }else{
                // Page 1 replaces the list with the server records.
                taskList.value = it.data?.records
            }
        })
    }

    /**
     * State for the supervisor list; it mirrors page, pageSize and hasMoreLive but changes
     * separately from them.
     */
    var supervisorrTaskLive = MutableLiveData<ArrayList<SupervisorTask>>()
    var super_page=1
    val super_size=50
    var hasSuperMoreLive=MutableLiveData<Boolean>()

    /**
     * 督导任务管理
     */
    fun loadSuper(){
        super_page=1
        getSupervisorTask()
    }

    fun loadMoreSuper(){
        super_page++
        getSupervisorTask()
    }

    /**
     * 得到督导任务列表
     */
    private fun getSupervisorTask() {
        val map= HashMap<String,Any>()
        map["current"]=super_page
        map["size"]=super_size
        val searchParam=HashMap<String,Any>()
        map["searchParam"]=searchParam
        /**
         *  只查询状态为7的任务
         */
        searchParam["taskStatusIn"]= arrayOf(7)
        // 排序
        searchParam["orderByAsc"]="taskLimitStartTime"

        searchLive.value?.let {
            // 搜索内容
            searchParam["taskNameLike"]=it
        }

        request(EquipmentManagementApiRetrofit.requestService!!.getSupervisorTaskList(map), {
            // Same rollback as the ordinary list: a failed load-more returns super_page to the
            // last loaded page.
            if (super_page>1) super_page--
            failureMessage.value = it
        }, {
            if (it.data==null){
                supervisorrTaskLive.value=ArrayList()
                return@request
            }
            super_page=it.data?.current!!
            // Same more-pages rule as the ordinary list, using super_page.
            hasSuperMoreLive.value=it.data?.total!! > it.data?.size!! * super_page
            // 翻页
            if (super_page>1){
                // Page 2 and later append to the current supervisor list; page 1 replaces it with
                // the new records.
                val list=supervisorrTaskLive.value
                list?.let { tasks ->
                    tasks.addAll(
                            it.data?.records!!
                    )
                }
                supervisorrTaskLive.value=list
            }else{
                supervisorrTaskLive.value = it.data?.records
            }
        })
    }

    /**
     * 领取或指派成功的督导任务id
     */
    val superviorResult=MutableLiveData<String>()
    fun receiverSuperviorTask(id: String) {
        val map= HashMap<String,Any>()
        map["id"]=id
        request(EquipmentManagementApiRetrofit.requestService!!.receiveSupervisorTask(map), {
            failureMessage.value = it
        }, {
            ToastUtils.show("领取任务成功")

            // Publishes the claimed id rather than the response body, so observers can find that
            // row.
            superviorResult.value=id
        })
    }


    fun assignSupervisorTask(id: String, remarkInfo: String, staff: Staff) {
        val map= HashMap<String,Any>()
        map["taskId"]=id
        map["remarkInfo"]=remarkInfo
        staff.id?.let {
            map["userId"]=it
        }
        staff.name?.let {
            map["userName"]=it
        }
        staff.mobilePhone?.let {
            map["userPhone"]=it
        }
        request(EquipmentManagementApiRetrofit.requestService!!.assignSupervisorTask(map), {
            failureMessage.value = it
        }, {
            ToastUtils.show("指派任务成功")
            // Reuses superviorResult, so observers are told the same way after a claim or an
            // assign.
            superviorResult.value=id
        })
    }

}
