/*
 * Loads the signed-in user's profile when the owner is created and stores parts of it locally: the
 * position and repair type ids go to PreferenceManager, and the project list goes to a per-user
 * GreenDAO table. The saving is done inside the response's map step, so the success callback has
 * nothing left to do. Separate calls look up the app version and the first page of work-circle
 * tasks, and publish the results through LiveData fields that always receive a value, even when
 * the request fails.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.AppVersion
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.dz.module_home.net.HomeApiRetrofit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evlevia.module_workcircle.bean.WorkcircleBean

class HomeViewModel :BaseViewModel(){

    var workTaskList = MutableLiveData<ArrayList<WorkcircleBean>>()

    var appVersionLive = MutableLiveData<AppVersion>()


    /**
     * 页面创建执行
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getUserInfo(PreferenceManager.account)
    }

    /**
     * 获取当前用户信息，并保存
     */
    fun getUserInfo(accountId: String) {
        val map = HashMap<String, Any>()
        map["accountId"] = accountId
        var requestService = HomeApiRetrofit.requestService!!
        // The map step saves position, repair type ids and projects for each response it receives,
        // and the saving happens before request hands the result on. The step returns Unit, which
        // is why the success lambda below is empty.
        var observable = requestService.userInfo(map).map {
            //职位
            it.data?.position?.apply {
                PreferenceManager.savePosition(this)
            }

            saveRepairTypeIds(it)
            //项目列表
            saveProject(it)
        }
        request(observable, { failureMessage.value = it }, {


        })
    }

    /**
     * 保存项目列表
     */
    private fun saveProject(response: BaseResponse<UserBean>) {
        // The table is cleared before the insert, so it holds only the latest list. If projectList
        // is null, the table is left empty.
        if (response.data != null) {
            //表修
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId).session
                .projectDao.deleteAll()
            response.data!!.projectList?.apply {
                val gson = Gson()
                // Serialising the list to JSON and parsing it back with the TypeToken's
                // List<Project> type turns the response's project objects into database Project
                // entities.
                val type = object : TypeToken<List<Project>>() {}.type
                var listProject = gson.fromJson<List<Project>>(gson.toJson(this), type)
                //给数据库中的表修列表添加数据
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId).session
                    .projectDao.insertInTx(listProject)
            }
            // detachAll clears the DAO's identity scope, so later loads read fresh rows instead of
            // cached entity instances.
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId).session
                .projectDao.detachAll()
        }
    }

    /**
     * 保存表修类型
     */
    private fun saveRepairTypeIds(it: BaseResponse<UserBean>) {
        if (it.data != null) {
            //工程类型id字符串
            it.data!!.repairTypeIds?.apply {
                PreferenceManager.setRepairTypeIds(this)
            }
        }
    }

    fun getAppVersion(versionName: String) {
        val map = HashMap<String, Any>()
        map["appId"] = 1
        map["versionNumber"] = versionName
        var requestService = HomeApiRetrofit.requestService!!
        // On failure the value is set to null, so observers can tell that the lookup finished
        // without a version.
        request(
            requestService.getAppVersion(map),
            failure = {
                appVersionLive.value = null
            },
            succeed = {
                appVersionLive.value = it.data
            }
        )
    }

    /**
     * 工作动态 新
     */
    fun loadWorkTaskList(){
        //网络请求
        val map = HashMap<String, Any>()
        // This asks for the first page of five tasks, newest first by taskSubmitTime.
        map["current"] = 1
        map["size"] = 5
        map["searchParam"] = mapOf(
            "queryType" to 1,
            "orderByDesc" to "taskSubmitTime",
            "showFlag" to 1
        )
        var requestService= com.example.module_schedule.net.WorkCircleApiRetrofit.requestService!!
        request(
            requestService.getWorkList(map)!!,
            {
                // On failure an empty list is posted, so observers still get a value and can stop
                // loading.
                workTaskList.value= ArrayList()
            },
            {
                workTaskList.value=it.data?.records?:ArrayList()
            }
        )
    }

}
