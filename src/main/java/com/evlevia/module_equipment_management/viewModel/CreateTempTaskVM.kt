/*
 * Backs a form that creates a temporary task. It fetches the user's projects, the task execution
 * types and the members of one project into LiveData lists, then posts a task built from the form
 * values plus the project and work hours held in LiveData. Every call goes through the shared
 * Retrofit service. On success the call sets isResponseSuccess, and on failure it writes the error
 * into failureMessage. selectedProject and taskWorkHour must be set before submit, or their fields
 * are left out of the request.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.ProjectBean
import com.evlevia.module_equipment_management.bean.ProjectMemberInfo
import com.evlevia.module_equipment_management.bean.TaskExecuteType
import com.evlevia.module_equipment_management.bean.User
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class CreateTempTaskVM : BaseViewModel() {
    var isResponseSuccess = MutableLiveData<Boolean>()
    var isSubmitSuccess = MutableLiveData<Boolean>()
    var projectList = MutableLiveData<ArrayList<ProjectBean>>()
    var taskExecuteTypeList = MutableLiveData<ArrayList<TaskExecuteType>>()
    var memberList = MutableLiveData<ArrayList<ProjectMemberInfo>>()
    var selectedMember = MutableLiveData<ArrayList<ProjectMemberInfo>>()
    var executorList = MutableLiveData<ArrayList<User>>()
    var selectedProject = MutableLiveData<ProjectBean>()
    var taskWorkHour = MutableLiveData<Int>()
    fun getProjects() {
        val map = hashMapOf<String, Any>()
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.getUserProjectList(map)
            , failure = {
                failureMessage.value = it
            }) {
            isResponseSuccess.value = true
            // A null data leaves projectList unchanged, so observers see only the
            // isResponseSuccess update.
            it.data?.run {
                projectList.value = this
            }
        }
    }

    fun getExecuteTypeList() {
        val map = hashMapOf<String, Any>()
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.getTaskExecuteTypeList(map)
            , failure = {
                failureMessage.value = it
            }) {
            isResponseSuccess.value = true
            it.data?.run {
                taskExecuteTypeList.value = this
            }
        }
    }


    fun getMemberList(projectId: Int) {
        // The endpoint takes a list of project ids, so the single id is wrapped in a one-element
        // array; for example, project 7 sends projectIds = [7].
        val map = hashMapOf<String, Any>("projectIds" to arrayOf(projectId))
        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.getProjectUserPositionTree(map)
            , failure = {
                failureMessage.value = it
            }) {
            isResponseSuccess.value = true
            it.data?.run {
                memberList.value = this
            }
        }
    }

    /**
     * 提交临时任务
     */
    fun submit(
        taskName: String,
        taskWorkContent: String,
        taskExecuteType: Int,
        taskExecuteRangeId: String,
        taskExecuteRangeName: String,
        taskStartTime: String,
        taskEndTime: String,
    ) {
        val map = hashMapOf<String, Any>(
            "taskExecuteType" to taskExecuteType,
            "taskName" to taskName,
            "taskStartTime" to taskStartTime,
            "taskEndTime" to taskEndTime,
            "taskWorkContent" to taskWorkContent,
        )
        // Type 1 sends the chosen id and name as a position, and every other type sends them as a
        // range, so the same two arguments fill different keys.
        if (taskExecuteType == 1) {
            map["taskExecutePositionId"] = taskExecuteRangeId
            map["taskExecutePositionName"] = taskExecuteRangeName
        } else {
            map["taskExecuteRangeId"] = taskExecuteRangeId
            map["taskExecuteRangeName"] = taskExecuteRangeName
        }
        // Project id and name are added only when a project has been selected; with none, the
        // request goes without them.
        selectedProject.value?.run {
            map["projectId"] = id
            map["projectName"] = name
        }
        // Work hours are optional in the same way and are sent only if taskWorkHour holds a value.
        taskWorkHour.value?.run {
            map["taskWorkHour"] = this
        }

        val requestService = EquipmentManagementApiRetrofit.requestService!!
        request(requestService.saveTemporaryTask(map)
            , failure = {
                failureMessage.value = it
            }) {
            isResponseSuccess.value = true
            // isSubmitSuccess is set only here, apart from isResponseSuccess, which the three
            // loaders also set.
            isSubmitSuccess.value = true
        }
    }


}
