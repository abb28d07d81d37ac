/*
 * Loads a release order so it can be changed, uploads images for the change, and submits the
 * change application. getDetails puts the fetched order into order. applicantion then copies the
 * order's identifying fields into its request, so any field of an order that has not loaded yet is
 * left out. uploadMultiType posts the server's file list to netImageList, which the screen can
 * draw imgUrl and thumbImgUrl from before calling applicantion. Each call reports through
 * LiveData: success values go to order, netImageList or ifResponseSucceed, and error text goes to
 * the inherited failureMessage.
 */
package com.dz.module_release_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.net.ReleaseManagementApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 功能　: 发布单修改相关viewModel
 */
class ChangeOrderViewModel : BaseViewModel() {
    var buildingId: String? = null//楼栋id
    var buildingName: String? = null//楼栋名称
    var buildFloorId: String? = null//楼层id
    var buildFloorName: String? = null//楼层名称
    var buildRegionId: String? = null//片区id
    var buildRegionName: String? = null//片区名称
    var buildSpaceId: String? = null//空间id
    var buildSpaceName: String? = null//空间名称

    /**
     * Holds the last fetched order, and applicantion reads its id, project and location fields
     * from here.
     */
    var order: MutableLiveData<ReleaseOrder> = MutableLiveData()//发布单详情
    var netImageList: MutableLiveData<List<FileBean>> = MutableLiveData()//网络图片集合


    /**
     * 申请修改结果
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     * 修改申请详情
     */
    fun getDetails(id: String) {
        // The detail call sends a body holding only the id key.
        val map = HashMap<String, Any>()
        map["id"] = id
        request(
            ReleaseManagementApiRetrofit.getRequestService()!!
                .getDetails(map),
            {
                // The first lambda handles failure by posting its message text so observers can
                // show it. The second lambda handles the response.
                failureMessage.value = it
            },
            {
                order.value = it.data
            })
    }

    /**
     * 申请修改接口
     */
    fun applicantion(
        applicantName: String,
        applicantPhone: String,
        address: String,
        applicantReleaseDate: String,
        applicantReleaseProperty: String,
        applicantInfo: String,
        imgUrl: String? = null,
        thumbImgUrl: String? = null
    ) {
        // The map allows null values. Optional order fields are added only when they are non-null,
        // while id, projectId and releaseStatus go in whenever an order is loaded. If order is
        // null, only the six form values and any image URLs are sent.
        val map = HashMap<String, Any?>()
        order.value?.let { map["id"] = it.id }
        order.value?.applicantReleaseProperty
        order.value?.buildFloorId?.let { map["buildFloorId"] = it }
        order.value?.buildId?.let { map["buildId"] = it }
        order.value?.buildName?.let { map["buildName"] = it }
        order.value?.buildRegionId?.let { map["buildRegionId"] = it }
        order.value?.buildSpaceId?.let { map["buildSpaceId"] = it }
        order.value?.let { map["projectId"] = it.projectId }
        order.value?.projectName?.let { map["projectName"] = it }
        order.value?.let { map["releaseStatus"] = it.releaseStatus }
        map["applicantName"] = applicantName
        map["applicantPhone"] = applicantPhone
        map["address"] = address
        map["applicantReleaseDate"] = applicantReleaseDate
        map["applicantReleaseProperty"] = applicantReleaseProperty
        map["applicantInfo"] = applicantInfo
        // If the image arguments keep their null defaults, these keys are left out of the request
        // rather than sent empty.
        imgUrl?.let { map["imgUrl"] = imgUrl }
        thumbImgUrl?.let { map["thumbImgUrl"] = thumbImgUrl }

        request(
            ReleaseManagementApiRetrofit.getRequestService()!!
                .applicantion(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * 申请修改图片上传
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        // Each path becomes one part under the form name "file", with the file's own name and the
        // image/jpg media type whatever the extension. An empty list still sends the request, with
        // no parts.
        val parts = ArrayList<MultipartBody.Part>()
        for (pathItem in pathList) {
            pathItem?.let {
                val file = File(pathItem)
                val requestFile = RequestBody.create(
                    MediaType.parse("image/jpg"), file
                )
                val part = MultipartBody.Part.createFormData(
                    "file",
                    file.name,
                    requestFile
                )
                parts.add(part)
            }
        }
        request(
            ReleaseManagementApiRetrofit.getRequestService()!!
                .uploadMultiType(parts),
            {
                failureMessage.value = it
            },
            {
                // If the response data is null, netImageList keeps its old value and its observers
                // are not notified.
                it.data?.let { netImage ->
                    netImageList.value=netImage
                }
            })
    }

}
