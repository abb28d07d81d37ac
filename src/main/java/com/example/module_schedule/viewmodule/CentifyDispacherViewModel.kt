/*
 * Reads the stored projects from the local database when it is created, then loads dispatch
 * records page by page for the selected project and organization, and builds an organization tree
 * for a project. Building the tree takes two requests in a chain: getProjectOrgList, then
 * getCurOrgAndSonOrgList, then dealList, which uses test to link children. The success and failure
 * callbacks are kept in the fields orgListListence and fail so that the later steps can reach
 * them. Record pages pile up in cerityLive, and hasMoreLive says whether another page exists.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.example.module_schedule.bean.DispacherBean
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.net.ScheduleApiRetrofit

class CentifyDispacherViewModel : BaseViewModel() {

    var selectProjectLive = MutableLiveData<Project>()
    var selectOrganiLive = MutableLiveData<OrganizationInfo>()
    var orgListLive = MutableLiveData<ArrayList<OrganizationInfo>>()

    var projectLive = MutableLiveData<List<Project>>()

    var fail: ((String) -> Unit)? = null


    /**
     * projectLive is filled at once, on the calling thread, from the local database.
     */
    init {
        projectLive.value = getProject()
    }

    // 调度记录
    var cerityLive = MutableLiveData<ArrayList<DispacherBean>>()

    var hasMoreLive = MutableLiveData<Boolean>()

    //当前页码
    var page = 1

    //每页的item个数
    val pageSize = 20

    /**
     * Both selectProjectLive and selectOrganiLive must hold values, or the !! throws. The caller
     * sets page before each call.
     */
    fun getAllCentify() {
        val searchs = HashMap<String, Any>()
        searchs["current"] = page
        searchs["size"] = pageSize
        val params = HashMap<String, Any>()
        params["projectId"] = selectProjectLive.value?.id!!
        params["orgId"] = selectOrganiLive.value?.id!!
        searchs["searchParam"] = params
        request(
            ScheduleApiRetrofit.getRequestService()!!.getDispacherRecord(searchs)
        , {
            failureMessage.value = it
        }, {
            // hasMore compares total with size times page, using the current page returned by the
            // server. Example: total 45 with size 20 gives true at page 2 (45 > 40) and false at
            // page 3 (45 > 60).
            page = it.data?.current!!
            hasMoreLive.value = it.data?.total!! > it.data?.size!! * page
            // Page 1 replaces the whole list. Later pages are appended.
            if (page == 1) {
                if (it.data == null || it.data?.records.isNullOrEmpty()) {
                    cerityLive.value = ArrayList<DispacherBean>()
                } else {
                    cerityLive.value = it.data?.records!!
                }
            } else {
                // A new list is built instead of changing the old one, so setting it counts as a
                // new value for observers.
                var list = ArrayList<DispacherBean>()
                cerityLive.value?.let { centifys ->
                    list.addAll(centifys)
                }
                it.data?.records?.let { centifys ->
                    list.addAll(centifys)
                }
                cerityLive.value = list
            }

        })

    }


    // 项目下最大的组织
    fun getProjectOrgList(projectId: Int, success: (ArrayList<OrganizationInfo>) -> Unit, mfail: (String) -> Unit) {
        // The callbacks are saved because the final result comes later, from dealList, after a
        // second request.
        orgListListence = success
        fail = mfail
        val requestBody = HashMap<String, Any?>()
        requestBody["projectId"] = projectId
        requestBody["isActive"] = 1
        request(
            ScheduleApiRetrofit.getRequestService()!!.getProjectOrgList(requestBody),
            { fail?.invoke(it) },
            {
                if (it.data == null || it.data!!.isNullOrEmpty()) {
                    snackBar("没有数据")
                    success(ArrayList())
                } else {
                    try {
                        // Only the orgId of the first item returned is used as the root for the
                        // subtree request.
                        getCurOrgAndSonOrgList(it.data!![0].orgId)
                    } catch (e: Exception) {
                        e.message?.let {
                            fail?.invoke(it)
                        }
                    }
                }
            }
        )
    }

    var orgListListence : ((ArrayList<OrganizationInfo>) -> Unit ) ?=null




    internal fun getCurOrgAndSonOrgList(id: Int) {
        val requestBody = HashMap<String, Any?>()
        requestBody["id"] = id
        request(
            ScheduleApiRetrofit.getRequestService()!!.getCurOrgAndSonOrgList(requestBody),
            { fail?.invoke(it) },
            {
                dealList(it.data)
            }
        )
    }

    /**
     * An organization is top level when its parentId matches no id in the list and it is not its
     * own parent. Example: ids 1 (parent 0), 2 (parent 1) and 3 (parent 2) leave only 1, since 0
     * is absent.
     */
    private fun dealList(rootList: ArrayList<OrganizationInfo>?) {
        if (rootList.isNullOrEmpty()) {
            orgListListence?.invoke(ArrayList())
            return
        }

        val rootOrg = HashMap<String, OrganizationInfo>()
        val testList = ArrayList<OrganizationInfo>()

        var parentOrg = HashMap<Long, OrganizationInfo>()
        rootList.forEach {
            parentOrg[it.id] = it
        }
        rootList.forEach {

            // 层级最大的，parentId 不再
            if (parentOrg[it.parentId] == null && it.id != it.parentId) {
                rootOrg[it.id.toString()] = it
                testList.add(it)
            }
        }



        // test attaches the children under the top-level items in place, so testList holds the
        // finished tree.
        test(testList, rootList)
        orgListLive.value = testList
        orgListListence?.invoke(testList)

    }

    /**
     * For each organization it scans the whole flat list for items whose parentId equals its id,
     * adds them to its children list (which may already hold items), then goes down into those
     * children.
     */
    fun test(testList: ArrayList<OrganizationInfo>, rootList: ArrayList<OrganizationInfo>) {
        testList.forEach { iorg ->
            rootList.forEach { jorg ->

                if (iorg.id == jorg.parentId) {
                    if (iorg.children == null) {
                        iorg.children = ArrayList<OrganizationInfo>()
                    }
                    iorg.children.add(jorg)
                }

            }
            if (iorg.children != null && iorg.children.size > 0) {
                test(iorg.children, rootList)
            }

        }
    }

    /**
     * detachAll removes the loaded projects from the DAO session's identity scope, so later
     * queries do not hand back these same objects.
     */
    fun getProject(): List<Project> {
        return GreenDaoManager.getInstance(
            BaseApplication.getContext(),
            PreferenceManager.getUserId()
        ).getSession().getProjectDao()
            .loadAll().also {
                GreenDaoManager.getInstance(
                    BaseApplication.getContext(), PreferenceManager.getUserId()
                ).getSession().getProjectDao().detachAll()
            }
    }
}
