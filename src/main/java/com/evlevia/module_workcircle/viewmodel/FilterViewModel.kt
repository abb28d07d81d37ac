/*
 * Keeps the selected project and user for a filter, and loads the lists to choose from through the
 * work-circle API. getProjectList fills projectListLive. Once selectProject holds a value,
 * loadUser fetches that project's users into userListLive. Both calls post failure text to
 * failureMessage.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.UserNameBean

class FilterViewModel : BaseViewModel() {

    var selectProject = MutableLiveData<Project>()


    var selectUserName = MutableLiveData<UserNameBean>()
    var userListLive = MutableLiveData<ArrayList<UserNameBean>>()
    var projectListLive = MutableLiveData<ArrayList<Project>>()


    /**
     * 获取项目对应的员工
     */
    fun loadUser() {
        val map = hashMapOf<String, Any>()
        // selectProject must be set before this call, or the !! throws; the id is sent as a
        // one-item list.
        map["projectIds"] = arrayListOf(selectProject.value!!.id)
        request(WorkCircleApiRetrofit.getRequestService()!!.getProjectUserList(map),
            {
                failureMessage.value = it
            }, {
                userListLive.value = it.data
            })
    }


    /**
     * 获取所有项目
     */
    fun getProjectList() {
        val map = hashMapOf<String, Any>()
        map["showFlag"] = 1
        request(WorkCircleApiRetrofit.getRequestService()!!.getProjectList(map),
            {
                failureMessage.value = it
            }, {
                projectListLive.value = it.data
            })
    }
}
