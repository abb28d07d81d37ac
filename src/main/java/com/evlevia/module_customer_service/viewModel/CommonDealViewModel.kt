/*
 * Holds the form state for acting on one customer-service event and turns that state into request
 * maps for the complaint, suggestion and consultation endpoints. A screen sets the event id,
 * project id, business type and the selected* fields, then calls one action method. Each action
 * builds a HashMap, passes it with a service call to the inherited request helper, and publishes
 * the result through LiveData. Lookup methods fill complaintGradeList, complaintTypeList and
 * fastReplyList, uploadMultiType fills netImageList, and every action shares ifResponseSucceed,
 * while failures from all of them are written to failureMessage. Several actions read
 * selectedStaff or selectedComplaintGrade with !!, so those must be chosen before the call.
 */
package com.evlevia.module_customer_service.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_customer_service.bean.ComplaintGrade
import com.evlevia.module_customer_service.bean.ComplaintType
import com.evlevia.module_customer_service.bean.FastReplyBean
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *  投诉处理view_model
 */
class CommonDealViewModel : BaseViewModel() {
    //事件id
    var id: String = ""
    //项目id
    var projectId: Int = 0
    //所属业务
    var belongBusiness: Int = 0

    //投诉等级list
    var complaintGradeList: MutableLiveData<ArrayList<ComplaintGrade>> = MutableLiveData()
    //投诉分类list
    var complaintTypeList: MutableLiveData<ArrayList<ComplaintType>> = MutableLiveData()

    //是否为项目经理投诉
    var isProjectManager: ArrayList<String> = arrayListOf("否", "是")

    /**
     * Index into isProjectManager, so 0 stands for 否 and 1 for 是; acceptComplaint sends this index
     * unchanged as againstManager.
     */
    var selectedIsProjectManager: Int = 0

    //投诉处理人

    var selectedStaff: Staff? = null

    //投诉分类名称
    var selectedComplaintTypeName: String? = null
    //投诉分类ids
    var selectedComplaintTypeIds: String? = null
    //投诉等级
    var selectedComplaintGrade: ComplaintGrade? = null
    //上传图片list
    var netImageList : MutableLiveData<List<FileBean>> = MutableLiveData()
    //所属业务列表
    var belongBusinessArray: ArrayList<String> = arrayListOf("投诉","建议","表扬","咨询")
    /**
     * Index into belongBusinessArray, starting at 1, the 建议 entry. transfer turns the label at
     * this index into a code, while upgradeComplaint and withdrawComplaint send the index itself,
     * so choosing 表扬 yields 3 from transfer but 2 from the other two.
     */
    var selectedBelongBusiness = 1
    //是否为有效投诉
    var effectiveness = arrayListOf("沟通性投诉", "有效投诉")
    /**
     * Index into effectiveness, starting at 1, the 有效投诉 entry.
     */
    var selectedEffectiveness = 1
    //事件等级
    var level: String? = null
    //客户满意度
    var customerScore = 0
    //是否真实
    var isTrue = 0
    //快捷回复list
    var fastReplyList = MutableLiveData<ArrayList<FastReplyBean>>()
    //快捷回复内容
    var selectedReplyStr:String = ""
    //事件类型
    var type : Int = 0
    //文件
    var filePath : String? = null

    /**
     * 获取投诉等级
     */
    fun listComplaintGrade() {
        // The grade list is requested with an empty map, so no project or business filter is sent;
        // requestService!! throws if the service has not been created, as in every method here.
        val map = HashMap<String, Any>()
        request(
            CustomerServiceApiRetrofit.requestService!!.listComplaintGrade(map),
            { failureMessage.value = it },
            { responseData ->
                responseData.data?.let {
                    // The list is posted only when data is non-null; a null data leaves the
                    // previous value and observers are not notified, while an empty list is still
                    // posted.
                    complaintGradeList.value = it
                }
            })
    }

    /**
     * 获取常用语 快捷回复list
     */
    fun getComplaintReplyList() {
        val map = HashMap<String, Any>()
        // This query and listComplaintCategory both filter by projectId and belongBusiness, so
        // those fields must be set before either call; isEnable is fixed at 1.
        map["projectId"] = projectId
        map["isEnable"] = 1
        map["belongBusiness"] = belongBusiness
        request(
            CustomerServiceApiRetrofit.requestService!!.getComplaintReplyList(map),
            { failureMessage.value = it },
            { responseData ->
                responseData.data?.let {
                    // The whole quick-reply list is replaced on each successful call;
                    // selectedReplyStr is not touched here.
                    fastReplyList.value = it
                }
            })
    }

