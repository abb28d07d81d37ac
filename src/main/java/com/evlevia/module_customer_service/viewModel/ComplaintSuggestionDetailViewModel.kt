/*
 * Serves a complaint detail screen by loading one order and sending its actions: handling
 * suggestions, completion, image upload and marking a push as read. Each action builds a map or
 * multipart body and makes one request, and any error text goes to failureMessage. handle and
 * complete both post to ifResponseSucceed, so that value alone does not tell an observer which
 * call succeeded. Loaded details go to complaintOrder, and upload results go to netImageList.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ComplaintSuggestionDetailViewModel : BaseViewModel() {
    var id: String? = null
    var currentOrder: ComplaintOrder? = null
    var finishDetail: String? = null

    var complaintOrder = MutableLiveData<ComplaintOrder>()
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    //上传图片的net file
    var netImageList = MutableLiveData<List<FileBean>>()

    /**
     * level and belong are left out of the body when null rather than sent as null values.
     */
    fun handle(id: String, handlingSuggestions: String, level: Int?, belong: Int?) {
        val map = HashMap<String, Any>()
        belong?.let { map["belong"] = it }
        map["handlingSuggestions"] = handlingSuggestions
        map["id"] = id
        level?.let { map["level"] = it }

        request(
            CustomerServiceApiRetrofit.requestService!!.handle(map),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it })
    }

    /**
     * The thumbnail and result URLs are optional, and only the non-null ones are added to the
     * body.
     */
    fun complete(id: String, result: String, resultThumbImgUrl: String? = null, resultUrl: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["result"] = result
        resultThumbImgUrl?.let {
            map["resultThumbImgUrl"] = it
        }
        resultUrl?.let {
            map["resultUrl"] = it
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.complete(map),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it })

    }

    /**
     * The reply's data is posted as-is, so observers may receive null.
     */
    fun getDetails(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            CustomerServiceApiRetrofit.requestService!!.getDetails(map),
            { failureMessage.value = it },
            { complaintOrder.value = it.data })

    }

    /**
     * Each path becomes one part under the form field "file", using the file's own name and the
     * type image/jpg. All parts go in a single request.
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        val parts: MutableList<MultipartBody.Part> = ArrayList()
        for (path in pathList) {
            path?.let {
                val file = File(path)
                val build: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                parts.add(MultipartBody.Part.createFormData("file", file.name, build))
            }
        }
        request(
            CustomerServiceApiRetrofit.requestService!!.uploadMultiType(parts),
            { failureMessage.value = it },
            {
                // netImageList is replaced only when the reply carries data, so a null reply keeps
                // the previous list.
                it.data?.let { it1 -> netImageList.value = it1 }
            }
        )
    }

    /**
     * 推送已读
     */
    fun updatePushRecordStatus(pushRecordId: String) {
        val map = HashMap<String, Any>()
        // pushRecordId is parsed to Int and sent as a one-element ids list. A non-numeric id
        // throws before any request is made, and success posts nothing.
        map["ids"] = arrayListOf(pushRecordId.toInt())
        request(
            CustomerServiceApiRetrofit.requestService!!.updatePushRecordStatus(map),
            { failureMessage.value = it },
            {})
    }

}
