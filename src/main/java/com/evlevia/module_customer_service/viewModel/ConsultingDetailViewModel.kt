/*
 * Backs a consultation detail screen that works on one record chosen by id, which every request
 * reads, so id has to be assigned before any call. getCommonDetails loads the order into
 * orderDetail and listConsultationRecord loads the message thread into consultationRecordList.
 * replyConsultation posts a reply and reports to ifResponseSucceed, and uploadMultiType sends
 * images and publishes the returned FileBean list in netImageList. Every failure goes to
 * failureMessage from the inherited request helper.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.bean.ConsultationRecord
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ConsultingDetailViewModel : BaseViewModel() {
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    /**
     * The same value is sent under the key "id" for details and replies, but under "cssFeedbackId"
     * for the record list.
     */
    var id = ""
    var orderDetail = MutableLiveData<CommonOrder>()
    var consultationRecordList = MutableLiveData<ArrayList<ConsultationRecord>>()
    var netImageList = MutableLiveData<List<FileBean>>()

    var fragmentType = 1

    fun getCommonDetails() {
        var params = HashMap<String, Any>()
        params["id"] = id
        request(CustomerServiceApiRetrofit.requestService!!.getCommonDetails(params), {
            failureMessage.value = it
        }, {
            // data is posted as it comes, so observers can receive null.
            orderDetail.value = it.data
        })
    }

    /**
     * contentType is always required, while message, imgUrl and thumbImgUrl are each left out of
     * the map when null, so the caller chooses which content a reply carries.
     */
    fun replyConsultation(message: String? = null, imgUrl: String? = null, thumbImgUrl: String? = null, contentType: Int) {
        var params = HashMap<String, Any>()
        params["id"] = id
        message?.let {
            params["message"] = it
        }
        imgUrl?.let {
            params["imgUrl"] = it
        }
        thumbImgUrl?.let {
            params["thumbImgUrl"] = it
        }
        // Every reply sent from this model carries creatorType 1.
        params["creatorType"] = 1
        params["contentType"] = contentType

        request(CustomerServiceApiRetrofit.requestService!!.replyConsultation(params), {
            failureMessage.value = it
        }, {
            // Only success is reported here, and the record list is not reloaded, so
            // listConsultationRecord has to be called again to show the new reply.
            ifResponseSucceed.value = it
        })
    }

    fun listConsultationRecord() {
        var params = HashMap<String, Any>()
        params["cssFeedbackId"] = id
        request(CustomerServiceApiRetrofit.requestService!!.listConsultationRecord(params), {
            failureMessage.value = it
        }, {
            consultationRecordList.value = it.data
        })
    }

    /**
     * 上传图片（多图）
     * @param pathList 图片路径
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        val files: MutableList<MultipartBody.Part> = ArrayList()
        for (path in pathList) {
            if (path != null) {
                val file = File(path)
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                // Each part is named "file", uses the file's own name and is typed image/jpg
                // whatever the real format is.
                val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
                files.add(filePart)
            }
        }

        request(CustomerServiceApiRetrofit.requestService!!.uploadMultiType(files), {
            failureMessage.value = it
        }, {
            // A null data leaves netImageList unchanged, so no update reaches observers.
            it.data?.let {
                netImageList.value = it
            }
        })
    }
}
