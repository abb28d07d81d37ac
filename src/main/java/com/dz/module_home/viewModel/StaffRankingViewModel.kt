/*
 * Requests the work-hour staff ranking for the stored default projects and publishes the returned
 * list, or a failure message, to observers through LiveData.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.bean.StaffBean
import com.dz.module_home.net.HomeApiRetrofit

class StaffRankingViewModel : BaseViewModel() {
    var staffList: MutableLiveData<ArrayList<StaffBean>> = MutableLiveData()

    /**
     * 工时排名
     */

    fun getStaffRankByWorkHour() {
        val map = HashMap<String, Any>()
        //projectIds	项目ID， 多个用逗号分隔
        //timeRange	时间范围标识值
        //outputPeopleNumber	输出人数
        map["outputPeopleNumber"] = 0
        // The stored project IDs are comma-separated, so splitting sends them as a list, for
        // example "12,34" becomes ["12", "34"].
        map["projectIds"] = PreferenceManager.defaultProjectId.split(",")
        map["timeRange"] = 3
        request(HomeApiRetrofit.requestService!!.getStaffRankByWorkHour(map),
            { failureMessage.value = it },
            {
                if (it.data == null) {
                    failureMessage.value = it.message
                }
                // This also runs when data is null, so observers receive null right after the
                // failure message.
                staffList.value = it.data
            })
    }
}
