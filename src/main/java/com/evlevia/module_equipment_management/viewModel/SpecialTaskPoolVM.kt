/*
 * Loads a paged, searchable pool of special tasks from the server and lets the user claim or
 * assign one. load() restarts at page 1 and loadMore() moves to the next page, and both go through
 * getTaskList(), which builds the request from page, pageSize and searchTxt. The results are
 * published through list, totalCount and hasMoreLive. A successful claim or assignment calls
 * load() again, so the pool is fetched fresh from the first page.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.SpecialTaskPoolBean
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class SpecialTaskPoolVM : BaseViewModel() {
    var page = 1
    val pageSize = 20
    var hasMoreLive = MutableLiveData<Boolean>()//是否有更多便于展示刷新
    var isResponseSuccess = MutableLiveData<Boolean>()

    var list = MutableLiveData<ArrayList<SpecialTaskPoolBean>>()

    var searchTxt = ""
    var totalCount = MutableLiveData<Int>(0)

    fun load() {
        page = 1
        getTaskList()
    }

    /**
     * The increment happens before the request, so getTaskList's failure handler steps page back
     * down if the request fails.
     */
    fun loadMore() {
        page++
        getTaskList()
    }

    //获取工单数据
    private fun getTaskList() {
        val pageHashMap = HashMap<String, Any>().apply {
            put("current", page)
            put("size", pageSize)
        }
        val searchParamHashMap = HashMap<String, Any>()
        // searchParam is nested inside the paging map, and search filters are added to it
        // afterwards. Results are always ordered by taskLimitStartTime, ascending.
        pageHashMap.put("searchParam", searchParamHashMap)

        if (0 < searchTxt.length) {
            searchParamHashMap.put("taskNameLike", searchTxt)
        }
        searchParamHashMap.put("orderByAsc", "taskLimitStartTime")
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(
            requestService.pageSpecialTaskPool(pageHashMap), {
                failureMessage.value = it
                // A failed first page empties the list and count. A failed later page only undoes
                // loadMore's increment, so the rows already loaded are kept.
                if (page < 2) {
                    totalCount.value = 0
                    list.value = ArrayList()
                } else
                    page--
            }, {
                isResponseSuccess.value = true
                if (null == it.data) {
                    totalCount.value = 0
                    list.value = ArrayList()
                    return@request
                }
                // The server's current page replaces the local counter.
                page = it.data?.current ?: 0
                // For example, with total 45 and size 20, page 2 gives 45 > 40, so there are more
                // rows, and page 3 gives 45 > 60, so there are none.
                hasMoreLive.value =
                    it.data?.let { it.total > it.size * page } ?: false

                // Later pages are appended to a copy of the current rows, and the copy is set as a
                // new ArrayList. Page 1 replaces the list outright.
                if (page > 1) {
                    val newList = (list.value?.toMutableList() ?: mutableListOf())
                    it.data?.let { data ->
                        newList.addAll(data.records)
                    }
                    list.value = ArrayList(newList)
                } else {
                    list.value = (it.data?.records)
                }
                totalCount.value = if (null != it.data) it.data?.total
                else list.value?.size
            })
    }

    //领取任务
    fun acceptTask(id: Long) {
        val hashMap = HashMap<String, Any>().apply {
            put("id", id)
        }
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.receiveTask(hashMap), {
            failureMessage.value = it
        }, {
            ToastUtils.show("领取任务成功")
            isResponseSuccess.value = true
            // Reloads from page 1 so that the pool reflects the claimed task.
            load()
        })
    }

    //指派任务
    fun assignTask(taskId: String, remarkInfo: String, staff: Staff) {
        val hashMap = HashMap<String, Any>().apply {
            put("taskId", taskId)
            put("remarkInfo", remarkInfo)
            put("userId", staff.id)
            put("userName", staff.name)
            staff.mobilePhone?.let { put("userPhone", it) }
        }

        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.assignTask(hashMap), {
            failureMessage.value = it
        }, {
            ToastUtils.show("指派任务成功")
            isResponseSuccess.value = true
            load()
        })
    }
}
