/*
 * Holds the work-order screen's state: the status tabs, the selected projects and buildings, and
 * the project and building lists, each list filled by its own network call through
 * BaseViewModel.request. Every call sends its error text to failureMessage. Status and building
 * results are published through LiveData, while project results are only appended to a plain list
 * that nothing observes. getListBuild reads selectedProject, so the selection must be set before
 * it is called; with an empty selection it falls back to every project stored locally for the
 * current user.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class WorkOrderMainViewModel : BaseViewModel() {

    /**
     * 工单类型、状态列表
     */
    var statusList = MutableLiveData<ArrayList<WorkOrderTab>>()

    /**
     * 工单类型、状态列表
     */
    var tabList = arrayListOf<WorkOrderTab>()

    /**
     * 已选择 项目
     */
    var selectedProject = arrayListOf<Project>()

    /**
     * 已选择 楼栋
     */
    var selectedBuildingList = arrayListOf<Location>()

    /**
     * 项目列表
     */
    var projectList = arrayListOf<Project>()

    /**
     * 楼栋列表
     */
    val buildingList = MutableLiveData<ArrayList<Location>>()

    /**
     * 获取工单类型、状态列表
     */
    fun loadStatusList() {
        val params = HashMap<String, Any>()
        // The server filters statuses by handler, here the logged-in user's id from preferences.
        params["handlerId"] = PreferenceManager.getUserId()

        val retrofit = WorkOrderApiRetrofit.getRequestService()!!
        request(retrofit.getStatusList(params), {
            failureMessage.value = it
        }, {
            // A response with null data leaves statusList untouched, so observers receive nothing
            // in that case.
            if (it.data != null)
                statusList.value = it.data
        })
    }


    /**
     * 获取楼栋列表
     */
    fun getListBuild() {
        val params = HashMap<String, Any>()

        /**
         * 未选择项目时使用数据库中的全部项目
         */
        val projectIds = selectedProject.run {
            if (isNotEmpty()) {
                // Copies ids in selection order into a nullable Int array, e.g. two selected
                // projects with ids 3 and 7 give [3, 7].
                val idArr = arrayOfNulls<Int>(selectedProject.size)

                var i = 0
                selectedProject.forEach {
                    idArr[i] = it.id
                    i++
                }

                idArr
            } else {
                // With no selection, every Project in this user's local database is sent, so
                // buildings for all projects are requested.
                val projectList = GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId())
                        .session.projectDao.loadAll() as ArrayList<Project>

                val idArr = arrayOfNulls<Int>(projectList.size)
                var i = 0
                projectList.forEach {
                    idArr[i] = it?.id
                    i++
                }
                idArr
            }
        }
        params["projectIds"] = projectIds

        val retrofit = WorkOrderApiRetrofit.getRequestService()!!
        request(retrofit.getListBuild(params), {
            failureMessage.value = it
        }, {
            // A null data field counts as no buildings: the list is not updated, and the message
            // is both posted to failureMessage and shown in a snackbar.
            if (it.data != null) buildingList.value = it.data

            if (it.data == null) {
                failureMessage.value = "该项目没有楼栋"
                snackBar("该项目没有楼栋")
            }

        })
    }


    /**
     * 获取项目列表
     */
    fun loadProjectList() {
        val retrofit = WorkOrderApiRetrofit.getRequestService()!!
        request(retrofit.getProjectList(HashMap()), {
            failureMessage.value = it
        }, {
            // addAll appends to whatever is already in projectList and does not replace it.
            it.data?.let { data -> projectList.addAll(data) }
        })
    }

}
