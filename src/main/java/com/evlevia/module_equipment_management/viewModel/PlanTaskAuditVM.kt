/*
 * Pages through special engineering plans for audit, filtered by planStatus and optionally by the
 * selected project. load() starts again at page 1, and loadMore() moves to the next page. Both
 * call loadTaskList, which sends the query and merges the reply into taskList. hasMoreLive and
 * isResponseSuccess let the view stop paging and end its refresh.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.evlevia.module_equipment_management.bean.PlanTaskInfo
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class PlanTaskAuditVM : BaseViewModel() {
    var selectedProject: Project? = null
    var page: Int = 1
    val pageSize = 20
    var hasMoreLive: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Sent as the planStatus filter, and also used to drop replies that contain plans of another
     * status.
     */
    var planStatus: Int = 5
    var isResponseSuccess = MutableLiveData<Boolean>()
    var taskList: MutableLiveData<ArrayList<PlanTaskInfo>> = MutableLiveData()

    fun load() {
        page = 1
        loadTaskList()
    }

    fun loadMore() {
        page += 1
        loadTaskList()
    }

    /**
     * 获取专项工程计划
     */
    private fun loadTaskList() {
        val dataMap: HashMap<String, Any> =
            hashMapOf(
                "current" to page,
                "size" to pageSize
            )
        val searchParams = HashMap<String, Any>().apply {
            this@PlanTaskAuditVM.selectedProject?.apply {
                put("projectIds", arrayListOf(this.getId().toString()))
            }
            put("planStatus", planStatus)
        }
        dataMap["searchParam"] = searchParams

        val service = EquipmentManagementApiRetrofit.getRequestService()!!
        request(service.pagPlanSpecial(dataMap),{fail ->
            failureMessage.value = fail
            // A failed first page shows an empty list, and a failed later page undoes loadMore's
            // increment, so a retry asks for that page again.
            if (page < 2) {
                taskList.value = ArrayList()
            } else {
                page -= 1
            }
        }, { it ->
            isResponseSuccess.value = true
            if (it.data?.records?.find { it.planStatus != planStatus } != null){
                // 存在其他状态的计划时不处理本次结果
            }else if (it.data == null) {
                taskList.value = ArrayList()
            } else {
                page = it.data!!.current!!.toInt()
                // More pages exist while total exceeds the records covered so far: with total 45
                // and size 20, page 2 gives 45 > 40, which is true, and page 3 gives 45 > 60,
                // which is false.
                hasMoreLive.value = it.data!!.let { it.total > it.size * page }
                if (page > 1) {
                    // Later pages are appended to a copy, and a new list is posted so observers
                    // see a changed value.
                    val tempData: MutableList<PlanTaskInfo> =
                        taskList.value?.toMutableList() ?: ArrayList()
                    it.data?.let { it1 ->
                        tempData.addAll(it1.records)
                    }
                    taskList.value = ArrayList(tempData)
                } else {
                    taskList.value = it.data?.records
                }
            }
        })

    }
}
