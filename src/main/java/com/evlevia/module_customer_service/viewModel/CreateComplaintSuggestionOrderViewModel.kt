/*
 * Backs a screen that creates a complaint or suggestion work order. The screen uploads picked
 * images with uploadMultiType and reads the results from netImageList. It may load projectList and
 * set selectedProject, then calls save with the form text and any image URLs. Every call goes
 * through the base request helper: failures land in failureMessage, and success fills
 * netImageList, projectList or ifResponseSucceed.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

//创建投诉建议工单
class CreateComplaintSuggestionOrderViewModel : BaseViewModel() {

    var type: Int=0

    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    var selectedProject: Project? = null

    var projectList = ArrayList<Project>()

    fun save(
        type: Int,
        clientName: String,
        clientPhone: String,
        reason: String,
        imgUrl: String? = null,
        thumbImgUrl: String? = null
    ){
        // Only non-null optional values become keys, so a missing image or project leaves its key
        // out of the body entirely rather than sending null.
        val params: HashMap<String, Any> = HashMap()
        params["type"] = type
        params["clientName"] = clientName
        params["clientPhone"] = clientPhone
        // The project comes from selectedProject, not from an argument, so the screen must set it
        // before calling save.
        selectedProject?.let { params["projectId"] = it.id }
        params["reason"] = reason
        thumbImgUrl?.let { params["thumbImgUrl"] = it}
        imgUrl?.let{
            params["imgUrl"] = imgUrl
        }

        // The whole response object is posted on success, so observers can read its status and
        // message and not just its data.
        request(CustomerServiceApiRetrofit.requestService!!.save(params),{
                failureMessage.value = it
        },{
            ifResponseSucceed.value=it
        })
    }

    fun getProjectList() {
        val params: HashMap<String, Any> = HashMap()
        request(CustomerServiceApiRetrofit.requestService!!.getProjectList(params),{
            failureMessage.value=it
        },{
            // projectList is a plain list, not LiveData, so nothing is notified when it fills;
            // each successful call appends to what is already there.
            it.data?.let { it1 -> projectList.addAll(it1) }
        })
    }

    //上传多张图片
    var netImageList = MutableLiveData<List<FileBean>>()

    /**
     * Sends every path in one multipart request; three paths give three parts, each under the form
     * name "file" with the file's own name.
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        val files: MutableList<MultipartBody.Part> = ArrayList()
        pathList.forEach {
            it?.let {
                val file = File(it)
                val textBody: RequestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), file)
                files.add(MultipartBody.Part.createFormData("file", file.name, textBody))
            }
        }
        request(CustomerServiceApiRetrofit.requestService!!.uploadMultiType(files),{
            failureMessage.value=it
        },{
            // A successful response with null data leaves netImageList unchanged, so observers get
            // no update.
            it.data?.let{ it1 -> netImageList.value=it1}
        })
    }
}
