/*
 * Loads the repair types under a parent type for a project and report type, and publishes them in
 * fixTypeList. fixTypeId, projectId and reportRepairType must be set before getFixType runs.
 * selectedFixTypeList holds the chosen entries, and getFixType never changes it.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class FixTypeListViewModel : BaseViewModel() {
    //父级类型 ID
    var fixTypeId = 0

    //projectId 默认为 0
    var projectId = "0"

    /*
    检修主类型列表
     */
    val fixTypeList: MutableLiveData<ArrayList<FixType>> = MutableLiveData()

    //已选择的检修类型列表
    var selectedFixTypeList = ArrayList<FixType>()

    //返回的携带的 站内保修或客户报修
    var reportRepairType = "1"

    fun getFixType() {
        val map = HashMap<String, Any?>()

        map["parentId"] = fixTypeId

        map["projectId"] = projectId

        //站内保修或客户报修
        map["type"] = reportRepairType

        request(
            WorkOrderApiRetrofit.requestService!!.getRepairTypeList(map),
            {failureMessage.value = it},
            {
                // With no data, the server message is shown in a snackbar and also sent to
                // failureMessage. If the message is null too, observers receive nothing.
                if (it.data == null) {
                    it.message?.let { msg ->
                        snackBar(msg)
                        failureMessage.value = msg
                    }
                } else {
                    it.data?.let { data ->
                        fixTypeList.value = data
                    }
                }
            })
    }

}