    /**
     * 获取投诉类型
     */
    fun listComplaintCategory() {
        val map = HashMap<String, Any>()
        map["projectId"] = projectId
        map["isEnable"] = 1
        map["belongBusiness"] = belongBusiness
        request(
            CustomerServiceApiRetrofit.requestService!!.listComplaintCategory(map),
            { failureMessage.value = it },
            { responseData ->
                responseData.data?.let {
                    // The server returns categories as a flat list; starting from parent id 0,
                    // they are nested into a tree before any observer sees them.
                    val refactorData = reFactorData(0, it)
                    complaintTypeList.value = refactorData
                }
            })
    }

    /**
     * 重组投诉分类数据
     */
    private fun reFactorData(
        id: Int,
        it: ArrayList<ComplaintType>
    ): ArrayList<ComplaintType> {
        //获取条件查询的数据
        val same = ArrayList<ComplaintType>()
        // Each call scans the whole flat list for entries whose parentId equals id, so the total
        // work grows with the square of the list length. Example: A(id 1, parent 0), B(id 2,
        // parent 1) and C(id 3, parent 0) give the roots [A, C], with A.childList = [B] and
        // C.childList empty.
        for (s in it) {
            if (s.parentId == id) {
                same.add(s)
            }
        }
        //给条件查询的数据的孩子赋值
        for (child in same) {
            // Recursion sets childList on the objects from the input list in place. An entry
            // appears in the tree only when its parent chain reaches id 0; an entry whose chain
            // never reaches 0 is dropped.
            child.childList = reFactorData(child.id, it)
        }
        return same
    }

    /**
     * Returns the first entry in parentList whose id equals child's parentId, or null when none
     * matches; only that one level is searched, and no childList is entered.
     */
    private fun getParent(parentList: ArrayList<ComplaintType>, child: ComplaintType): ComplaintType? {
        for (parent in parentList) {
            if (parent.id == child.parentId) {
                return parent
            }
        }
        return null
    }

    /**
     * 上传文件
     */
    fun uploadMultiType(pathList: ArrayList<String>, filePath: String? = null) {
        //创建 RequestBody，用于封装构建RequestBody
        val partPicList = ArrayList<MultipartBody.Part>()
        // Each path becomes a part under the same form field name "file" with the type image/jpg,
        // in list order. An empty pathList with no filePath sends a request with no parts.
        pathList.forEach {
            if (it != null) {
                val file = File(it)
                // OkHttp reads the file when the body is written, so a path that does not exist
                // fails during the request and not while the list is built.
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                partPicList.add(part)
            }
        }

        filePath?.let {
            val file = File(it)
            val requestBody = RequestBody.create(MediaType.parse("*/*"), file)
            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
            partPicList.add(part)
        }

        request(
            CustomerServiceApiRetrofit.requestService!!.uploadMultiType(partPicList),
            { failureMessage.value = it },
            {
                it.data?.let {
                    // The server's file list replaces netImageList instead of being added to it,
                    // so a second upload overwrites the first upload's result.
                    netImageList.value = it
                }
            }
        )
    }

    /**
     * 受理投诉
     */
    fun acceptComplaint() {
        val map = HashMap<String, Any>()
        map["againstManager"] = selectedIsProjectManager
        // TextUtils.isEmpty treats null and "" alike, so when no category is chosen both category
        // keys are omitted instead of being sent empty.
        if (!TextUtils.isEmpty(selectedComplaintTypeName)) {
            map["complaintCategoryName"] = selectedComplaintTypeName!!
        }
        if (!TextUtils.isEmpty(selectedComplaintTypeIds)) {
            map["complaintCategoryIds"] = selectedComplaintTypeIds!!
        }
        // selectedComplaintGrade and selectedStaff must both be set, with non-null fields.
        // Otherwise a !! throws NullPointerException here, before any request is made, and the map
        // is discarded.
        map["complaintGradeId"] = selectedComplaintGrade?.id!!
        map["complaintGradeName"] = selectedComplaintGrade?.name!!

        map["handlerId"] = selectedStaff?.id!!
        map["handlerName"] = selectedStaff?.name!!
        map["handlerPhone"] = selectedStaff?.mobilePhone!!
        // requireProposal copies the isVerify flag of the chosen grade.
        map["requireProposal"] = selectedComplaintGrade?.isVerify!!
        map["id"] = id
        request(CustomerServiceApiRetrofit.requestService!!.acceptComplaint(map),
            { failureMessage.value = it },
            {
                // Every action writes to this one LiveData, so an observer learns that the last
                // submitted action returned, but not which action it was.
                ifResponseSucceed.value = it
        })
    }

