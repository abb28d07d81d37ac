/*
 * Loads staff lists from a set of work-order endpoints and publishes the chosen result to
 * staffList for the screen to observe. Each fetch method builds a parameter map from its non-null
 * arguments and passes the service call to request. It also passes a callback that copies a
 * failure string into failureMessage, and a handler that decides whether the response is an error,
 * an empty result or a list to publish. The task-user methods also read the mutable type field and
 * the stored login identity to drop the current user. Set type before calling those methods,
 * because they read it when the response arrives.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class StaffSelectedViewModel : BaseViewModel() {
    /**
     * Every fetch method writes into this one LiveData, so observers see the result of whichever
     * response was handled last, whatever endpoint produced it.
     */
    var staffList = MutableLiveData<List<Staff>>()

    /**
     * Only getTaskUserList and getSuperviorTaskUserList read this; when it equals 5 they remove
     * the current user from the list they publish.
     */
    var type = 0

    /**   获取维修人员列表  */
    fun getRepairUserList(
        buildFloorId: String? = null,
        buildId: String? = null,
        buildRegionId: String? = null,
        buildSpaceId: String? = null,
        repairTypeId: String? = null,
        projectId: String? = null,
        userTypes: ArrayList<Int>? = null,
    ) {
        // Only arguments that are not null become keys, so absent filters are left out rather than
        // sent as null; for example, passing only projectId "p1" yields the map {projectId=p1}.
        val map = hashMapOf<String, Any?>().apply {
            buildFloorId?.let { put("buildFloorId", it) }
            buildId?.let { put("buildId", it) }
            buildRegionId?.let { put("buildRegionId", it) }
            buildSpaceId?.let { put("buildSpaceId", it) }
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            userTypes?.let { put("userTypes", it) }

        }

        // requestService is force-unwrapped and throws if it is null. If data is null and message
        // is set, the message is shown and stored. If data is null and message is null, nothing is
        // published and staffList keeps its previous value. Any non-null data, even an empty list,
        // replaces staffList.
        request(WorkOrderApiRetrofit.requestService!!.getRepairUserList(map), { failureMessage.value = it }, { res ->
            if (res.data == null) {
                res.message?.let {
                    snackBar(it)
                    failureMessage.value = it
                }
            } else {
                staffList.value = res.data
            }
        })
    }

    /**   获取维修人员列表  */
    fun getUserList(
        repairTypeId: String? = null,
        projectId: String? = null,
        filterUserIds: String?,
        filterMe: String? = null,
        userTypes: ArrayList<Int>? = null,
    ) {
        val map = hashMapOf<String, Any?>().apply {
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            filterMe?.let { put("filterMe", it) }
            // The single string is wrapped in a one-element list and not split, so "u1" is sent as
            // ["u1"].
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
            userTypes?.let { put("userTypes", it) }
        }

        // Unlike getRepairUserList, a non-null message counts as an error even when data is
        // present. Otherwise data is published as is, which can set staffList to null.
        request(WorkOrderApiRetrofit.requestService!!.getUserList(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })


    }

    fun getFirstPartyAdminUser(
        repairTypeId: String? = null,
        projectId: String? = null,
        filterUserIds: String?,
        filterMe: String? = null,
    ) {
        // Builds the same map as getUserList except that there is no userTypes key; the response
        // handling below matches getUserList.
        val map = hashMapOf<String, Any?>().apply {
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            filterMe?.let { put("filterMe", it) }
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
        }

        request(WorkOrderApiRetrofit.requestService!!.getFirstPartyAdminUser(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })


    }

    fun getFirstPartyUser(
        repairTypeId: String? = null,
        projectId: String? = null,
        filterUserIds: String?,
        filterMe: String? = null,
    ) {
        // Same parameters and map shape as getFirstPartyAdminUser; only the endpoint differs.
        val map = hashMapOf<String, Any?>().apply {
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            filterMe?.let { put("filterMe", it) }
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
        }

        request(WorkOrderApiRetrofit.requestService!!.getFirstPartyUser(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })
    }

    fun getPropertyAllUser(
        repairTypeId: String? = null,
        projectId: String? = null,
        filterUserIds: String?,
        filterMe: String? = null,
    ) {
        // Same map shape as the other filterUserIds methods, sent to a different endpoint.
        val map = hashMapOf<String, Any?>().apply {
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            filterMe?.let { put("filterMe", it) }
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
        }

        request(WorkOrderApiRetrofit.requestService!!.getPropertyAllUser(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })
    }

    fun getPropertyAdminUser(
        repairTypeId: String? = null,
        projectId: String? = null,
        filterUserIds: String?,
        filterMe: String? = null,
    ) {
        // Same map shape and handling as getPropertyAllUser, sent to its own endpoint.
        val map = hashMapOf<String, Any?>().apply {
            repairTypeId?.let { put("repairTypeId", it) }
            projectId?.let { put("projectId", it) }
            filterMe?.let { put("filterMe", it) }
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
        }

        request(WorkOrderApiRetrofit.requestService!!.getPropertyAdminUser(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })


    }

    /**   获取管家  */
    fun getProjectUserList(projectIds: String) {
        val map = hashMapOf<String, Any?>().apply {
            // The one projectIds string is sent as a one-element list under the plural key.
            put("projectIds", arrayListOf(projectIds))
        }

        request(WorkOrderApiRetrofit.requestService!!.getProjectUserList(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                staffList.value = res.data
            }
        })

    }

    /**  获取管家和管家主管 */
    fun getProjectUserPositionTree(projectIds: String) {
        val map = hashMapOf<String, Any?>().apply {
            put("projectIds", arrayListOf(projectIds))
        }
        request(WorkOrderApiRetrofit.requestService!!.getProjectUserPositionTree(map), { failureMessage.value = it }, { res ->

            if (res.data == null && res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
                return@request
            }
            // Null or empty data clears staffList to an empty list instead of leaving the previous
            // result.
            if (res.data.isNullOrEmpty()) {
                staffList.value = arrayListOf()
                return@request
            }
            // Flattens each group's userList into one list; groups whose userList is null or empty
            // add nothing, so groups [a,b], null, [c] give [a,b,c].
            val list = arrayListOf<Staff>()
            res.data!!.forEach {
                if (it.userList != null && it.userList!!.isNotEmpty()) {
                    it.userList!!.forEach { user ->
                        list.add(user)
                    }
                }
            }
            staffList.value = list
        })

    }

    /**  获取上一个节点沟通人员 */
    fun getTaskUserList(taskId: String) {
        val map = hashMapOf<String, Any?>().apply {
            put("id", taskId)
        }
        request(WorkOrderApiRetrofit.requestService!!.getTaskUserList(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
                return@request
            }
            // Null or empty data shows a fixed message and returns without touching staffList, so
            // the previous list stays visible.
            if (res.data == null) {
                snackBar("不可以转单或指派")
                return@request
            } else if (res.data!!.isEmpty()) {
                snackBar("不可以转单或指派")
                return@request
            }
            val list = arrayListOf<Staff>()
            res.data!!.forEach {
                if (it.userList != null && it.userList!!.isNotEmpty()) {
                    it.userList!!.forEach { user ->
                        list.add(user)
                    }
                }
            }
            // Removes the first entry whose id equals the stored userId and whose mobilePhone
            // equals the stored account; both must match. The break means at most one entry is
            // removed, even if a matching user appears more than once.
            if (type == 5) {
                val currentUserId = PreferenceManager.userId
                val currentUserPhone = PreferenceManager.account

                if (list.isNotEmpty()) {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val user = iterator.next()
                        if (user.id == currentUserId
                            && user.mobilePhone.equals(
                                currentUserPhone
                            )
                        ) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
            staffList.value = list
        })

    }

    /**  获取上一个节点沟通人员 */
    fun getSuperviorTaskUserList(taskId: String) {
        val map = hashMapOf<String, Any?>().apply {
            put("id", taskId)
        }

        // Same flow as getTaskUserList against a different endpoint; the else-if chain gives the
        // same order of checks: message, then null data, then empty data.
        request(WorkOrderApiRetrofit.requestService!!.getSuperviorTaskUserList(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
                return@request
            } else if (res.data == null) {
                snackBar("不可以转单或指派")
                return@request
            } else if (res.data!!.isEmpty()) {
                snackBar("不可以转单或指派")
                return@request
            }
            val list = arrayListOf<Staff>()
            res.data!!.forEach {
                if (it.userList != null && it.userList!!.isNotEmpty()) {
                    it.userList!!.forEach { user ->
                        list.add(user)
                    }
                }
            }
            // Same single-removal filter as in getTaskUserList, applied only when type is 5.
            if (type == 5) {
                val currentUserId = PreferenceManager.userId
                val currentUserPhone = PreferenceManager.account

                if (list.isNotEmpty()) {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val user = iterator.next()
                        if (user.id == currentUserId
                            && user.mobilePhone.equals(
                                currentUserPhone
                            )
                        ) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
            staffList.value = list
        })

    }

    /*** 获取项目管家*/
    fun getProjectAdminUser(projectIds: String) {
        val map = hashMapOf<String, Any?>().apply {
            put("projectIds", arrayListOf(projectIds))
        }

        request(WorkOrderApiRetrofit.requestService!!.getProjectAdminUser(map), { failureMessage.value = it }, { res ->
            if (res.message != null) {
                failureMessage.value = res.message
                snackBar(res.message!!)
            } else {
                // With no message and null data, a fixed text is stored in failureMessage and then
                // read back for the snackbar; staffList is not changed.
                if (res.data == null) {
                    failureMessage.value = "没有查询到人员"
                    snackBar(failureMessage.value!!)
                } else {
                    staffList.value = res.data
                }
            }
        })


    }

    /* *
     * 获取有权限的人员
     * */
    fun getProjectAuthorityUserInfo(
        projectIds: String, filterUserIds: String?, filterMe: String? = null,
    ) {
        val map = hashMapOf<String, Any?>().apply {
            // menuPerms is the same constant for every call; only the project and the optional
            // filters vary.
            put("menuPerms", "feeWorkOrderFix")
            put("projectIds", arrayListOf(projectIds))
            filterUserIds?.let { put("filterUserIds", arrayListOf(it)) }
            filterMe?.let { put("filterMe", it) }
        }

        // Error handling matches getUserList: any message is treated as a failure, and otherwise
        // data is published even if it is null.
        request(
            WorkOrderApiRetrofit.requestService!!.getProjectAuthorityUserInfo(map), { failureMessage.value = it },
            { res ->
                if (res.message != null) {
                    failureMessage.value = res.message
                    snackBar(res.message!!)
                } else {
                    staffList.value = res.data
                }
            }
        )


    }


    var max = 2000


}
