/*
 * Backs a claim screen for a found item: uploadMultiType sends image files as multipart parts and
 * publishes the returned file list in netImageList, and receiveProperty posts the claimant's
 * details, publishing the response in ifResponseSucceed. Both report errors through
 * failureMessage. order must be set before receiveProperty for its id to be sent.
 */
package com.dz.module_lost_and_found.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.net.LostAndFoundApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ClaimViewModel : BaseViewModel() {

    //上传凭证收到的网络图片
    var netImageList:MutableLiveData<List<FileBean>> = MutableLiveData()

    //需要认领的物品信息
    var order: LostAndFoundOrder ?= null

    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     * 认领物品
     */
    fun receiveProperty(receiverName: String, receiverPhone: String? = null, receiveInfo: String, imgUrl: String? =null, thumbImgUrl: String? =null) {
        val map = hashMapOf<String, Any?>()
        map["receiverName"] = receiverName
        map["receiveInfo"] = receiveInfo
        // The claim time is stamped from the device clock at call time, not supplied by the
        // caller.
        map["receiveTime"] = gety_m_d_h_m_s_String(System.currentTimeMillis())
        // Optional fields are put only when non-null, so absent values leave their keys out of the
        // map.
        receiverPhone?.let { map["receiverPhone"] = receiverPhone }
        imgUrl?.let { map["imgUrl"] = imgUrl }
        thumbImgUrl?.let { map["thumbImgUrl"] = thumbImgUrl }
        //需要认领的物品
        order?.let { map["id"] = it.id }
        request(LostAndFoundApiRetrofit.requestService!!
                .receiveProperty(map), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /**
     * 上传凭证图片
     */
    fun uploadMultiType(pathList: List<String?>) {
        val partList = arrayListOf<MultipartBody.Part>()
        for (path in pathList) {
            // Null paths are skipped, so partList can be shorter than pathList; every part uses
            // the form name "file".
            path?.let {
                val file = File(path)
                val rqFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                partList.add(MultipartBody.Part.createFormData("file", file.name, rqFile))
            }
        }
        request(LostAndFoundApiRetrofit.requestService!!
                .uploadMultiType(partList), {
            failureMessage.value = it
        }, {
            // Null data leaves netImageList unchanged, so observers get no update.
            it.data?.let {
                netImageList.value = it
            }
        })
    }

}
