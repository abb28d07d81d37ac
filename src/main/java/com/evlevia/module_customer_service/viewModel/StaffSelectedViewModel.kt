/*
 * Fetches staff lists from the customer-service API into staffList and routes request errors to
 * failureMessage. getProjectAuthorityUserInfo and getProjectUserList send projectIds, so
 * getProjectList must run first to fill it from the local project table of the current user.
 * getUser and getUserWithPosition take the project id as an argument and send the optional level,
 * menuPerms and cssFeedbackId filters, so set those beforehand.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit

class StaffSelectedViewModel : BaseViewModel() {

      // 默认
    var max = 2000
    // 项目ids
    private lateinit var projectIds: Array<Int>
    // 类型
    var type = 0
    /**
     * These are added to the getUser and getUserWithPosition requests only when non-null.
     */
    var menuPerms: String? = null
    var level: String? = null
    var cssFeedbackId: String? = null

    /**
     * 员工列表
     */
    var staffList = MutableLiveData<List<Staff>>()

    /**
     * 项目id
     */
    var projectId = 0


    /**
     * 获得项目权限范围内的所有用户
     */
    fun getProjectAuthorityUserInfo() {
        val map = hashMapOf<String, Any?>().apply {
            put("menuPerms", "cleaningOperate")
            // projectIds is lateinit, so calling this before getProjectList throws
            // UninitializedPropertyAccessException.
            put("projectIds", projectIds)
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.getProjectAuthorityUserInfo(map),
            {
                // 失败消息提示
                failureMessage.value = it
            }, {
                // A successful response replaces the whole list, not appends to it.
                staffList.value = it.data
            }
        )
    }

    /**
     * 获得项目权限内的用户
     */
    fun getUser(projectId: Int) {
        val map = hashMapOf<String, Any?>().apply {
            put("menuPerms", "complaintHandle")
            put("projectId", projectId)
            // A filter key is only sent when its property is set.
            level?.let {
                put("level", level)
            }
            // This put comes after the default, so it overrides it: with menuPerms = "x" the
            // request sends "x" instead of "complaintHandle".
            menuPerms?.let {
                put("menuPerms", menuPerms)
            }
            cssFeedbackId?.let {
                put("cssFeedbackId", cssFeedbackId)
            }
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.getUser(map),
            {
                // 失败消息提示
                failureMessage.value = it
            }, {
                staffList.value = it.data
            }
        )
    }

    /**
     * 项目权限内的用户信息(带岗位)
     */
    fun getUserWithPosition(projectId: Int) {
        val map = hashMapOf<String, Any?>().apply {
            put("menuPerms", "complaintHandle")
            put("projectId", projectId)
            level?.let {
                put("level", level)
            }
            menuPerms?.let {
                put("menuPerms", menuPerms)
            }
            cssFeedbackId?.let {
                put("cssFeedbackId", cssFeedbackId)
            }
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.getUserWithPosition(map),
            {
                // 失败消息提示
                failureMessage.value = it
            }, {
                staffList.value = it.data
            }
        )
    }

    /**
     * 获得联系人列表
     */
    fun getProjectUserList() {
        val map = hashMapOf<String, Any?>().apply {
            put("projectIds", projectIds)
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.getProjectUserList(map),
            {
                // 失败消息提示
                failureMessage.value = it
            }, {
                // On a successful response, a non-null message is still treated as an error. It is
                // shown and posted, and the list is left unchanged. Only a null message posts the
                // data.
                it.message?.let {
                    failureMessage.value = it
                    snackBar(it) }
                    ?: kotlin.run {   staffList.value  = it.data }
            }
        )
    }

    fun getProjectList() {
        val list = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.projectDao.loadAll() as ArrayList<Project>
        // The ids keep the order that loadAll returns. An empty table gives an empty array, which
        // is still sent as projectIds.
        projectIds = Array(list.size) { index -> list[index].id }
    }
}
