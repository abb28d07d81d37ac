/*
 * Sends two order actions, check and complete, and a multi-image upload through the request helper
 * inherited from BaseViewModel. Both actions send orderId as "id", so it must be set before either
 * is called. A successful action response is posted to ifResponseSucceed, and failure text from
 * any of the three calls goes to failureMessage. The list returned by an upload is posted to
 * netImageList.
 */
package com.evlevia.module_xiao_xing.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_xiao_xing.net.XiaoXingApiRetrofit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class CheckOrderViewModel : BaseViewModel() {
    var orderId = ""
    var type = 1

    var netImageList: MutableLiveData<List<FileBean>> = MutableLiveData()
    val ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    /**
     * Only non-null URLs are put in the map, so omitted arguments leave those keys out of the body
     * instead of sending null; message is always sent.
     */
    fun check(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = orderId
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        map["message"] = message

        request(XiaoXingApiRetrofit.requestService!!.cleanOrderCheck(map), {
            failureMessage.value = it
        }) {
            ifResponseSucceed.value = it
        }
    }

    /**
     * Builds the same map as check but calls the complete endpoint; both report to
     * ifResponseSucceed, so that LiveData alone does not show which call succeeded.
     */
    fun complete(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = orderId
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        map["message"] = message

        request(XiaoXingApiRetrofit.requestService!!.complete(map), {
            failureMessage.value = it
        }) {
            ifResponseSucceed.value = it
        }
    }

    fun uploadMultiType(pathList: ArrayList<String>) {
        val partList = ArrayList<MultipartBody.Part>()
        for (p in pathList) {
            p?.let {
                val file = File(it)
                // Every path becomes a part named "file" with media type image/jpg, whatever the
                // real file format; the file's own name is the part filename.
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                partList.add(MultipartBody.Part.createFormData("file", file.name, requestFile))
            }
        }

        request(XiaoXingApiRetrofit.requestService!!.uploadMultiType(partList), {
            failureMessage.value = it
        }) {
            // When the response has no data, netImageList keeps its old value and observers get no
            // update.
            it.data?.let { it1 ->
                netImageList.value = it1
            }
        }
    }
}
