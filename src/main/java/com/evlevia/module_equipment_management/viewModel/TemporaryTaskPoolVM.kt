/*
 * Drives a paged, searchable list of temporary tasks, along with claiming a task, assigning a task
 * and checking whether the user may create one. load resets to page 1 and loadMore advances the
 * page. Both then call getTaskList, whose result either replaces or extends list and updates
 * hasMoreLive and totalCount. If a later page fails, the page number is stepped back so the next
 * loadMore asks for the same page again. A successful claim or assignment reloads from page 1.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.TemporaryTaskPoolBean
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.net.EquipmentManagementApiService

class TemporaryTaskPoolVM : BaseViewModel() {

    /**
     * One-based page counter. After each successful response it is overwritten with the server's
     * current value.
     */
    var page: Int = 1

    val pageSize: Int = 20

    var hasMoreLive = MutableLiveData<Boolean>()

    var isResponseSuccess = MutableLiveData<Boolean>()

    var list = MutableLiveData<ArrayList<TemporaryTaskPoolBean>>()

    var searchTxt: String = ""

    var isCanCreateNewTask = MutableLiveData<Boolean>()

    var totalCount = MutableLiveData(0)

    fun load() {
        page = 1
        getTaskList()
    }

    fun loadMore() {
        page++
        getTaskList()
    }

    private fun getTaskList() {
        val params = hashMapOf<String, Any>()
        params["current"] = page
        params["size"] = pageSize

        val searchParams = HashMap<String, Any>()
        // The nested map is put into params while still empty. The entries added below still reach
        // the request because params holds this same map object.
        params["searchParam"] = searchParams

        searchParams["orderByAsc"] = "taskLimitStartTime"

        if (searchTxt.isNotEmpty()) {
            searchParams["taskNameLike"] = searchTxt
        }
        val requestService: EquipmentManagementApiService = EquipmentManagementApiRetrofit.requestService!!
        request(
            requestService.pageTempTaskPool(params),
            {
                failureMessage.value = it
                // If the first page fails, the list and count are cleared. If a later page fails,
                // only the increment made by loadMore is undone.
                if (page < 2) {
                    totalCount.value = 0
                    list.value = arrayListOf()
                } else {
                    page--
                }
            },
            { response ->
                isResponseSuccess.value = true
                if (response.data == null) {
                    totalCount.value = 0
                    list.value = arrayListOf()
                    return@request
                }
                // Falls back to 0 if the server omits current. With 0, the branch below replaces
                // the list instead of appending to it.
                page = response.data?.current ?: 0
                // True while more records remain past this page. For example, with total 45 and
                // size 20, page 2 gives 45 > 40, so true; page 3 gives 45 > 60, so false.
                val lastPage = response.data?.run {
                    (total > size * page)
                } ?: false
                hasMoreLive.value = lastPage
                if (page > 1) {
                    // Copies the current items and appends the new page. A fresh ArrayList is then
                    // assigned so observers receive a new instance.
                    val childrenList = list.value?.toMutableList() ?: arrayListOf()
                    response.data?.run {
                        childrenList.addAll(records)
                    }
                    list.value = ArrayList(childrenList)
                } else {
                    list.value = response.data?.records
                }
                // Uses the list size only when the server sends no total.
                totalCount.value = response.data?.total ?: list.value?.size
            }
        )
    }

    fun acceptTask(id: Long) {
        val params = HashMap<String, Any>()
        params["id"] = id
        val requestService: EquipmentManagementApiService = EquipmentManagementApiRetrofit.requestService!!
        request(
            requestService.receiveTask(params),
            {
                failureMessage.value = it
            },
            {
                ToastUtils.show("领取任务成功")
                isResponseSuccess.value = true
                load()
            })
    }

    fun assignTask(taskId: String, remarkInfo: String, staff: Staff) {
        val params = hashMapOf(
            "taskId" to taskId,
            "remarkInfo" to remarkInfo,
            "userId" to staff.id,
            "userName" to staff.name
        )
        // userPhone is sent only when the staff member has a mobile number.
        staff.mobilePhone?.let { params["userPhone"] = it }
        val requestService: EquipmentManagementApiService = EquipmentManagementApiRetrofit.requestService!!
        request(
            requestService.assignTask(params),
            {
                failureMessage.value = it
            },
            {
                ToastUtils.show("指派任务成功")
                isResponseSuccess.value = true
                load()
            })
    }

    fun canCreateNewTask() {
        val params = HashMap<String, Any>()
        val requestService: EquipmentManagementApiService = EquipmentManagementApiRetrofit.requestService!!
        request(
            requestService.judgeCurrentUserAddTempTaskPerms(params),
            {
                failureMessage.value = it
            },
            {
                isResponseSuccess.value = true
                // The server's boolean is forwarded unchanged.
                isCanCreateNewTask.value = it.data
            }
        )
    }

}