    /**
     * Although it is declared below acceptComplaint, it is initialized with the other properties
     * during construction, so it exists before any callback writes to it.
     */
    val ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    //分单
    fun assignComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        // As in acceptComplaint, the handler keys need selectedStaff and its fields to be set. The
        // image keys are left out when null; they are never sent empty.
        map["id"] = id
        map["handlerId"] = selectedStaff?.id!!
        map["handlerName"] = selectedStaff?.name!!
        map["handlerPhone"] = selectedStaff?.mobilePhone!!
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        request(CustomerServiceApiRetrofit.requestService!!.assignComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //审批投诉
    fun checkProposal(message: String, imgUrl: String? = null, thumbImgUrl: String? = null, fileUrl: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        // checkProposal is the only action that can also attach fileUrl, which is added under the
        // same rule as the image keys.
        fileUrl?.let {
            map["fileUrl"] = fileUrl
        }
        request(CustomerServiceApiRetrofit.requestService!!.checkProposal(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //执行方案
    fun executeProposal(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        // Only id, message and the optional image keys are sent, and no selection field is read.
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.executeProposal(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //直接处理
    fun directHandle(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.directHandle(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //结束投诉
    fun finishComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        // The effectiveness index is sent as it stands: the default 1 sends 1, and choosing 沟通性投诉
        // sends 0.
        map["complaintValidity"] = selectedEffectiveness

        request(CustomerServiceApiRetrofit.requestService!!.finishComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //回复投诉建议表扬
    fun replyAdvicePraise(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {
        val map = HashMap<String, Any>()
        // Same category handling as acceptComplaint, but no grade or staff is needed, so this
        // reply cannot throw on an unset selection.
        if (!TextUtils.isEmpty(selectedComplaintTypeName)) {
            map["complaintCategoryName"] = selectedComplaintTypeName!!
        }
        if (!TextUtils.isEmpty(selectedComplaintTypeIds)) {
            map["complaintCategoryIds"] = selectedComplaintTypeIds!!
        }

        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.replyAdvicePraise(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //回访投诉
    fun returnVisitComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        //回访状态由客户满意度偏移3换算
        map["returnVisitStatus"] = customerScore + 3

        // The returnVisitStatus above is customerScore plus 3: a score of 0 sends 3, and a score
        // of 2 sends 5.
        request(CustomerServiceApiRetrofit.requestService!!.returnVisitComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //二次投诉
    fun secondComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.secondComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //特殊关闭投诉
    fun specialCloseComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        // The map has the same shape as executeProposal, with only the endpoint different.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.specialCloseComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //提交方案
    fun submitProposal(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        request(CustomerServiceApiRetrofit.requestService!!.submitProposal(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //转派
    fun transfer(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        // The label at the selected index maps to 1 for 投诉, 2 for 建议 and 3 for 表扬, and any other
        // label, 咨询 included, maps to 4. An index outside 0..3 throws IndexOutOfBoundsException.
        // The 转处理 form starts the index at 0, the entry it shows first.
        map["belongBusiness"] = when (belongBusinessArray[selectedBelongBusiness]) {
            "投诉" -> {
                1
            }
            "建议" -> {
                2
            }
            "表扬" -> {
                3
            }
            else -> {
                4
            }
        }

        // The selectedBelongBusiness index itself is never sent here, only the code from the label
        // lookup above.
        request(CustomerServiceApiRetrofit.requestService!!.transfer(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //升级投诉（修改投诉）
    fun upgradeComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        // The raw index is sent with no label lookup: the default 1 goes out as 1, and 咨询 at index
        // 3 goes out as 3.
        map["belongBusiness"] = selectedBelongBusiness

        request(CustomerServiceApiRetrofit.requestService!!.upgradeComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //验证投诉(甄别)
    fun validateComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        // isTrue is inverted on the way out: 0 sends 1, and any other value, 1 included, sends 0.
        map["isTrue"] = if (isTrue == 0) 1 else 0

        request(CustomerServiceApiRetrofit.requestService!!.validateComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //撤销投诉
    fun withdrawComplaint(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        // Same raw-index rule as upgradeComplaint.
        map["belongBusiness"] = selectedBelongBusiness

        request(CustomerServiceApiRetrofit.requestService!!.withdrawComplaint(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //分派咨询 assignConsultation
    fun assignConsultation(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }

        // As in assignComplaint, a null selectedStaff or a null staff field throws here, before
        // any request is made.
        map["handlerId"] = selectedStaff?.id!!
        map["handlerName"] = selectedStaff?.name!!
        map["handlerPhone"] = selectedStaff?.mobilePhone!!

        request(CustomerServiceApiRetrofit.requestService!!.assignConsultation(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }

    //回复咨询 replyConsultation
    fun replyConsultation(message: String, imgUrl: String? = null, thumbImgUrl: String? = null) {

        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        imgUrl?.let {
            map["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = thumbImgUrl
        }
        //回复人类型
        map["creatorType"] = 1

        // The creatorType above is fixed at 1 for every reply sent through this method.
        request(CustomerServiceApiRetrofit.requestService!!.replyConsultation(map),
            { failureMessage.value = it },
            {
                ifResponseSucceed.value = it
            })
    }
}
