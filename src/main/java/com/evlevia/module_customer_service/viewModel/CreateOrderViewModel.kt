/*
 * Builds and submits a customer feedback or complaint order and loads the pick lists its form
 * needs. When registered as a lifecycle observer, onCreate fetches projects and complaint channels
 * on create; complaint grades are fetched only when listComplaintGrade is called. The screen keeps
 * the chosen project, channel, grade and staff in the selected fields, and saveFeedback reads them
 * later. Each fetched list replaces its LiveData value. Uploaded image results arrive in
 * netImageList, and the save result arrives in ifResponseSucceed; any failure goes to
 * failureMessage.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.bean.ComplaintChannel
import com.evlevia.module_customer_service.bean.ComplaintGrade
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CreateOrderViewModel : BaseViewModel() {

    /**
     * Selects the business category sent by saveFeedback, mapped to a different code there.
     */
    var type: Int = 0
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun saveFeedback(
        clientTime: String,
        clientName: String,
        clientPhone: String,
        info: String,
        address: String,
        imgUrl: String? = null,
        thumbImgUrl: String? = null
    ) {
        val params: HashMap<String, Any> = HashMap()
        // The mapping is not the identity: type 1 sends 3 and type 3 sends 2. Type 2 and any
        // unknown value both send 4.
        val belongBusiness: Int =
            when (type) {
                0 -> 1
                1 -> 3
                2 -> 4
                3 -> 2
                else -> 4
            }
        params["belongBusiness"] = belongBusiness

        // Province and city are always sent as empty strings rather than omitted.
        params["provinceId"] = ""  //省id
        params["cityId"] = ""      //市id
        params["clientName"] = clientName
        params["clientPhone"] = clientPhone
        params["clientTime"] = clientTime
        params["address"] = address

        // Each selection is optional. When one is set, its id and name are sent together; when it
        // is null, both keys are absent.
        selectedStaff?.let {
            params["receptionistName"] = it.name		//接待人姓名
            params["receptionistId"] = it.id	//接待人ID
        }
        selectedComplaintGrade?.let {
            params["complaintGradeId"] = it.id	//投诉等级ID
            params["complaintGradeName"] = it.name//投诉反馈等级名称
            // isVerify must be non-null on a selected grade, because the non-null assertion throws
            // otherwise.
            params["requireProposal"] = selectedComplaintGrade?.isVerify!!//是否需要投诉建议书
        }
        selectedComplaintChannel?.let {
            params["complaintChannelId"] = it.id //投诉渠道ID
            params["complaintChannelName"] = it.name //投诉渠道名称
        }
        selectedProject?.let {
            params["projectId"] = it.id //项目id
            params["projectName"] = it.name //项目名称
        }
        params["info"] = info//沟通内容

        imgUrl?.let {
            params["imgUrl"] = it//证据图片
        }
        thumbImgUrl?.let {
            params["thumbImgUrl"] = it
        }
        // The source is always the string "2" for orders made here.
        params["source"] = "2"

        request(CustomerServiceApiRetrofit.requestService!!.saveFeedback(params),{
                failureMessage.value=it
        },{
            ifResponseSucceed.value=it
        })

    }

    /**
     * Lists filled by the loaders below and observed by the form. The matching selected field
     * holds the user's choice from each list.
     */
    var projectList = MutableLiveData<ArrayList<Project>>()
    var selectedProject: Project? = null
    var complaintChannelList = MutableLiveData<ArrayList<ComplaintChannel>>()
    var selectedComplaintChannel: ComplaintChannel? = null
    var complaintGradeList = MutableLiveData<ArrayList<ComplaintGrade>>()
    var selectedComplaintGrade: ComplaintGrade? = null
    var selectedStaff: Staff? = null

    /**
     * Runs only if this ViewModel is added as an observer to a lifecycle; the grade list is left
     * out and must be requested separately.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        loadProjectList()
        listComplaintChannel()
    }

    fun listComplaintGrade() {
        val params = HashMap<String, Any>()
        request(CustomerServiceApiRetrofit.requestService!!.listComplaintGrade(params),{
            failureMessage.value=it
        },{
            it.data?.let {
                complaintGradeList.value=it
            }
        })
    }


    private fun listComplaintChannel() {
        val params = HashMap<String, Any>()
        request(CustomerServiceApiRetrofit.requestService!!.listComplaintChannel(params),{
            failureMessage.value=it
        },{
            it.data?.let { it1 -> complaintChannelList.value=it1 }
        })
    }

    private fun loadProjectList() {
        val params: HashMap<String, Any> = HashMap()
        request(CustomerServiceApiRetrofit.requestService!!.getProjectList(params),{
            failureMessage.value=it
        },{
            // A null data payload keeps the previous project list.
            it.data?.let { it1 -> projectList.value=it1 }
        })
    }

    //上传多张图片
    var netImageList = MutableLiveData<List<FileBean>>()

    /**
     * Same upload as the complaint-suggestion screen: one part per path, all under the form name
     * "file" with media type image/jpg.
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
            // The list replaces any earlier upload result instead of adding to it.
            it.data?.let{ it1 -> netImageList.value=it1}
        })
    }


}
