/*
 * Finds staff holding the cleaningOperate menu permission across every project stored in the
 * current user's local GreenDao database. On ON_CREATE it first copies the project ids into
 * projectIds and then fetches user info. That order matters because projectIds is lateinit and
 * both fetch methods read it. Each fetch replaces staffList with the returned data.
 */
package com.evlevia.module_xiao_xing.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.net.XiaoXingApiRetrofit

class StaffSelectedViewModel : BaseViewModel() {
    /**
     * Set only by getProjectList; calling either fetch method before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var projectIds: Array<Int?>
    var staffList: MutableLiveData<List<Staff>> = MutableLiveData()

    var max = 2000

    /**
     * Runs only when this view model is registered as a lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getProjectList()
        getProjectAuthorityUserInfo()
    }

    /**
     * Uses the same filter as getProjectAuthorityUserInfo against a different endpoint; whichever
     * response arrives last decides staffList.
     */
    fun getProjectAuthorityUser() {
        val map = HashMap<String, Any>()
        map["menuPerms"] = "cleaningOperate"  //保洁员角色
        map["projectIds"] = projectIds

        request(XiaoXingApiRetrofit.requestService!!.getProjectAuthorityUser(map), {
            failureMessage.value = it
        }) {
            staffList.value = it.data
        }
    }

    fun getProjectAuthorityUserInfo() {
        val map = HashMap<String, Any>()
        map["menuPerms"] = "cleaningOperate"  //保洁员角色
        map["projectIds"] = projectIds

        request(XiaoXingApiRetrofit.requestService!!.getProjectAuthorityUserInfo(map), {
            failureMessage.value = it
        }) {
            staffList.value = it.data
        }
    }

    /**
     * The database is opened for PreferenceManager.userId, so the project ids belong to the
     * signed-in user.
     */
    private fun getProjectList() {
        val greenDaoManager =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
        val session = greenDaoManager.session
        val projectDao = session.projectDao

        val projectList = projectDao.loadAll() as ArrayList<Project>

        // Ids are copied in loadAll order: projects with ids 5, 8 and 9 give [5, 8, 9], and no
        // projects give an empty array.
        val pIds = arrayOfNulls<Int>(projectList.size)

        var i = 0
        for (project in projectList) {
            pIds[i] = project.id
            i++
        }

        projectIds = pIds
    }
}
