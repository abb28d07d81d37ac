/*
 * Builds request bodies for the work-order screens, sends them through
 * WorkOrderApiRetrofit.requestService via the inherited request helper, and publishes the results
 * to LiveData fields that the UI observes. The list methods share one paging flow: each sends a
 * map holding current, size and a nested searchParam map, then writes the returned page into
 * workOrderList, getWorkOrderListResponse, current and haveMore. The single-order actions send a
 * small map keyed by the order id and publish the whole response to ifResponseSucceed. Every
 * request's failure callback writes the message into failureMessage. Lookup calls fill staffList,
 * buildingList, projectList, netImageList and the time-setting fields, and the delay-reason
 * dictionary is loaded once when the lifecycle owner reaches ON_CREATE.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.dz.module_work_order.bean.GetWorkOrderListResponse
import com.dz.module_work_order.bean.HourAreaBean
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.ProjectTimeSetting
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.net.WorkOrderApiRetrofit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class WorkOrderListViewModel : BaseViewModel() {

    var orderModuleType: Int = 0

    var type: String? = null
    var fragmentType: Int? = null

    /**
     * Holds the records of the last successful page from whichever list method ran last; each
     * response replaces the list rather than appending to it, so any accumulation across pages has
     * to happen in the observer.
     */
    val workOrderList = MutableLiveData<ArrayList<WorkOrder>>()
    /**
     * Shared result channel for every single-order action, so an observer cannot tell which call
     * succeeded unless the data differs; many actions overwrite data with "001" before posting,
     * while the others post the server's data unchanged.
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     * Read only by getUserList: a value of 0 or 1 adds filterMe to that request, and any other
     * value leaves it out.
     */
    var action: Int = 0
    var currentItem: Int = -1
    var status: List<Int>? = null
    var currentStatus: String = ""

    /**
     * Filled by getUserList, getProjectUserList and getProjectAdminUser alike, so it always shows
     * the result of whichever of the three succeeded last.
     */
    var staffList: MutableLiveData<List<Staff>> = MutableLiveData()

    /**
     * 分页
     */
    var current: Int = 1
    /**
     * Starts true, and within this class it is set again only by orderCancel's success path; no
     * code here ever sets it to false.
     */
    var isRefresh = true
    /**
     * Recomputed on every non-empty page as records.size >= size, so a full page counts as
     * possibly having more data and a short page ends paging.
     */
    var haveMore: Boolean = true
    /**
     * Receives the raw page object, even when it is null, before workOrderList is updated, so its
     * observers fire first.
     */
    var getWorkOrderListResponse: MutableLiveData<GetWorkOrderListResponse> = MutableLiveData()

    /**
     * Set by getListBuild only when the server returns a non-null list.
     */
    val buildingList = MutableLiveData<ArrayList<Location>>()

    /**
     * 筛选
     */
    var submitTimeStart: String? = null
    /**
     * Filter state kept for callers; the paging methods take their filters as parameters and do
     * not read errStatus, info, staff or submitTimeStart themselves.
     */
    var errStatus: List<Int>? = null
    var info: String? = ""
    var staff: Staff? = null

    /**
     * Only ever appended to by loadProjectList and never cleared in this class, so calling that
     * method twice adds the same projects twice.
     */
    var projectList: ArrayList<Project> = ArrayList()
    /**
     * When not empty, its project ids are the ones getListBuild queries; when empty, all locally
     * stored projects are used.
     */
    var selectedProject: ArrayList<Project> = ArrayList()
    var selectedBuildingList: ArrayList<Location> = ArrayList()
    /**
     * Holds the file records returned by uploadMultiType; it is left as it was when the server
     * returns no data.
     */
    var netImageList: MutableLiveData<List<FileBean>> = MutableLiveData()


    /**
     * Only the first entry of the list returned by listProjectOrderConfig is published here.
     */
    var projectTimeSetting: MutableLiveData<ProjectTimeSetting> = MutableLiveData()
    /**
     * Cleared and refilled by baseDictList, so it is empty until that response arrives and after a
     * response with no data.
     */
    var projectTimeReasonTypeList: ArrayList<OrderLevel> = ArrayList()
    /**
     * Set to the server's data as is, which may be null, by getAvailableConfigTime.
     */
    var hourAreaBeanList: MutableLiveData<ArrayList<HourAreaBean>> = MutableLiveData()
    /**
     * Remembers the date of the latest getAvailableConfigTime call, set before the request goes
     * out, so it can get ahead of the hourAreaBeanList that is currently shown.
     */
    var configDate: String = ""

    /**
     * Runs when the observing lifecycle owner is created, and needs this view model to be
     * registered as its lifecycle observer; each such registration loads the delay-reason
     * dictionary again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDictList()
    }

    /**
     * 获取故障工单列表
     */
    fun getRepairOrderList(submitterId: String? = null, handlerId: String? = null) {
        // Unlike the paged methods, this flat map has no current, size or searchParam wrapper.
        val map = HashMap<String, Any>()
        if (submitterId != null) map["submitterId"] = submitterId
        if (handlerId != null) {
            map["handlerId"] = handlerId
            // The fixed status list of 7 and 8 is sent only together with handlerId; a call with
            // just submitterId sends no status filter.
            map["status"] = arrayListOf(7, 8)
        }

        // A response whose data is null leaves workOrderList unchanged, so observers get no update
        // in that case.
        request(
            WorkOrderApiRetrofit.requestService!!.getRepairOrderList(map),
            { failureMessage.value = it },
            { data -> if (data.data != null) workOrderList.value = data.data }
        )
    }

    /**
     * 获取故障工单列表  （无筛选条件）
     */
    fun getRepairOrderListNoFilter(
        submitterId: String? = null,
        handlerId: String? = null,
        status: List<Int>? = null,
        errStatus: List<Int>? = null,
        submitTimeStart: String? = null,
        submitTimeEnd: String? = null,
        projectIdIn: List<String>? = null,
        current: Int, size: Int
    ) {
        // Builds a body shaped like {current: 1, size: 10, searchParam: {...}}, where each null
        // filter argument is left out of searchParam instead of being sent as null.
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        // The nested map is put into the body before it is filled; since the body holds the same
        // map object, the entries added below still reach the request.
        map["searchParam"] = searchParam
        if (submitterId != null) searchParam["submitterId"] = submitterId
        if (handlerId != null) searchParam["handlerId"] = handlerId
        if (status != null) searchParam["status"] = status
        if (errStatus != null) searchParam["errStatus"] = errStatus
        if (submitTimeStart != null) searchParam["submitTimeStart"] = submitTimeStart
        if (submitTimeEnd != null) searchParam["submitTimeEnd"] = submitTimeEnd
        if (projectIdIn != null) searchParam["projectIdIn"] = projectIdIn

        request(WorkOrderApiRetrofit.requestService!!.getRepairOrderListNoFilter(map), { failureMessage.value = it }, {
            getWorkOrderListResponse.value = it.data
            // With no page object, observers get an empty list and the stored page number stays as
            // it was.
            if (it.data == null) {
                workOrderList.value = ArrayList()
                return@request
            }
            // Qualified with this@ because the parameter named current hides the field; the page
            // number comes from the server's echo, not from the argument.
            this@WorkOrderListViewModel.current = it.data?.current!!
            if (it.data?.records != null) {
                workOrderList.value = it.data?.records ?: arrayListOf()
                // Example: if size is 10 and 10 records come back, haveMore becomes true, but 7
                // records make it false; when records is null, haveMore and workOrderList keep
                // their old values.
                haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
            }
        })
    }


    /**
     * 获取全部  (带筛选条件)
     */
    fun getPage(
        current: Int, size: Int,
        status: List<Int>,
        handlerId: String?,
        searchName: String? = null,
        buildIds: Array<String>? = null,
        userTypes: Array<String>? = null,
        infoLike: String? = null,
        projectIdIn: Array<String>? = null,
        level: Int? = null,
        customerOrderTypes: Array<String>? = null
    ) {
        // Same paged body as getRepairOrderListNoFilter, but status is required and always sent,
        // and the array filters are passed as arrays.
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        searchParam["status"] = status
        if (handlerId != null) searchParam["handlerId"] = handlerId
        if (searchName != null) searchParam["searchName"] = searchName
        if (buildIds != null) searchParam["buildIds"] = buildIds
        if (userTypes != null) searchParam["userTypes"] = userTypes
        if (infoLike != null) searchParam["infoLike"] = infoLike
        if (projectIdIn != null) searchParam["projectIdIn"] = projectIdIn
        if (level != null) searchParam["level"] = level
        if (customerOrderTypes != null) searchParam["customerOrderTypes"] = customerOrderTypes

        // The success handling matches getRepairOrderListNoFilter: publish the raw page, use an
        // empty list when data is null, otherwise store current and recompute haveMore.
        request(
            WorkOrderApiRetrofit.requestService!!.getPage(map),
            { failureMessage.value = it },
            {
                getWorkOrderListResponse.value = it.data
                if (it.data == null) {
                    workOrderList.value = ArrayList()
                    return@request
                }
                this@WorkOrderListViewModel.current = it.data?.current!!
                if (it.data?.records != null) {
                    workOrderList.value = it.data?.records ?: arrayListOf()
                    haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
                }
            })
    }

    /**
     * 第三方工单接单池
     */
    fun getPageWorkOrderPool(
        current: Int,
        size: Int,
        status: List<Int>,
        returnVisitFlag: Int?,
        searchName: String? = null,
        buildIds: Array<String>? = null,
        userTypes: Array<String>? = null,
        infoLike: String? = null,
        projectIdIn: Array<String>? = null,
        level: Int? = null,
        customerOrderTypes: Array<String>? = null
    ) {
        // Same body as getPage except that returnVisitFlag takes the place of handlerId; only the
        // endpoint differs from getFirstPartyPage and getTransferExtOrderPage.
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        searchParam["status"] = status
        if (returnVisitFlag != null) searchParam["returnVisitFlag"] = returnVisitFlag
        if (searchName != null) searchParam["searchName"] = searchName
        if (buildIds != null) searchParam["buildIds"] = buildIds
        if (userTypes != null) searchParam["userTypes"] = userTypes
        if (infoLike != null) searchParam["infoLike"] = infoLike
        if (projectIdIn != null) searchParam["projectIdIn"] = projectIdIn
        if (level != null) searchParam["level"] = level
        if (customerOrderTypes != null) searchParam["customerOrderTypes"] = customerOrderTypes

        request(
            WorkOrderApiRetrofit.requestService!!.getPageWorkOrderPool(map),
            { failureMessage.value = it },
            {
                getWorkOrderListResponse.value = it.data
                if (it.data == null) {
                    workOrderList.value = ArrayList()
                    return@request
                }
                this@WorkOrderListViewModel.current = it.data?.current!!
                if (it.data?.records != null) {
                    workOrderList.value = it.data?.records ?: arrayListOf()
                    haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
                }
            })
    }

    /**
     * 第三方发起工单
     */
    fun getFirstPartyPage(
        current: Int,
        size: Int,
        status: List<Int>,
        returnVisitFlag: Int?,
        searchName: String? = null,
        buildIds: Array<String>? = null,
        userTypes: Array<String>? = null,
        infoLike: String? = null,
        projectIdIn: Array<String>? = null,
        level: Int? = null,
        customerOrderTypes: Array<String>? = null
    ) {
        // Builds the same request body as getPageWorkOrderPool and handles the page the same way,
        // but calls the getFirstPartyPage endpoint.
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        searchParam["status"] = status
        if (returnVisitFlag != null) searchParam["returnVisitFlag"] = returnVisitFlag
        if (searchName != null) searchParam["searchName"] = searchName
        if (buildIds != null) searchParam["buildIds"] = buildIds
        if (userTypes != null) searchParam["userTypes"] = userTypes
        if (infoLike != null) searchParam["infoLike"] = infoLike
        if (projectIdIn != null) searchParam["projectIdIn"] = projectIdIn
        if (level != null) searchParam["level"] = level
        if (customerOrderTypes != null) searchParam["customerOrderTypes"] = customerOrderTypes

        request(
            WorkOrderApiRetrofit.requestService!!.getFirstPartyPage(map),
            { failureMessage.value = it },
            {
                getWorkOrderListResponse.value = it.data
                if (it.data == null) {
                    workOrderList.value = ArrayList()
                    return@request
                }
                this@WorkOrderListViewModel.current = it.data?.current!!
                if (it.data?.records != null) {
                    workOrderList.value = it.data?.records ?: arrayListOf()
                    haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
                }
            })
    }


    /**
     *  分包待办列表
     */
    fun getTransferExtOrderPage(
        current: Int,
        size: Int,
        status: List<Int>,
        returnVisitFlag: Int?,
        searchName: String? = null,
        buildIds: Array<String>? = null,
        userTypes: Array<String>? = null,
        infoLike: String? = null,
        projectIdIn: Array<String>? = null,
        level: Int? = null,
        customerOrderTypes: Array<String>? = null
    ) {
        // Again the same body and page handling as getPageWorkOrderPool, sent to
        // getTransferExtOrderPage.
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        searchParam["status"] = status
        if (returnVisitFlag != null) searchParam["returnVisitFlag"] = returnVisitFlag
        if (searchName != null) searchParam["searchName"] = searchName
        if (buildIds != null) searchParam["buildIds"] = buildIds
        if (userTypes != null) searchParam["userTypes"] = userTypes
        if (infoLike != null) searchParam["infoLike"] = infoLike
        if (projectIdIn != null) searchParam["projectIdIn"] = projectIdIn
        if (level != null) searchParam["level"] = level
        if (customerOrderTypes != null) searchParam["customerOrderTypes"] = customerOrderTypes

        request(
            WorkOrderApiRetrofit.requestService!!.getTransferExtOrderPage(map),
            { failureMessage.value = it },
            {
                getWorkOrderListResponse.value = it.data
                if (it.data == null) {
                    workOrderList.value = ArrayList()
                    return@request
                }
                this@WorkOrderListViewModel.current = it.data?.current!!
                if (it.data?.records != null) {
                    workOrderList.value = it.data?.records ?: arrayListOf()
                    haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
                }
            })
    }


    /**
     * 点击到达/到场
     *
     * @param id 工单id
     */
    fun arriveDestination(id: String) {
        // The body holds only the order id; the response goes to ifResponseSucceed with its data
        // untouched.
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.arriveDestination(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     * 点击撤销
     *
     * @param id 工单id
     */
    fun orderCancel(id: String, message: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message

        request(
            WorkOrderApiRetrofit.requestService!!.orderCancel(map),
            { failureMessage.value = it },
            {
                // Overwrites the server's data with the marker "001" before posting; every other
                // action that does this posts the same marker.
                it.data = "001"
                ifResponseSucceed.value = it
                // Raised only after a successful cancel, so a failed cancel leaves the refresh
                // flag as it was.
                isRefresh = true
            }
        )
    }

    /**
     * 点击执行完成
     *
     * @param id 工单id
     */
    fun orderFinish(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.orderFinish(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     * 点击工单接单
     *
     * @param id 工单id
     */
    fun orderReceived(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.orderReceived(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 故障 管理员签章审批接单
     *
     * @param id 工单id
     */
    fun repairOrderAuditOrderReceived(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.repairOrderAuditOrderReceived(map),
            { failureMessage.value = it },
            {
                // Posts the "001" marker, the same way orderReturn and repairOrderAuditOrderReturn
                // do.
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 故障 管理员签章审批退单
     *
     * @param id 工单id
     */
    fun repairOrderAuditOrderReturn(id: String, message: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message

        request(
            WorkOrderApiRetrofit.requestService!!.repairOrderAuditOrderReturn(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 点击工单退单
     *
     * @param id 工单id
     */
    fun orderReturn(
        id: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        // The image URLs are optional and are left out of the body when null, so the server gets
        // only id and message.
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderReturn(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 修复成功
     *
     * @param id 工单id
     */
    fun repairSuccess(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.repairSuccess(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 到场/到达 (都是到达目的地)
     *
     * @param id 工单id
     */
    fun repairWaitOnSite(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.repairWaitOnSite(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 挂起
     *
     * @param id 工单id
     */
    fun suspend(id: String, message: String) {
        // Sends the order id with the reason text; the result goes to ifResponseSucceed unchanged.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message

        request(
            WorkOrderApiRetrofit.requestService!!.suspend(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 取消挂起
     *
     * @param id 工单id
     */
    fun cancelSuspend(
        id: String
    ) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.cancelSuspend(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 点击转单  (action为0或1时过滤自己)
     *
     */
    fun getUserList(repairTypeId: String, projectId: String, filterUserIds: String?) {
        val map = HashMap<String, Any>()
        map["repairTypeId"] = repairTypeId
        map["projectId"] = projectId
        // The filterMe flag depends on the action field, which callers must set before this call;
        // for example, action 2 leaves the current user in the returned list.
        if (action == 0 || action == 1) {
            map["filterMe"] = "1"
        }
        // A single id string is wrapped into a one-element list; when it is null, no exclusion is
        // sent at all.
        if (filterUserIds != null) map["filterUserIds"] = arrayListOf(filterUserIds)

        request(
            WorkOrderApiRetrofit.requestService!!.getUserList(map),
            { failureMessage.value = it },
            {
                // A non-null message in an otherwise successful response is treated as an error:
                // it is shown and stored, and staffList is not updated.
                if (it.message != null) {
                    failureMessage.value = it.message
                    snackBar(it.message!!)
                    return@request
                }
                staffList.value = it.data
            }
        )
    }


    /**
     * 转单（根据当前项目ID查询项目下的人名单）
     *
     */
    fun getProjectUserList(projectIds: String) {
        val map = HashMap<String, Any>()
        // The single project id is sent as a one-element list under projectIds.
        map["projectIds"] = arrayListOf(projectIds)

        request(
            WorkOrderApiRetrofit.requestService!!.getProjectUserList(map),
            { failureMessage.value = it },
            {
                if (it.message != null) {
                    failureMessage.value = it.message
                    snackBar(it.message!!)
                    return@request
                }
                staffList.value = it.data
            }
        )
    }

    /**
     * Fetches the admin staff of one project and publishes them to staffList; a non-null response
     * message or a null data list is reported through failureMessage and a snackbar instead.
     */
    fun getProjectAdminUser(projectIds: String) {
        val map = HashMap<String, Any>()
        map["projectIds"] = arrayListOf(projectIds)

        request(
            WorkOrderApiRetrofit.requestService!!.getProjectAdminUser(map),
            { failureMessage.value = it },
            {
                if (it.message != null) {
                    failureMessage.value = it.message
                    snackBar(it.message!!)
                    return@request
                }
                val dates = it.data
                // A null list produces a fixed no-staff message; an empty but non-null list is
                // still published to staffList.
                if (dates == null) {
                    failureMessage.value = "没有查询到人员"
                    snackBar(failureMessage.value!!)
                } else {
                    staffList.value = dates
                }
            }
        )
    }

    /**
     * 点击转单
     *
     * @param handlerId 被转人ID
     */
    fun orderTransfer(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // A String-valued map, so only text values can be added; when the order or its id is null,
        // the request is sent without an id.
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderTransfer(map),
            { failureMessage.value = it },
            {
                // Like the other hand-off actions, it replaces the data with "001" before posting
                // to ifResponseSucceed.
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 点击派单
     *
     * @param handlerId 被派人ID
     */
    fun dispatch(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.dispatch(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 重新分配
     *
     * @param handlerId 被重新分配人ID
     */
    fun reassignOrder(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.reassignOrder(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 协同操作
     */
    fun coordinatedAction(
        handlerId: String,
        message: String,
        order: WorkOrder?
    ) {
        // Same shape as orderTransfer without the optional image URLs.
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message

        request(
            WorkOrderApiRetrofit.requestService!!.coordinatedAction(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 点击催单
     */
    fun hurryUpOrder(id: String) {
        // The response is posted unchanged, so its data is whatever the server returned.
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.hurryUpOrder(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     * 转单（客户申请转单）
     *
     * @param handlerId 被转人ID
     */
    fun forward(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Same body as orderTransfer, only sent to the forward endpoint.
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.forward(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 客户处理
     *
     * @param handlerId 被转人ID
     */
    fun processed(
        handlerId: String,
        message: String,
        order: WorkOrder?
    ) {
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message

        request(
            WorkOrderApiRetrofit.requestService!!.processed(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 预约
     */
    fun appointment(
        appointStartTime: String,
        appointEndTime: String,
        order: WorkOrder?
    ) {
        // The server's response is posted as is, unlike orderAppointTime, which posts the "001"
        // marker.
        val map = HashMap<String, String>()
        if (order?.id != null) map["id"] = order.id!!
        map["appointStartTime"] = appointStartTime
        map["appointEndTime"] = appointEndTime

        request(
            WorkOrderApiRetrofit.requestService!!.appointment(map),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it }
        )
    }

    /**
     * 超时申请
     */
    fun orderOvertimeApply(
        latestFinishTime: Int,
        applyInfo: String,
        order: WorkOrder?,
        delayReason: String
    ) {
        // The order id goes under repairOrderId rather than id, unlike the other single-order
        // actions.
        val map = HashMap<String, String>()
        if (order?.id != null) map["repairOrderId"] = order.id!!
        map["applyInfo"] = applyInfo
        map["delayReason"] = delayReason
        // When the order has no latestFinishTime, the request is sent without a new deadline.
        if (order?.latestFinishTime != null) {
            // The new deadline is the order's current latestFinishTime, converted by getTimeTwo,
            // plus the given number of hours in milliseconds; for example, latestFinishTime 2 adds
            // 7,200,000 ms before the sum is formatted by gety_m_d_h_m_s_String.
            map["latestFinishTime"] = gety_m_d_h_m_s_String(
                getTimeTwo(order.latestFinishTime) + (60 * 60 * 1000) * latestFinishTime
            )
        }

        // The success callback is empty, so a successful application updates no LiveData; only
        // failures are reported.
        request(
            WorkOrderApiRetrofit.requestService!!.orderOvertimeApply(map),
            { failureMessage.value = it },
            { }
        )
    }

    /**
     * 根据项目查询时效设置
     */
    fun listProjectOrderConfig(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.listProjectOrderConfig(map),
            { failureMessage.value = it },
            {
                // A null or empty list leaves projectTimeSetting at its previous value.
                if (it.data?.isNotEmpty() == true) {
                    projectTimeSetting.value = it.data?.get(0)
                }
            })
    }

    /**
     * 根据项目id获取楼盘
     */
    fun getListBuild() {
        val map = HashMap<String, Any>()
        // One counter is shared by both branches, which is safe because only one branch runs per
        // call.
        var i = 0
        // Explicit selections take priority, so the local project table is read only when nothing
        // is selected.
        val projects: Array<Int?> = if (selectedProject.size > 0) {
            val load = arrayOfNulls<Int>(selectedProject.size)
            for (project in selectedProject) {
                load[i] = project.id
                i++
            }
            load
        } else {
            // Reads every Project row from the local GreenDao database opened for
            // PreferenceManager.userId, so the ids depend on what was cached for that user.
            val load = (GreenDaoManager.getInstance(
                BaseApplication.context, PreferenceManager.userId
            ).session.projectDao.loadAll() as ArrayList<Project>).let { it1 ->
                arrayOfNulls<Int>(it1.size).let {
                    for (project in it1) {
                        it[i] = project.id
                        i++
                    }
                    it
                }
            }
            load
        }

        // The array may hold null entries for projects without an id, and those entries are sent
        // as they are.
        map["projectIds"] = projects
        request(
            WorkOrderApiRetrofit.requestService!!.getListBuild(map),
            { failureMessage.value = it },
            {
                // A null list triggers the fixed no-buildings message, while an empty non-null
                // list is published to buildingList.
                if (it.data != null) buildingList.value = it.data!!
                if (it.data == null) {
                    failureMessage.value = "该项目没有楼栋"
                    snackBar("该项目没有楼栋")
                }
            }
        )
    }

    /**
     * 获取我的项目
     */
    fun loadProjectList() {
        // Sends an empty body; the success callback appends the projects to the existing list.
        request(
            WorkOrderApiRetrofit.requestService!!.getProjectList(HashMap()),
            { failureMessage.value = it },
            { if (it.data != null) projectList.addAll(it.data!!) }
        )
    }

    /**
     * 上传不同图片
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        // Each path becomes one multipart part named "file" with the image/jpg media type and the
        // file's own name, so all images travel in a single request.
        val list: ArrayList<MultipartBody.Part> = ArrayList()

        pathList.forEach {
            if (it != null) {
                val file = File(it)
                val requestFile: RequestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), file)
                list.add(MultipartBody.Part.createFormData("file", file.name, requestFile))
            }
        }

        // The upload uses the same failure route as the JSON calls; nothing is published when data
        // is null.
        request(
            WorkOrderApiRetrofit.requestService!!.uploadMultiType(list),
            { failureMessage.value = it },
            { if (it.data != null) netImageList.value = it.data!! }
        )
    }

    /**
     * 获取项目时效设置原因（大字典）
     */
    private fun baseDictList() {
        val map = HashMap<String, Any>()
        // Asks the shared dictionary endpoint for the delayReason type only.
        map["dictTypeCode"] = "delayReason"

        request(
            WorkOrderApiRetrofit.requestService!!.baseDict(map),
            { failureMessage.value = it },
            {
                // Cleared before adding, so repeated loads replace the list instead of duplicating
                // it.
                projectTimeReasonTypeList.clear()
                if (it.data != null) projectTimeReasonTypeList.addAll(it.data!!)
            }
        )
    }

    /**
     * 收退单工单（费用工单）工单
     */
    fun getFeeOrderPage(
        current: Int, size: Int,
        status: List<Int>,
        handlerId: String? = null,
        level: Int? = null,
        searchName: String? = null
    ) {
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        // This endpoint takes statusIn rather than status, and results are always ordered by id
        // descending.
        searchParam["statusIn"] = status
        searchParam["orderByDesc"] = "id"
        // The one search text is sent under a single key that matches id, client name, client
        // phone or handler name.
        if (searchName != null) searchParam["idOrClientNameOrClientPhoneOrHandlerNameLikes"] =
            searchName
        if (handlerId != null) searchParam["handlerId"] = handlerId
        if (level != null) searchParam["level"] = level

        request(
            WorkOrderApiRetrofit.requestService!!.getFeeOrderPage(map),
            { failureMessage.value = it },
            {
                // Here current is updated only when records are present; a page with data but no
                // records yields an empty list, unlike the other list methods, which leave the
                // list unchanged in that case.
                getWorkOrderListResponse.value = it.data
                if (it.data?.records != null) {
                    this@WorkOrderListViewModel.current = it.data?.current!!
                    workOrderList.value = it.data?.records ?: arrayListOf()
                    haveMore = (it.data?.records?.size ?: 0) >= it.data?.size!!
                } else workOrderList.value = ArrayList()
            }
        )
    }

    /**
     * 工单抢单
     */
    fun orderGrab(id: String) {
        // A grab posts the "001" marker on success, just as orderReceived's fee-order counterpart
        // does.
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.orderGrab(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 收退单工单派单
     */
    fun orderDispatch(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Same hand-off body as dispatch, but built as a map with Any values for the fee-order
        // endpoint.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderDispatch(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 收退单工单再派
     */
    fun orderAgainDispatch(
        handlerId: String,
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Identical body to orderDispatch, sent to the re-dispatch endpoint.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["handlerId"] = handlerId
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderAgainDispatch(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 收退单工单撤单
     */
    fun feeOrderCancel(
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Unlike orderCancel, the id comes from the order object and is omitted when that id is
        // null.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.feeOrderCancel(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 收退单工单退单
     */
    fun feeOrderReturn(
        id: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Takes the id directly as a String, like orderReturn.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.feeOrderReturn(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }

    /**
     * 收退单工单接单
     */
    fun feeOrderReceived(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(
            WorkOrderApiRetrofit.requestService!!.feeOrderReceived(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     * 预约
     */
    fun orderAppointTime(
        appointStartTime: String,
        appointEndTime: String,
        order: WorkOrder?
    ) {
        // The fee-order booking call; unlike appointment, it posts "001" as the data.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["appointStartTime"] = appointStartTime
        map["appointEndTime"] = appointEndTime

        request(
            WorkOrderApiRetrofit.requestService!!.orderAppointTime(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     *  审核完成
     */
    fun orderCheckFinish(
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Review completion sends the id, the message and any image URLs, then posts the "001"
        // marker.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderCheckFinish(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            }
        )
    }


    /**
     * 完成
     */
    fun orderComplete(
        message: String,
        order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // Same body and success handling as orderCheckFinish, sent to the completion endpoint.
        val map = HashMap<String, Any>()
        if (order?.id != null) map["id"] = order.id!!
        map["message"] = message
        if (thumbImgUrl != null) map["thumbImgUrl"] = thumbImgUrl
        if (imgUrl != null) map["imgUrl"] = imgUrl

        request(
            WorkOrderApiRetrofit.requestService!!.orderComplete(map),
            { failureMessage.value = it },
            {
                it.data = "001"
                ifResponseSucceed.value = it
            })
    }

    /**
     * 获取可用的配置时间
     */
    fun getAvailableConfigTime(order: WorkOrder?, configDate: String) {
        // Stored before the request, so configDate reflects the requested day even if the call
        // fails.
        this.configDate = configDate

        val map = HashMap<String, Any>()
        if (order?.projectId != null) map["projectId"] = order.projectId!!
        map["configDate"] = configDate
        // needFilterTime is sent only when configDate matches today's date as formatted by
        // gety_m_d_String, so callers must pass the date in that exact format for the match to
        // succeed.
        if (configDate == gety_m_d_String(System.currentTimeMillis()))  map["needFilterTime"] = "1"


        // A null data result still replaces hourAreaBeanList, which clears the previously shown
        // time slots.
        request(
            WorkOrderApiRetrofit.requestService!!.getAvailableConfigTime(map),
            { failureMessage.value = it },
            { hourAreaBeanList.value = it.data }
        )
    }
}
