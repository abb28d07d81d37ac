/*
 * Holds the state of a work-order detail screen and sends the order's actions to the server
 * through the service from WorkOrderApiRetrofit. Each method builds a parameter map from
 * workOrderId, the loaded workOrder, or an explicit id or order argument. It then passes the call
 * to the inherited request with a failure lambda that writes failureMessage and a success lambda
 * that publishes into one of the LiveData fields. Most state-changing actions share
 * ifResponseSucceed, so its observers see whichever response arrived last. Methods that read
 * workOrder.value send maps without id, projectId or repairTypeId until getWorkOrderDetail or
 * getPayOrderDetails has delivered an order.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.HourAreaBean
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.ProjectTimeSetting
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.bean.WorkOrderProcess
import com.dz.module_work_order.net.WorkOrderApiRetrofit

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class WorkOrderDetailViewModel : BaseViewModel() {
    /**
     * Id used by the actions that key on it; when it is null, those maps are sent without an id
     * entry rather than failing locally.
     */
    var workOrderId: String? = null

    /**
     * Written by both getWorkOrderDetail and getPayOrderDetails, whichever succeeds last; other
     * methods read its id, projectId, repairTypeId or latestFinishTime at the moment they are
     * called.
     */
    var workOrder = MutableLiveData<WorkOrder>()

    /** 维修工单接口的返回值 */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    //  流程图进度节点
    var workOrderProcess = MutableLiveData<List<WorkOrderProcess>>()

    /** 维修人员的列表 */
    var staffList = MutableLiveData<List<Staff>>()

    var staff: Staff? = null

    var orderModuleType: Int = 0

    /**
     * orderCancel publishes here instead of ifResponseSucceed, so a cancel result reaches only
     * observers of this field.
     */
    val ifCancelOrderSucceed = MutableLiveData<BaseResponse<Any>>()

    val buttons = arrayListOf<ProgressButton>()

    /** 可否操作 */
    var ifCanAction = true

    // 图片的网络集合
    var netImageList = MutableLiveData<List<FileBean>>()

    /** 保存总部工单进入的具体状态：拒单、派单、待分配  */
    var info: String? = ""

    /**
     * Read by getUserList: a value of 0 or 1 adds filterMe=1 to the staff query; any other value
     * leaves it out.
     */
    var action: Int = 0

    /** 配置加班的时间间隔 */
    var projectTimeSetting = MutableLiveData<ProjectTimeSetting>()

    /** 加班原因的类型 */
    var projectTimeReasonTypeList = arrayListOf<OrderLevel>()

    /** 已预约时间*/
    var hourAreaBeanList = MutableLiveData<ArrayList<HourAreaBean>>()

    /** 配置日期*/
    var configDate = ""

    /** 优先级  */
    var levelArray = arrayListOf("", "重要", "紧急", "普通", "较低")

    fun listProjectOrderConfig() {
        // Before workOrder is loaded the map goes out empty, with no project id.
        val map = HashMap<String, Any?>().apply {
            workOrder.value?.let {
                put("id", it.projectId)
            }
        }
        // getRequestService() is dereferenced with !!, so a null service throws
        // NullPointerException here and in every method below before any request is made.
        request(
            WorkOrderApiRetrofit.getRequestService()!!.listProjectOrderConfig(map),
            {
                failureMessage.value = it
            },
            {
                it.data?.let {
                    // Only the first configuration is kept; an empty or null list leaves
                    // projectTimeSetting at its previous value.
                    if (it.size > 0) {
                        projectTimeSetting.value = it[0]
                    }
                }
            })
    }

    /** 获取工单详情 */
    fun getWorkOrderDetail() {
        // A success without data leaves workOrder unchanged, so observers keep the previously
        // loaded order.
        val map = HashMap<String, Any>().apply {
            workOrderId?.let { put("id", it) }
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.getDetails(map)
        , {
            failureMessage.value = it
        }, {
            it.data?.let {
                workOrder.value = it
            }
        })
    }

    /** 获取支付工单详情 */
    fun getPayOrderDetails() {
        // Same flow as getWorkOrderDetail against the paid-order endpoint; its result overwrites
        // the same workOrder field.
        val map = HashMap<String, Any>().apply {
            workOrderId?.let { put("id", it) }
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.getPayOrderDetails(map)
        , {
            failureMessage.value = it
        }, {
            it.data?.let {
                workOrder.value = it
            }
        })
    }

    /** 维修工单的到达目的地 */
    fun arriveDestination() {
        // The server response is published unchanged on ifResponseSucceed, including its own data.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.arriveDestination(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 执行取消操作 */
    fun orderCancel(message: String) {
        // The message is always sent, even when empty; only the id depends on workOrderId.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
            put("message", message)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderCancel(map)
        , {
            failureMessage.value = it
        }, {
            ifCancelOrderSucceed.value = it
        })

    }

    /** 维修工单的完成 */
    fun orderFinish() {
        // Publishes the unchanged response on the shared ifResponseSucceed channel.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderFinish(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 点击接单 */
    fun orderReceived() {
        // Like orderFinish, the response is published as is on ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderReceived(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 点击申请加班 */
    fun orderOvertimeApply(latestFinishTime: Int, applyInfo: String, delayReason: String) {
        // The latestFinishTime parameter is a count of hours to add to the order's current latest
        // finish time, not a timestamp itself.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("repairOrderId", it) }

            put("applyInfo", applyInfo)
            put("delayReason", delayReason)

            // If the loaded order has no latestFinishTime, the key is omitted and only
            // repairOrderId, applyInfo and delayReason go out.
            if (null != workOrder.value?.latestFinishTime) {
                // Example: 3 hours gives 3*60*60*1000 = 10,800,000 ms added to the value
                // getTimeTwo returns, then formatted by gety_m_d_h_m_s_String; the product is Int
                // arithmetic, so it stays exact only up to 596 hours.
                put(
                    "latestFinishTime",
                    getTimeTwo(workOrder.value?.latestFinishTime).plus(latestFinishTime * 60 * 60 * 1000).gety_m_d_h_m_s_String()
                )
            }
        }
        // Success goes to WorkOrderDetailOrderOvertimeApplyCallback rather than a LiveData of this
        // class, so ifResponseSucceed is not written by this call.
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderOvertimeApply(map)
        , {
            failureMessage.value = it
        }, WorkOrderDetailOrderOvertimeApplyCallback)
    }

    /** 维修工单-退单 */
    fun orderReturn(
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        // The optional image URLs are added only when given, so a return without pictures carries
        // just id and message.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderReturn(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 投诉提报-全部完成  */
    fun repairSuccess() {
        // Publishes the unchanged response, unlike the actions below that replace data with "001".
        val map = HashMap<String, Any>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.repairSuccess(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 投诉信息点击确认 */
    fun confirm() {
        // Id-only request; the result goes to ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.confirm(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 投诉信息点击等待 */
    fun repairWaitOnSite() {
        // Id-only request; the result goes to ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.repairWaitOnSite(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 点击暂停 */
    fun suspend(message: String) {
        // The message is sent with the id; the result goes to ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
            put("message", message)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.suspend(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 取消暂停 */
    fun cancelSuspend() {
        // Id-only request; the result goes to ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.cancelSuspend(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 获取流程图 */
    fun getRepairOrderRecord() {
        // Keyed by repairOrderId; data is assigned directly, so a null list clears
        // workOrderProcess, and getPayOrderRecordList writes the same field, so the last response
        // wins.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("repairOrderId", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getRepairOrderRecord(map)
        , {
            failureMessage.value = it
        }, {
            workOrderProcess.value = it.data
        })
    }

    /** 获取维修人员的列表 */
    fun getUserList(filterUserIds: String?) {
        // repairTypeId and projectId come from the loaded order and are skipped when it is not
        // loaded yet.
        val map = HashMap<String, Any>().apply {
            workOrder.value?.repairTypeId?.let { put("repairTypeId", it) }
            workOrder.value?.projectId?.let { put("projectId", it) }
            if (action == 0 || action == 1) {
                put("filterMe", "1")
            }
            if (filterUserIds != null) {
                // The single filterUserIds string is wrapped in a one-element list and not split,
                // so a value like "a,b" goes out as one entry.
                put("filterUserIds", arrayListOf(filterUserIds))
            }
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.getUserList(map)
        , {
            failureMessage.value = it
        }, {
            // Data is assigned directly, so a null list clears staffList.
            staffList.value = it.data
        })
    }

    /** 网络获取该工程员的列表*/
    fun getProjectUserList() {
        val map = HashMap<String, Any>().apply {
            // The project id is sent as a one-element list under projectIds.
            workOrder.value?.projectId?.let { put("projectIds", arrayListOf(it)) }
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.getProjectUserList(map)
        , {
            failureMessage.value = it
        }, {
            // A success response carrying a message is treated as an error: the text goes to
            // failureMessage and a snackbar, and staffList keeps its old value.
            if (it.message != null) {
                failureMessage.value = it.message
                snackBar(it.message!!)
            } else {
                staffList.value = it.data
            }
        })
    }

    /** 网络获取该工程的管理员  */
    fun getProjectAdminUser() {
        val map = HashMap<String, Any>().apply {
            workOrder.value?.projectId?.let { put("projectIds", arrayListOf(it)) }
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.getProjectAdminUser(map)
        , {
            failureMessage.value = it
        }, {
            if (it.message != null) {
                failureMessage.value = it.message
                snackBar(it.message!!)
            } else if (it.data == null) {
                failureMessage.value = "没有查询到人员"
                snackBar(failureMessage.value!!)
            } else {
                staffList.value = it.data
            }
        })
    }

    /** 转单 */
    fun orderTransfer(
        handlerId: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>().apply {
            // Uses workOrder.value?.id, not workOrderId, as do coordinatedAction, dispatch,
            // reassignOrder, forward and processed, so these send no id until the order is loaded.
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderTransfer(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 协同处理 */
    fun coordinatedAction(handlerId: String, message: String) {
        // handlerId and message are always sent; the result goes to ifResponseSucceed.
        val map = HashMap<String, String>().apply {
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
        }

        request(
            WorkOrderApiRetrofit.getRequestService()!!.coordinatedAction(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 投诉提报-派单 */
    fun dispatch(
        handlerId: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>().apply {
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.dispatch(map)
        , {
            failureMessage.value = it
        }, {
            // Data is overwritten with the fixed string "001" before publishing, so
            // ifResponseSucceed observers receive that string instead of the server payload.
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 文明施工巡查-重新指派 */
    fun reassignOrder(
        handlerId: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>().apply {
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.reassignOrder(map)
        , {
            failureMessage.value = it
        }, {
            // Same "001" overwrite as dispatch before publishing.
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 现场安全巡查-转发 */
    fun forward(
        handlerId: String,
        message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>().apply {
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.forward(map)
        , {
            failureMessage.value = it
        }, {
            // Same "001" overwrite as dispatch before publishing.
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 通知提报-已处理 */
    fun processed(handlerId: String, message: String) {
        val map = HashMap<String, String>().apply {
            workOrder.value?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.processed(map)
        , {
            failureMessage.value = it
        }, {
            // Same "001" overwrite as dispatch; unlike dispatch it sends no image URLs.
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 批量确定文件推送记录状态 */
    fun updatePushRecordStatus(pushRecordId: String) {
        val map = HashMap<String, Any>().apply {
            // toInt throws NumberFormatException for a non-numeric id before any request is made;
            // the id goes out as a one-element integer list.
            put("ids", arrayListOf(pushRecordId.toInt()))
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.updatePushRecordStatus(map)
        , {
            failureMessage.value = it
        }, {
            // Only errCode 200 shows a snackbar; any other code in the success callback passes
            // silently and no LiveData changes.
            if (it.errCode == 200) {
                snackBar("更新成功")
            }
        })
    }

    /** 加急工单-加急 */
    fun hurryUpOrder() {
        val map = HashMap<String, String>().apply {
            // Keyed by workOrderId; the response is published unchanged.
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.hurryUpOrder(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 公告通知置为已读 */
    fun changeReadStatus() {
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
        }

        // The success handler is empty, so only failures reach the UI, through failureMessage.
        request(
            WorkOrderApiRetrofit.getRequestService()!!.changeReadStatus(map)
        , {
            failureMessage.value = it
        }, {
        })
    }

    /** 预约 */
    fun appointment(appointStartTime: String, appointEndTime: String) {
        // Start and end strings are forwarded unparsed, so their format is set by the caller.
        val map = HashMap<String, String>().apply {
            workOrderId?.let { put("id", it) }
            put("appointStartTime", appointStartTime)
            put("appointEndTime", appointEndTime)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.appointment(map)
        , {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /** 投诉工单 */
    fun repairOrderAuditOrderReceived() {
        val map = HashMap<String, Any>().apply {
            // Keyed by workOrderId; the response data is replaced with "001" before publishing.
            workOrderId?.let { put("id", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.repairOrderAuditOrderReceived(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    fun repairOrderAuditOrderReturn(message: String) {
        // Same as repairOrderAuditOrderReceived plus the message; data is also replaced with
        // "001".
        val map = HashMap<String, Any>().apply {
            workOrderId?.let { put("id", it) }
            put("message", message)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.repairOrderAuditOrderReturn(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 附件的上传 */
    fun uploadMultiType(pathList: ArrayList<String>) {
        // Each path becomes one part named file, labelled image/jpg whatever its extension; an
        // empty list still sends the request, with no parts.
        var list: ArrayList<MultipartBody.Part> = ArrayList()
        pathList.forEach {
            // Null entries are skipped instead of creating a File.
            it?.apply {
                val file = File(this)
                val body = RequestBody.create(MediaType.parse("image/jpg"), file)
                list.add(MultipartBody.Part.createFormData("file", file.name, body))
            }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.uploadMultiType(list)
        , {
            failureMessage.value = it
        }, {
            // Null data leaves netImageList at its previous value.
            it.data?.let {
                netImageList.value = it
            }
        })
    }

    /** 获取加班原因的接口 */
    fun baseDictList() {
        val map = HashMap<String, String>().apply {
            // Requests the dictionary entries whose type code is delayReason.
            put("dictTypeCode", "delayReason")
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.baseDict(map)
        , {
            failureMessage.value = it
        }, {
            // The list is cleared before data is applied, so a null data leaves it empty; being a
            // plain ArrayList, no observer is told it changed.
            projectTimeReasonTypeList.clear()
            it.data?.let {
                projectTimeReasonTypeList.addAll(it)
            }
        })
    }


    /** 抢单 */
    fun orderGrab(id: String) {
        val map = HashMap<String, String>().apply {
            // The id comes from the argument, not from workOrderId; data is replaced with "001" on
            // success.
            put("id", id)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderGrab(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 总部的派单  */
    fun orderDispatch(
        handlerId: String, message: String, order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>().apply {
            // The order is passed in rather than read from workOrder; a null order or id sends the
            // request without id.
            order?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderDispatch(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 总部的拒单重新派单  */
    fun orderAgainDispatch(
        handlerId: String, message: String, order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>().apply {
            // Same map as orderDispatch, sent to the redispatch endpoint; data becomes "001".
            order?.id?.let { put("id", it) }
            put("handlerId", handlerId)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderAgainDispatch(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }


    /** 总部取消订单  */
    fun feeOrderCancel(
        message: String, order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>().apply {
            // Like orderDispatch but without handlerId; a null order sends no id.
            order?.id?.let { put("id", it) }
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.feeOrderCancel(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 总部退单  */
    fun feeOrderReturn(
        id: String, message: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, String>().apply {
            // The id is a required argument here, so it is always present in the map.
            put("id", id)
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.feeOrderReturn(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }


    /** 总部接单  */
    fun feeOrderReceived(id: String) {
        val map = HashMap<String, String>().apply {
            // Id-only request from the argument; data becomes "001" before publishing.
            put("id", id)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.feeOrderReceived(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    /** 总部预约  */
    fun orderAppointTime(
        appointStartTime: String, appointEndTime: String,
        order: WorkOrder?
    ) {
        val map = HashMap<String, Any>().apply {
            // The id comes from the order argument; the appointment strings are forwarded
            // unparsed.
            order?.id?.let { put("id", it) }
            put("appointStartTime", appointStartTime)
            put("appointEndTime", appointEndTime)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderAppointTime(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }


    /** 总部完成验收  */
    fun orderCheckFinish(
        message: String, order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>().apply {
            // Same shape as feeOrderCancel, sent to the acceptance endpoint; data becomes "001".
            order?.id?.let { put("id", it) }
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderCheckFinish(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }


    /** 总部点击完成  */
    fun orderComplete(
        message: String, order: WorkOrder?,
        thumbImgUrl: String? = null,
        imgUrl: String? = null
    ) {
        val map = HashMap<String, Any>().apply {
            // Same shape as orderCheckFinish, sent to the completion endpoint; data becomes "001".
            order?.id?.let { put("id", it) }
            put("message", message)
            thumbImgUrl?.let { put("thumbImgUrl", it) }
            imgUrl?.let { put("imgUrl", it) }
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.orderComplete(map)
        , {
            failureMessage.value = it
        }, {
            it.data = "001"
            ifResponseSucceed.value = it
        })
    }

    //查询已预约的时间
    fun getAvailableConfigTime(configDate: String) {
        // configDate is stored before the request, so it holds the last requested date even when
        // that request fails.
        this.configDate = configDate
        val map = HashMap<String, Any>().apply {
            workOrder.value?.projectId?.let {
                put("projectId", it)
            }
            put("configDate", configDate)
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getAvailableConfigTime(map)
        , {
            failureMessage.value = it
        }, {
            // Data is assigned directly, so a null list clears hourAreaBeanList.
            hourAreaBeanList.value = it.data
        })
    }


    /** 获取付费工单的流程 */
    fun getPayOrderRecordList() {
        val map = HashMap<String, String>().apply {
            // Keyed by payOrderId with orderByDesc set to id; the result shares workOrderProcess
            // with getRepairOrderRecord.
            workOrderId?.let { put("payOrderId", it) }
            put("orderByDesc", "id")
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getPayOrderRecordList(map)
        , {
            failureMessage.value = it
        }, {
            workOrderProcess.value = it.data
        })
    }

}
