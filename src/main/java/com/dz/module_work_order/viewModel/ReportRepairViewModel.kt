/*
 * Gathers the details of a repair work order and sends them to the work-order service to create,
 * edit or confirm the order, while loading the lookup lists the form needs: order levels,
 * buildings near a coordinate, repair types, repair staff and uploaded file links. The selected
 * location, room, repair type, staff and the existing workOrder are shared state that every
 * request builder reads, so they must be set before the matching call. Each call goes through the
 * base request helper, and results are published to LiveData fields. Failures go to
 * failureMessage. Past orders are read from the local GreenDao database and filtered in memory by
 * client name or phone.
 */
package com.dz.module_work_order.viewModel

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.WorkOrderDao
import com.dz.module_database.work_order.WorkOrder
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.net.WorkOrderApiRetrofit

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ReportRepairViewModel : BaseViewModel() {
    /**
     * Filled by getHistoryWorkOrder or the setter and read only by searchFromHistory; while null,
     * every search returns an empty list.
     */
    private var historyOrderList: List<WorkOrder>? = null

    val fixTypeList = MutableLiveData<ArrayList<FixType>>()

    /**
     * The selection fields below are read by every request builder; a null selection drops its
     * keys from the map instead of failing.
     */
    var selectedFixType: FixType? = null

    var selectedStaff: Staff? = null
    var initFixType = MutableLiveData<FixType>()
    var ordersReturn = MutableLiveData<BaseResponse<Any>>()
    var selectedLocation: Location? = null
    var selectedRoom: Room? = null

    var locationList = MutableLiveData<ArrayList<Location>>()
    var netImageList = MutableLiveData<List<FileBean>>()
    var repairUserList = MutableLiveData<List<Staff>>()
    /**
     * Set to true only when editOrder or confirm gets code "200"; nothing in this class resets it
     * to false.
     */
    var ifEditSucceed = MutableLiveData<Boolean>()

    /**
     * Sent as orderTypeId when creating an order and as type in both repair-type lookups, so
     * changing it changes which repair types are offered.
     */
    var reportRepairType = 1
    /**
     * An existing order being edited or confirmed; its id, level and projectId feed editOrder,
     * confirm and the type and staff lookups.
     */
    var workOrder : com.dz.module_work_order.bean.WorkOrder? = null
    var voicePath : String? = null
    var orderLevelList = MutableLiveData<ArrayList<OrderLevel>>()

    fun getHistoryOrderList(): List<WorkOrder>? {
        return historyOrderList
    }

    fun setHistoryOrderList(historyOrderList: List<WorkOrder>?) {
        this.historyOrderList = historyOrderList
    }

    /**
     * Recorded as text by getBuildInfoListByLatLon; nothing else in this class reads them.
     */
    var latitude : String ?= null
    var longitude : String ?= null
    /**
     * When this view model is registered as a lifecycle observer, ON_CREATE loads the order-level
     * dictionary once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDict()
    }

    /**
     * Builds the create-order form from the arguments and the current selections. Optional
     * arguments left null are omitted, while clientId, repairTypeSubId and sourceType are always
     * sent empty and source is fixed to "2". Every successful response is published to
     * ordersReturn whatever its code, so the observer must check the code.
     */
    fun orders(
        title: String,
        clientName: String,
        clientPhone: String,
        buildName: String,
        level: String,
        info: String,
        address: String,
        position: String? = null,
        thumbImgUrl : String? = null,
        imgUrl : String? = null,
        audioUrl : String? = null,
        appointStartTime: String? = null,
        appointEndTime: String? = null
    ) {

        val map = HashMap<String, String>()
        map["address"] = address
        // A null position is sent as an empty string rather than left out, unlike the other
        // optional arguments.
        map["position"] = position ?: ""
        selectedRoom?.buildFloorId?.let { map["buildFloorId"] = it }
        selectedLocation?.id?.let { map["buildId"] = it }
        selectedRoom?.buildRegionId?.let { map["buildRegionId"] = it }
        selectedRoom?.buildSpaceId?.let { map["buildSpaceId"] = it }
        selectedStaff?.let { map["handlerId"] = it.id }
        appointStartTime?.let { map["appointStartTime"] = it }
        appointEndTime?.let { map["appointEndTime"] = it }
        map["clientId"] = ""
        map["clientName"] = clientName
        map["clientPhone"] = clientPhone
        map["repairTypeId"] = selectedFixType?.id.toString()
        map["repairTypeSubId"] = ""
        map["source"] = "2"
        map["sourceType"] = ""
        map["title"] = title
        map["level"] = level
        map["info"] = info
        map["buildName"] = buildName
        thumbImgUrl?.let { map["thumbImgUrl"] = it }
        imgUrl?.let { map["imgUrl"] = it }
        audioUrl?.let { map["audioUrl"] = it }
        map["orderTypeId"] = reportRepairType.toString()
        request(
            WorkOrderApiRetrofit.requestService!!.orders(map),
            { result -> failureMessage.setValue(result) },
            { ordersReturn.value = it })

    }
    /**
     * Sends the same location, client, level and repair-type fields as confirm, plus the existing
     * order's id; only the endpoint differs. Title, info and media links are not sent here.
     */
    fun editOrder(
        buildName: String,
        position: String,
        address: String?,
        clientName: String,
        clientPhone: String,
        level: String,
        appointStartTime: String? = null,
        appointEndTime: String? = null
    ){
        val map = HashMap<String, String>()
        map["buildName"] = buildName
        map["address"] = address ?: ""
        map["position"] = position
        selectedRoom?.buildFloorId?.let { map["buildFloorId"] = it }
        selectedLocation?.id?.let { map["buildId"] = it }
        selectedRoom?.buildRegionId?.let { map["buildRegionId"] = it }
        selectedRoom?.buildSpaceId?.let { map["buildSpaceId"] = it }
        selectedStaff?.let { map["handlerId"] = it.id }
        map["clientId"] = ""
        map["clientName"] = clientName
        map["clientPhone"] = clientPhone
        workOrder?.let {
            // With no workOrder or a null id, no id key is sent, so the request does not name
            // which order to change.
            it.id?.let { map["id"] = it  }
        }
        // An order whose stored level is 1 keeps level "1" whatever is passed in; for example a
        // stored level 1 with argument "3" still sends "1", while stored level 2 with "3" sends
        // "3".
        map["level"] = if (workOrder?.level == 1) "1" else level

        map["repairTypeId"] = selectedFixType?.id.toString()
        map["repairTypeSubId"] = ""
        appointStartTime?.let { map["appointStartTime"] = it }
        appointEndTime?.let { map["appointEndTime"] = it }

        request(
            WorkOrderApiRetrofit.requestService!!.editOrder(map),
            { result -> failureMessage.setValue(result) },
            {
                // Only code "200" counts as success; any other code leaves ifEditSucceed unchanged
                // and posts no failure message.
                if (it.code == "200"){
                    ifEditSucceed.value = true
                } })

    }
    /**
     * Same map as editOrder, including the rule that a stored level of 1 forces "1", but posted to
     * the confirm endpoint and reported through the same ifEditSucceed flag.
     */
    fun confirm(
        buildName: String,
        position: String,
        address: String?,
        clientName: String,
        clientPhone: String,
        level: String,
        appointStartTime: String? = null,
        appointEndTime: String? = null
    ){
        val map = HashMap<String, String>()
        map["buildName"] = buildName
        map["address"] = address ?: ""
        map["position"] = position
        selectedRoom?.buildFloorId?.let { map["buildFloorId"] = it }
        selectedLocation?.id?.let { map["buildId"] = it }
        selectedRoom?.buildRegionId?.let { map["buildRegionId"] = it }
        selectedRoom?.buildSpaceId?.let { map["buildSpaceId"] = it }
        selectedStaff?.let { map["handlerId"] = it.id }
        map["clientId"] = ""
        map["clientName"] = clientName
        map["clientPhone"] = clientPhone
        workOrder?.let {
            it.id?.let { map["id"] = it  }
        }
        if (workOrder?.level == 1){
            map["level"] = "1"
        }else{
            map["level"] = level
        }
        map["repairTypeId"] = selectedFixType?.id.toString()
        map["repairTypeSubId"] = ""
        appointStartTime?.let { map["appointStartTime"] = it }
        appointEndTime?.let { map["appointEndTime"] = it }

        request(
            WorkOrderApiRetrofit.requestService!!.confirm(map),
            { result -> failureMessage.setValue(result) },
            {
                if (it.code == "200"){
                    ifEditSucceed.value = true
                } })
    }


    /**
     * Loads repair types filtered by the selected building, floor, region and space and the
     * order's project, with parentId fixed to "0" and type taken from reportRepairType. The whole
     * list replaces fixTypeList.
     */
    fun getFixType(){
        val map = HashMap<String, Any>()
        selectedRoom?.let {
            it.buildFloorId?.let { map["buildFloorId"] = it }
        }

        selectedLocation?.let {
            it.id?.let { map["buildId"] = it}
        }

        selectedRoom?.let {
            it.buildRegionId?.let { map["buildRegionId"] = it}
        }

        selectedRoom?.let {
            it.buildSpaceId?.let { map["buildSpaceId"] = it}
        }
        workOrder?.let {
            it.projectId?.let { map["projectId"] = it }
        }

        map["parentId"] = "0"
        map["type"] = reportRepairType.toString()

        request(
            WorkOrderApiRetrofit.requestService!!.getRepairTypeList(map),
            { result -> failureMessage.setValue(result) },
            {
                // A null data field is treated as a failure: a fallback text fills a missing
                // message, which is shown in a snackbar and posted to failureMessage, and
                // fixTypeList keeps its old value.
                if (it.data == null) {
                    if (it.message == null) {
                        it.message = "数据为空"
                    }
                    snackBar(it.message!!)
                    failureMessage.setValue(it.message)
                    return@request
                }

                it.data?.let {
                    fixTypeList.value = it
                }
            }
        )
    }
    /**
     * Sends the same query as getFixType, but publishes only the first repair type to initFixType,
     * to give a default choice.
     */
    fun getFixTypeTow(){
        val map = HashMap<String, Any>()
        selectedRoom?.let {
            it.buildFloorId?.let { map["buildFloorId"] = it }
        }

        selectedLocation?.let {
            it.id?.let { map["buildId"] = it}
        }

        selectedRoom?.let {
            it.buildRegionId?.let { map["buildRegionId"] = it}
        }

        selectedRoom?.let {
            it.buildSpaceId?.let { map["buildSpaceId"] = it}
        }
        workOrder?.let {
            it.projectId?.let { map["projectId"] = it }
        }

        map["parentId"] = "0"
        map["type"] = reportRepairType.toString()

        request(
            WorkOrderApiRetrofit.requestService!!.getRepairTypeList(map),
            { result -> failureMessage.setValue(result) },
            {
                if (it.data == null) {
                    if (it.message == null) {
                        it.message = "数据为空"
                    }
                    snackBar(it.message!!)
                    failureMessage.setValue(it.message)
                    return@request
                }

                it.data?.let {
                    // An empty list publishes nothing, so initFixType keeps any earlier value.
                    if (it.size > 0){
                        initFixType.value = it[0]
                    }
                }
            }
        )
    }


    /**
     * Loads the staff who can handle the selected repair type at the selected place; the result
     * replaces repairUserList.
     */
    fun loadRepairUserList(){
        val map = HashMap<String, Any>()
        selectedRoom?.let {
            it.buildFloorId?.let { map["buildFloorId"] = it }
        }

        selectedLocation?.let {
            it.id?.let { map["buildId"] = it}
        }

        selectedRoom?.let {
            it.buildRegionId?.let { map["buildRegionId"] = it}
        }

        selectedRoom?.let {
            it.buildSpaceId?.let { map["buildSpaceId"] = it}
        }
        selectedFixType?.let {
            // The repair-type id passes through toInt() before being sent as text, so the filter
            // carries a whole-number value.
            it.id?.let { map["repairTypeId"] = it.toInt().toString() }
        }
        workOrder?.let {
            it.projectId?.let { map["projectId"] = it }
        }

        request(
            WorkOrderApiRetrofit.requestService!!.getRepairUserList(map),
            { result -> failureMessage.setValue(result) },
            {
                // Unlike the repair-type lookups, there is no fallback text here: when both data
                // and message are null, the call ends with no snackbar and no failure message.
                if (it.data == null) {
                    if (it.message != null) {
                        snackBar(it.message!!)
                        failureMessage.setValue(it.message)
                    }
                    return@request
                }
                repairUserList.value = it.data
            }
        )
    }

    fun baseDict() {
        val map = HashMap<String, String>()
        // The order-level dictionary is requested by its type code, and the returned data, null
        // included, is posted to orderLevelList.
        map["dictTypeCode"] = "orderLevel"

        request(
            WorkOrderApiRetrofit.requestService!!.baseDict(map),
            { result -> failureMessage.setValue(result) },
            { orderLevelList.value = it.data }
        )
    }


    /**
     * Finds buildings near the given coordinate. It keeps the coordinate as text in latitude and
     * longitude before the request is sent, so they are set even if the request fails.
     */
    fun getBuildInfoListByLatLon(
        lat: Double,
        lon: Double,
    ) {
        val map = HashMap<String, String>()
        map["lat"] = lat.toString()
        map["lon"] = lon.toString()
        latitude = lat.toString()
        longitude = lon.toString()
        request(
            WorkOrderApiRetrofit.requestService!!.getBuildInfoListByLatLon(map),
            { result -> failureMessage.setValue(result) },
            {
                // A null data field leaves the previous locationList in place instead of clearing
                // it.
                if (it.data != null) locationList.value = it.data!!
            }
        )

    }

    fun uploadImage(
        path: String,
    ) {
        val file = File(path)
        // The file is sent with the image/jpg type whatever its real format, under the multipart
        // form field "file".
        val fbody: RequestBody =
            RequestBody.create(MediaType.parse("image/jpg"), file)
        val part: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name,fbody)

        request(
            WorkOrderApiRetrofit.requestService!!.upload("image",part),
            { result -> failureMessage.setValue(result) },
            {  }
        )

    }

    /**
     * Sends all images and an optional audio file in one multipart request; each part shares the
     * field name "file", and the returned file list replaces netImageList.
     */
    fun uploadMultiType(
        pathList: ArrayList<String>,
        audioPath : String ?= null
    ) {
        val parts = mutableListOf<MultipartBody.Part>()
        pathList.forEach {
            // Java callers may pass null entries; skip them
            if (it != null) {
                val file = File(it)
                val fbody: RequestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), file)
                val part: MultipartBody.Part =
                    MultipartBody.Part.createFormData("file", file.name, fbody)
                parts.add(part)
            }
        }

        // The audio part is added after all images and is typed audio/mp3.
        audioPath?.let {
            val file = File(it)
            val fbody: RequestBody =
                RequestBody.create(MediaType.parse("audio/mp3"), file)
            parts.add(MultipartBody.Part.createFormData("file", file.name, fbody))
        }

        request(
            WorkOrderApiRetrofit.requestService!!.uploadMultiType(parts),
            { result -> failureMessage.setValue(result) },
            { it.data?.let { netImageList.value = it } }
        )

    }

    /**
     * Reads the current user's saved orders from the local GreenDao database, using
     * PreferenceManager.userId both to open the database and to filter the WorkOrder rows. The
     * query runs on the calling thread, and its result replaces historyOrderList.
     */
    fun getHistoryWorkOrder(context: Context) {
        historyOrderList = GreenDaoManager.getInstance(
            context,
            PreferenceManager.userId
        )
            .session.workOrderDao.queryBuilder().where(
                WorkOrderDao.Properties.UserId.eq(
                    PreferenceManager.userId
                )
            ).build().list()
    }

    /**
     * Filters the loaded history with case-sensitive substring matches. Name matches are added
     * first, then phone matches. An empty filter text matches every order, because contains("") is
     * true, and with both filters null the result is empty.
     */
    fun searchFromHistory(name: String? = null, phone: String? = null): List<WorkOrder> {
        val filterList = ArrayList<WorkOrder>()
        if (historyOrderList == null) return filterList
        name?.let {
            historyOrderList!!.forEach {
                val clientName = it.clientName
                if (clientName.contains(name)) filterList.add(it)
            }
        }
        phone?.let {
            historyOrderList!!.forEach {
                val clientPhone = it.clientPhone
                if (clientPhone.contains(phone)) filterList.add(it)
            }
        }
        return filterList
    }

}
