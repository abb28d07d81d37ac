/*
 * Loads projects from the local database and asks the server for a project's organizations, then
 * builds them into a tree. getProjectOrgList saves its callbacks in the orgListListence and fail
 * fields, fetches the org list, and passes the first entry's orgId to getCurOrgAndSonOrgList;
 * dealList then links the flat result into roots and children. Every request goes through request,
 * which subscribes on the io scheduler, delivers on the main thread, and is cancelled by
 * unSubscribe or OnDestroy.
 */
package com.example.module_schedule.utils

import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.CallBack
import com.dz.module_base.utils.snackBar
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.net.ScheduleApiRetrofit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ScheduleDataHelp {

    var selectProject: Project? = null
    var selectOrgani: OrganizationInfo? = null
    var orgListListence: ((ArrayList<OrganizationInfo>) -> Unit)? = null

    fun getProject(): MutableList<Project> {
        val projectList = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.projectDao.loadAll()
        // detachAll clears the DAO's identity scope, so the returned entities are no longer
        // tracked by the session.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.projectDao.detachAll()
        return projectList
    }

    fun getProjectOrgList(projectId: Int, success: (ArrayList<OrganizationInfo>?) -> Unit, mfail: (String) -> Unit) {
        // Stored in fields because dealList and getCurOrgAndSonOrgList report through them; a
        // second call replaces the first call's callbacks.
        orgListListence = success
        fail = mfail
        val paramsList: HashMap<String, Any> = hashMapOf()
        paramsList["projectId"] = projectId
        paramsList["isActive"] = 1
        request(ScheduleApiRetrofit.requestService!!.getProjectOrgList(paramsList), { fail?.invoke(it) }, {
            if (it.data.isNullOrEmpty()) {
                snackBar("没有数据")
                success(null)
                return@request
            }
            try {
                // Only the first org's orgId is used.
                getCurOrgAndSonOrgList(it.data!![0].orgId)
            } catch (e: Exception) {
                e.message?.run {
                    fail?.invoke(this)
                }
            }
        })
    }

    var fail: ((String) -> Unit)? = null
    private fun getCurOrgAndSonOrgList(id: Int) {
        val paramsList: HashMap<String, Any> = hashMapOf()
        paramsList["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getCurOrgAndSonOrgList(paramsList), { fail?.invoke(it) }, {
            dealList(it.data)
        })
    }

    private fun dealList(rootList: ArrayList<OrganizationInfo>?) {
        if (rootList.isNullOrEmpty()) {
            orgListListence?.invoke(ArrayList())
            return
        }
        val treeMap = hashMapOf<String, OrganizationInfo>()
        val testList = arrayListOf<OrganizationInfo>()
        val idList = hashMapOf<Long, OrganizationInfo>()
        rootList.forEach {
            idList[it.id] = it
        }
        rootList.forEach {
            // An entry is a root when its parent is not in the list, e.g. ids 1, 2, 3 with parents
            // 0, 1, 2 give one root, id 1.
            if (idList[it.parentId] == null && it.id != it.parentId) {
                treeMap[it.id.toString()] = it
                testList.add(it)
            }
        }
        test(testList, rootList)
        orgListListence?.invoke(testList)
    }

    /**
     * Attaches every entry of rootList whose parentId equals a node's id, then recurses into those
     * children: root 1 gets 2, then 2 gets 3, and 3 gets none, which ends the recursion.
     */
    fun test(testList: ArrayList<OrganizationInfo>, rootList: ArrayList<OrganizationInfo>) {
        testList.forEach {
            rootList.forEach { childrenList ->
                if (it.id == childrenList.parentId) {
                    if (it.children == null) {
                        it.children = arrayListOf()
                    }
                    it.children!!.add(childrenList)
                }
            }
            if (it.children != null && it.children!!.size > 0)
                test(it.children!!, rootList)
        }

    }

    private var mCompositeSubscription: CompositeSubscription? = null
        get() {
            if (field == null) {
                field = CompositeSubscription()
            }
            return field
        }

    /**
     * 添加订阅
     */
    fun <O> addSubscription(observable: Observable<O>, subscriber: CallBack<O>) {
        mCompositeSubscription!!.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        )
    }

    /**
     * 取消订阅
     */
    fun unSubscribe() {
        if (mCompositeSubscription != null && mCompositeSubscription!!.hasSubscriptions()) {
            mCompositeSubscription!!.unsubscribe()
            mCompositeSubscription = null
        }
    }

    /**
     * 订阅请求
     */
    fun <O> request(observable: Observable<O>, failure: (String) -> Unit, succeed: (O) -> Unit) {
        addSubscription(observable, CallBack(failure, succeed))
    }

    fun OnDestroy() {
        unSubscribe()
    }

    /**
     * After this, org results arriving from pending requests are dropped, because the callbacks
     * are read through nullable fields.
     */
    fun clear() {
        selectProject = null
        selectOrgani = null
        orgListListence = null
        fail = null
    }
}
