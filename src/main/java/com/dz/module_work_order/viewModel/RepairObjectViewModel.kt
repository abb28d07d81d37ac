/*
 * Loads the devices of one building space: a caller first puts a Space into spaceLive, then calls
 * getProjectEquipment, which posts the device list to deviceListLvie or the error to
 * failureMessage.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.equipment.Space
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class RepairObjectViewModel : BaseViewModel(){
    var spaceLive = MutableLiveData<Space>()
    var deviceListLvie = MutableLiveData<List<ProjectDeviceInfo>>()

    // 获取项目设备列表
    fun getProjectEquipment() {
        val param = HashMap<String, Any>()
        // spaceLive must already hold a value, because the !! throws if it is still empty.
        param["buildSpaceId"] = spaceLive.value!!.buildSpaceId
        request(EquipmentManagementApiRetrofit.requestService!!.getProjectDeviceList(param), {
            XLog.e("RepairObjectViewModel", "fail: $it")
            failureMessage.value = it
        }, {
            deviceListLvie.value = it.data
        })
    }

}
