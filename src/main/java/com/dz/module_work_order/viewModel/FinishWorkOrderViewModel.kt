/*
 * Builds request payloads for finishing a repair work order and sends them through the base
 * class's request helper, exposing results as LiveData. repairSuccess nests the order, its hours,
 * repair types and one row per goods item into a map. When the server answers "200" and goods were
 * supplied, it chains into useMaterials, whose response then reaches ifResponseSucceed; otherwise
 * the first response goes there directly. useMaterials reads workOrderId, so that field must be
 * set before the chain runs. uploadMultiType posts images plus optional audio and fills
 * netImageList, while getUsePage only sets haseGoods.
 */
package com.dz.module_work_order.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.net.WorkOrderApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FinishWorkOrderViewModel : BaseViewModel() {
    var haseGoods = false

    //返回的携带的工单ID
    var workOrderId = ""

    // 返回的携带的获取该工单的详情所需的 projectId
    var projectId = ""

    var netImageList = MutableLiveData<List<FileBean>>()

    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    //完工状态
    var status = ""

    //返回的携带的 站内保修或客户报修
    var reportRepairType = "1"

    /*
    所需物料列表
     */
    fun findByGoodsInfo() {
        val map = HashMap<String, String>()
        request(
            WorkOrderApiRetrofit.requestService!!.findByGoodsInfo(map),
            { failureMessage.value = it },
            {

            })
    }

    fun repairSuccess(
        id: String,
        goodsList: ArrayList<Goods>,
        repairTypeList: ArrayList<FixType>,
        repairOrderId: String,
        message: String,
        actualHour: String,
        standardHour: String,
        thumbImgUrl: String? = null,
        imgUrl: String? = null) {
        val map = HashMap<String, Any?>()

        map["id"] = id

        map["message"] = message

        // Optional image URLs are put in the map only when given, so absent values leave no key at
        // all.
        if (thumbImgUrl != null) {
            map["thumbImgUrl"] = thumbImgUrl
        }

        if (imgUrl != null) {
            map["imgUrl"] = imgUrl
        }

        val detailMap = HashMap<String, Any?>()

        // detail carries hours, repair types and goods rows. An actualHour of "2" with three goods
        // sends 6, and an empty string sends 0. A non-numeric string makes toInt throw
        // NumberFormatException.
        map["detail"] = detailMap

        //实际工时 需要乘以总物资数量
        detailMap["actualHour"] =
            if (TextUtils.isEmpty(actualHour))
                0
            else
                actualHour.toInt() * goodsList.size
        // The standard hour is not scaled by the goods count, and an empty string sends 0.
        detailMap["standardHour"] = if (TextUtils.isEmpty(standardHour)) 0 else standardHour.toInt()

        //先给他个空直接占位
        detailMap["detailList"] = ArrayList<Any?>()

        //检修类型列表
        detailMap["repairTypeList"] = repairTypeList

        detailMap["repairOrderId"] = repairOrderId

        // Each Goods becomes its own row map appended to the shared detailList; both barcode and
        // goodInfoCode take the value of goodInfoCode.
        goodsList.forEach { bean ->
            with(bean) {
                val goodsMap = HashMap<String, Any?>()

                goodsMap["amount"] = amount

                goodsMap["barcode"] = goodInfoCode

                goodsMap["categoryDetailId"] = categoryDetailId

                goodsMap["currentQuantity"] = currentQuantity

                // goodInfoId is added only when the goods item has a non-null id.
                bean.id?.let { nid -> goodsMap["goodInfoId"] = nid }

                goodsMap["goodInfoName"] = goodInfoName

                goodsMap["goodInfoCode"] = goodInfoCode

                goodsMap["imgUrl"] = bean.imgUrl

                goodsMap["info"] = info

                goodsMap["price"] = price

                goodsMap["quantity"] = quantity

                goodsMap["shelfId"] = shelfId

                goodsMap["unitId"] = unitId

                goodsMap["unitName"] = unitName

                goodsMap["warehouseId"] = warehouseId

                goodsMap["warehouseName"] = warehouseName

                // Every row repeats the order's repairOrderId alongside the one stored in detail.
                goodsMap["repairOrderId"] = repairOrderId

                (detailMap["detailList"] as ArrayList<Any?>).add(goodsMap)
            }
        }

        request(
            WorkOrderApiRetrofit.requestService!!.repairSuccess(map),
            { failureMessage.value = it },
            {
                // useMaterials receives the original Goods objects, not the row maps built above.
                // A non-200 code, or an empty goods list, publishes this response as is.
                if (it.code == "200" && goodsList != null && goodsList.size > 0) {
                    useMaterials(goodsList, "")
                } else {
                    ifResponseSucceed.value = it
                }
            })
    }

    /**
     * Asks for page 1 with 20 items and categorySource "1". haseGoods becomes true only when the
     * reported total is above zero.
     */
    fun getUsePage() {
        val map = HashMap<String, Any?>()
        map["current"] = 1
        map["size"] = 20
        val searchParamsMap = HashMap<String, Any?>()
        map["searchParam"] = searchParamsMap
        searchParamsMap["categorySource"] = "1"
        request(
            WorkOrderApiRetrofit.requestService!!.getUsePage(map),
            { failureMessage.value = it },
            {
                haseGoods = if (it.data != null) {
                    it.data!!.total!! > 0
                } else {
                    false
                }
            })

    }

    /**
     * Posts the goods as an outbound record numbered by workOrderId. Any response that reaches the
     * success callback, whatever its code, is published to ifResponseSucceed.
     */
    fun useMaterials(dataList: ArrayList<Goods>, info: String) {
        val map = HashMap<String, Any?>()
        map.put("detailList", dataList)
        // 出库单号
        map.put("docNo", workOrderId)
        map.put("info", info)
        // 出库类型
        map.put("useType", 2)
        request(
            WorkOrderApiRetrofit.requestService!!.useMaterials(map),
            { failureMessage.value = it }, {
                ifResponseSucceed.value = it
            })
    }

    fun uploadMultiType(
        pathList: ArrayList<String>,
        audioPath: String? = null
    ) {
        val files: MutableList<MultipartBody.Part> = ArrayList<MultipartBody.Part>()
        // Each path becomes a part typed image/jpg under the form field "file", in list order.
        for (path in pathList) {
            if (path != null) {
                val file4 = File(path) //图片地址
                val requestFile4: RequestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), file4)
                val body4 =
                    MultipartBody.Part.createFormData("file", file4.name, requestFile4)
                files.add(body4)
            }
        }
        // The audio file is appended last under the same "file" field, typed audio/mp3.
        if (audioPath != null) {
            val file4 = File(audioPath)
            val requestFile4: RequestBody =
                RequestBody.create(MediaType.parse("audio/mp3"), file4)
            val body4 =
                MultipartBody.Part.createFormData("file", file4.name, requestFile4)
            files.add(body4)
        }
        request(
            WorkOrderApiRetrofit.requestService!!.uploadMultiType(files),
            { failureMessage.value = it },
            {
                // A response without data leaves netImageList at its previous value.
                if (it?.data != null) {
                    netImageList.value = it.data
                }
            })
    }

}
