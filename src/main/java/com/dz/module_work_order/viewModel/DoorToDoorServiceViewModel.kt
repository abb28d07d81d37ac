/*
 * Holds the state of a door-to-door service order screen and sends its requests: it loads one
 * order into workOrder, asks the server to price service and material lists, submits modify or
 * return decisions, and uploads images. Each request goes through the inherited request helper,
 * which writes failures to failureMessage and hands results to LiveData. The modify and return
 * calls read the order id from workOrder, so getPayOrderDetails should have delivered an order
 * first. They also send totalServicePrice plus totalMaterialPrice, which callers must set
 * beforehand.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.ByListCalServiceAndMaterialPriceResponse
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.net.WorkOrderApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DoorToDoorServiceViewModel : BaseViewModel() {
    //上门服务
    var workOrder = MutableLiveData<WorkOrder>()

    //材料费 人工费用合计
    var byListCalServiceAndMaterialPriceResponse = MutableLiveData<ByListCalServiceAndMaterialPriceResponse>()

    var type = 0

    //图片
    var netImageList = MutableLiveData<List<FileBean>>()

    //材料费
    var totalMaterialPrice: Float = 0f

    //服务费
    var totalServicePrice: Float = 0f

    /**
     * 是否自带材料
     */
    var isClientMaterials = 0

    /**
     * 是否物业下单
     */
    var isProperty = 0

    /**
     * 状态修改成功
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun getPayOrderDetails(id: String) {
        val params = HashMap<String, Any?>()
        params["id"] = id
        // The !! throws if requestService is null, before any request is made.
        request(WorkOrderApiRetrofit.requestService!!.getPayOrderDetails(params), { failureMessage.value = it }) {
            workOrder.value = it.data
        }
    }

    fun byListCalServiceAndMaterialPrice(
        //当前服务列表
        payServiceInfoList: ArrayList<Service>,
        //当前材料列表
        payMaterialConfigList: ArrayList<Goods>,
    ) {

        val params = HashMap<String, Any?>()
        // projectId is sent only when an order is loaded and has one; otherwise the key is absent
        // rather than null.
        workOrder.value?.projectId?.let { params["projectId"] = it }
        params["customerOwnedMaterial"] = isClientMaterials
        params["payMaterialConfigList"] = payMaterialConfigList
        params["payServiceInfoList"] = payServiceInfoList

        // params2 is put into params before it is filled; the map is held by reference, so the
        // entries added below still reach the request. With no order loaded, payServiceConfig is
        // sent as an empty map.
        val params2 = HashMap<String, Any?>()
        params["payServiceConfig"] = params2
        workOrder.value?.let { params2["chargeMode"] = it.chargeMode }
        workOrder.value?.let { params2["price"] = it.price }

        request(WorkOrderApiRetrofit.requestService!!.byListCalServiceAndMaterialPrice(params), { failureMessage.value = it }) {
            byListCalServiceAndMaterialPriceResponse.value = it.data
        }
    }

    /**→修改
     * 务单审核修改
     */
    fun orderCheckModify(
        info: String?,
        imgUrl: String? = null,
        thumbImgUrl: String? = null,
        staffList: ArrayList<Staff>,
        //当前材料列表
        payMaterialConfigs: ArrayList<Goods>,
        //当前服务列表
        payServiceInfos: ArrayList<Service>,
    ) {

        val params = HashMap<String, Any?>()
        workOrder.value?.id?.let { params["id"] = it }
        info?.let { params["message"] = it }
        params["isClientMaterials"] = isClientMaterials
        // Float sum of the two totals, e.g. 120.5 service plus 30 material gives a price of 150.5.
        params["price"] = totalServicePrice + totalMaterialPrice
        imgUrl?.let { params["imgUrl"] = it }
        thumbImgUrl?.let { params["thumbImgUrl"] = it }

        params["payMaterialConfigs"] = payMaterialConfigs
        params["payServiceInfos"] = payServiceInfos


        // The list is attached before it is filled, by reference, so every staff entry added below
        // is sent.
        val list = arrayListOf<HashMap<String, Any?>>()
        params["payOrderPersons"] = list
        // Each staff member becomes a userId/userPhone/userName map, and a missing phone is sent
        // as an empty string.
        staffList.forEach {
            val person = HashMap<String, Any?>()
            person["userId"] = it.id
            person["userPhone"] = it.mobilePhone ?: ""
            person["userName"] = it.name
            list.add(person)
        }
        request(WorkOrderApiRetrofit.requestService!!.orderCheckModify(params), { failureMessage.value = it }) {
            ifResponseSucceed.value = it
        }
    }

    /**
     * 更改务单审核修改
     */
    fun changeOrderCheckModify(
        //当前材料列表
        payMaterialConfigs: ArrayList<Goods>,
        //当前服务列表
        payServiceInfos: ArrayList<Service>,
    ) {

        val params = HashMap<String, Any?>()
        workOrder.value?.id?.let { params["id"] = it }
        // Unlike orderCheckModify, the message, images and people come from the loaded order, not
        // from arguments. With no order, none of these keys nor the id is sent.
        workOrder.value?.info?.let {  params["message"] = it }
        params["isClientMaterials"] = isClientMaterials
        params["price"] = totalServicePrice + totalMaterialPrice
        workOrder.value?.imgUrl?.let { params["imgUrl"] = it }
        workOrder.value?.thumbImgUrl?.let { params["thumbImgUrl"] = it }

        params["payMaterialConfigs"] = payMaterialConfigs
        params["payServiceInfos"] = payServiceInfos

        // The order's own payOrderPersons value is forwarded as it is, without being rebuilt into
        // the person maps used by orderCheckModify.
        workOrder.value?.payOrderPersons?.let {
            params["payOrderPersons"] = it
        }

        // Uses the same endpoint as orderCheckModify.
        request(WorkOrderApiRetrofit.requestService!!.orderCheckModify(params), { failureMessage.value = it }) {
            ifResponseSucceed.value = it
        }
    }

    /**→退回
     * 务单审核退回
     */
    fun orderCheckReturn(
        info: String?,
        imgUrl: String? = null,
        thumbImgUrl: String? = null,
        payServiceInfos: ArrayList<Service>,
    ) {

        val params = HashMap<String, Any?>()
        workOrder.value?.id?.let { params["id"] = it }
        info?.let { params["message"] = it }
        params["isClientMaterials"] = isClientMaterials
        params["price"] = totalServicePrice + totalMaterialPrice
        imgUrl?.let { params["imgUrl"] = it }
        thumbImgUrl?.let { params["thumbImgUrl"] = it }

        // A return sends only the service list, with no material list or people.
        params["payServiceInfos"] = payServiceInfos

        request(WorkOrderApiRetrofit.requestService!!.orderCheckReturn(params), { failureMessage.value = it }) {
            ifResponseSucceed.value = it
        }
    }


    fun uploadMultiType(pathList: List<String?>) {

        val parts = arrayListOf<MultipartBody.Part>()

        // Null paths are skipped. Each file goes in a part named "file" and labelled image/jpg,
        // whatever its extension. If every path is null, the request is still made with no parts.
        pathList.forEach {
            if (it != null) {
                val file = File(it)
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                parts.add(body)
            }
        }

        request(WorkOrderApiRetrofit.requestService!!.uploadMultiType(parts), { failureMessage.value = it }) {
            // netImageList changes only when data is non-null, so a null result leaves the
            // previous list in place.
            it.data?.let { it1 -> netImageList.value = it1 }
        }
    }
}
