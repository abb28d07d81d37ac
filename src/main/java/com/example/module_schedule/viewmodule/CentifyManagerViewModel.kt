/*
 * Loads the signed-in user's projects from the local database when the view model is created. For
 * a chosen project, it fetches that project's organizations and takes the first one's orgId. It
 * then loads that organization and its descendants, builds them into trees, and hands the trees to
 * the stored success callback and orgListLive. getAllCentify posts page and pageSize together with
 * the selected project and organization, and either replaces or appends to cerityLive.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.example.module_schedule.bean.CentifyBean
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.net.ScheduleApiRetrofit

class CentifyManagerViewModel:BaseViewModel(){

    var selectProjectLive = MutableLiveData<Project>()
    var selectOrganiLive = MutableLiveData<OrganizationInfo>()
    var orgListLive = MutableLiveData<ArrayList<OrganizationInfo>>()
    var projectLive = MutableLiveData<List<Project>>()
    var cerityLive = MutableLiveData<ArrayList<CentifyBean>>()
    var hasMoreLive = MutableLiveData<Boolean>()

    val pageSize = 20
    var page = 1
    init {
        projectLive.value = getProject()
    }

    fun getAllCentify(){
        val bodyMap = HashMap<String,Any>()
        bodyMap["current"] = page
        bodyMap["size"] = pageSize
        val searchParam = HashMap<String,Any>()
        // Both selectProjectLive and selectOrganiLive must hold a value before this call,
        // otherwise the !! throws before any request is sent.
        searchParam["projectId"] = selectProjectLive.value?.id!!
        searchParam["orgId"] = selectOrganiLive.value?.id!!
        bodyMap["searchParam"] = searchParam

        request(ScheduleApiRetrofit.requestService!!.getAllCertify(bodyMap),{
            failureMessage.value = it
        },{
            // page is overwritten with the server's current value, so the next request uses
            // whatever page the server reported.
            page = it.data?.current!!
            // More pages exist while total exceeds size times page. For example, total 45 with
            // size 20 gives true on page 2 (45 > 40) and false on page 3 (45 > 60).
            this.hasMoreLive.value = it.data?.total!! > it.data?.size!! * page
            if (page == 1) {
                if (it.data?.records.isNullOrEmpty()) {
                    cerityLive.value = ArrayList()
                } else {
                    cerityLive.value = it.data?.records!!
                }
            } else {
                // Later pages are appended to a new list holding the existing items, so observers
                // receive a fresh instance rather than a mutated one.
                val collect = ArrayList<CentifyBean>()
                cerityLive.value?.let {
                    collect.addAll(it)
                }
                it.data?.records?.let {
                    collect.addAll(it)
                }
                cerityLive.value = collect
            }
        })
    }

    /*获取项目列表*/
    fun getProject():List<Project>{
        // The user id selects the per-user database. detachAll then clears the session's cached
        // entities, so the returned objects are no longer tracked by that session.
        val list =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .projectDao.loadAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .projectDao.detachAll()
        return list
    }

    var orgListListence: ((ArrayList<OrganizationInfo>) -> Unit)? = null
    var fail: ((String) -> Unit)? = null

    fun getProjectOrgList(
        projectId: Int,
        success: (ArrayList<OrganizationInfo>) -> Unit,
        mfail: (String) -> Unit
    ) {
        // The callbacks are kept in fields because getCurOrgAndSonOrgList and dealList report
        // through them rather than through parameters, and a newer call replaces them.
        this.orgListListence = success
        this.fail = mfail
        val params = HashMap<String, Any>()
        params["projectId"] = projectId
        params["isActive"] = 1
        request(ScheduleApiRetrofit.requestService!!.getProjectOrgList(params), {
            fail?.invoke(it)
        }, {
            if (it.data.isNullOrEmpty()) {
                snackBar("没有数据")
                success.invoke(ArrayList())
            } else {
                try {
                    // Only the first organization's orgId is used as the starting point for the
                    // subtree request.
                    getCurOrgAndSonOrgList(it.data!![0].orgId)
                } catch (e: Exception) {
                    e.message?.let {
                        fail?.invoke(it)
                    }
                }
            }

        })
    }

    /**
     * Failures go to the fail field, which only getProjectOrgList sets, so a direct call without
     * it reports nothing on failure.
     */
    internal fun getCurOrgAndSonOrgList(id: Int) {
        val params = HashMap<String, Any>()
        params["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getCurOrgAndSonOrgList(params), {
            fail?.invoke(it)
        }, {
            dealList(it.data)
        })
    }

    private fun dealList(rootList: ArrayList<OrganizationInfo>?){
        if (rootList.isNullOrEmpty()) {
            orgListListence?.invoke(arrayListOf())
            return
        }
        val testMap = HashMap<String,OrganizationInfo?>()
        val testList = ArrayList<OrganizationInfo>()
        // 找出根节点，找出所有id的列表
        val idMap = HashMap<Long,OrganizationInfo>()
        rootList.forEach {
            idMap[it.id] = it
        }
        // A node is a root when its parent is not in the returned list and it is not its own
        // parent. With ids 1 (parent 0), 2 (parent 1) and 3 (parent 1), only 1 is a root, because
        // 0 is absent.
        rootList.forEach {
            val tempInfo = idMap[it.parentId]
            if (tempInfo == null && it.id != it.parentId){//it是根
                testMap[it.id.toString()] = it
                testList.add(it)
            }
        }
        test(testList,rootList)
        orgListLive.value = testList
        orgListListence?.invoke(testList)
    }

    /**
     * Walks from the given nodes downward, appending every node whose parentId matches to that
     * node's children, and then recurses into the children.
     */
    fun test(testList:ArrayList<OrganizationInfo>, rootList:ArrayList<OrganizationInfo>){
        testList.forEach {
            rootList.forEach { s ->
                if (it.id == s.parentId) {
                    if (it.children == null) {
                        it.children = ArrayList()
                    }
                    it.children?.add(s)
                }
            }
            // Recursion only descends into nodes that gained at least one child, which stops it at
            // the leaves.
            it.children?.let {s ->
                if (s.size > 0) {
                    test(s,rootList)
                }
            }
        }
    }

}
