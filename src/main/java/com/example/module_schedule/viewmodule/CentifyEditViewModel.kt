/*
 * Backs an edit screen for one certificate record. It loads projects from the local database and
 * certificate types from the server, builds an organization tree for a chosen project, uploads
 * image files, and sends update or delete requests. Results flow out through LiveData fields and
 * through the callbacks held in fail and orgListListence. Organization loading is a chain:
 * getProjectOrgList stores the callbacks, getCurOrgAndSonOrgList fetches a flat list, and dealList
 * nests it with test. updateCertify expects the record, project, organization, type and person to
 * be selected beforehand.
 */
package com.example.module_schedule.viewmodule

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.example.module_schedule.bean.CentifyType
import com.example.module_schedule.bean.CerityFile
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.net.ScheduleApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CentifyEditViewModel : BaseViewModel() {
    var selectProjectLive = MutableLiveData<Project>()
    var selectOrganiLive = MutableLiveData<OrganizationInfo>()
    var orgListLive = MutableLiveData <ArrayList<OrganizationInfo>>()
    var projectLive = MutableLiveData <List<Project>>()
    var selectPeople = MutableLiveData <String>()
    var selectType = MutableLiveData<CentifyType>()
    var nums =""
    var start_time = ""
    var end_time = ""
    var imagePath =""
    var successLive = MutableLiveData<Boolean>()
    var cerityFileLive = MutableLiveData<CerityFile>()
    var imagesListLive = MutableLiveData<List<FileBean>>()
    /**
     * These two callbacks are shared by getProjectOrgList and the later requests it starts. Each
     * call replaces them, so only the latest caller receives the tree or the error.
     */
    var fail :((String)->Unit) ? = null
    var orgListListence:((ArrayList<OrganizationInfo>)->Unit) ? =null
    init {
        projectLive.value = getProject()
        // The empty callback ignores the result, but the success branch still stores the types in
        // allTypeLive.
        getType(){}
    }

    fun updateCertify(){
        val map = HashMap<String, Any>()
        // Each !! throws a NullPointerException if that selection was never set, and the request
        // is then never sent.
        map["id"]= cerityFileLive.value!!.id
        map["projectId"] = selectProjectLive.value!!.id
        map["orgId"] = selectOrganiLive.value!!.id
        map["typeId"] = selectType.value!!.id
        map["typeName"] = selectType.value!!.name
        map["userId"] = selectPeople.value!!
        map["number"] = nums
        // Validity dates are only sent when both are set
        if (!TextUtils.isEmpty(start_time)&&!TextUtils.isEmpty(end_time)) {
        map["validStartDate"] = start_time
        map["validEndDate"] = end_time
        }
        // imagePath is sent as it stands, including when no upload has filled it.
        map["fileUrl"] = imagePath
        request(ScheduleApiRetrofit.requestService!!.updateCertify(map),{
            failureMessage.value=it
        },{
            successLive.value = true
        })
    }


    fun delete(){
        if (cerityFileLive.value==null){
            snackBar("\u6ca1\u6709\u8bc1\u4ef6\u6570\u636e")
            return
        }
        val map = HashMap<String, Any>()
        map["id"] = cerityFileLive.value!!.id
        request(ScheduleApiRetrofit.requestService!!.removeCertify(map),{
            failureMessage.value=it
        },{
          successLive.value = true
        })
    }

    fun getType(success: (ArrayList<CentifyType>) -> Unit) {
        val map = HashMap<String, Any>()
        map["categoryCode"] = "certificateManage"
        request(ScheduleApiRetrofit.requestService!!.getCentifyType(map),{
            failureMessage.value=it
        },{
            allTypeLive.value = it.data
            success(it.data)
        })
    }
    /**
     * Reads every Project row from the current user's database. detachAll then removes the loaded
     * entities from the DAO's session cache, so the returned objects are no longer tied to it.
     */
    fun getProject(): List<Project>{
        val list = GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.userId
        ).session.projectDao.loadAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
            .session.projectDao.detachAll()
        return list;
    }

    fun getProjectOrgList(projectId: Int,success: (ArrayList<OrganizationInfo>) -> Unit,mfail: (String) -> Unit) {
        orgListListence =  success
        fail = mfail
        val map = HashMap<String, Any>()
        map["projectId"] = projectId
        map["isActive"] = 1
        request(ScheduleApiRetrofit.requestService!!.getProjectOrgList(map),
            {fail?.invoke(it)}, {
                // An empty result calls success directly with an empty list and leaves orgListLive
                // unchanged.
                if (it.data == null || it.data!!.isEmpty()) {
                    snackBar("\u6ca1\u6709\u6570\u636e")
                    success(arrayListOf())
                } else {
                    try {
                        // Only the first entry's orgId is used. The try catches exceptions thrown
                        // while starting the request; request failures go to fail instead.
                        getCurOrgAndSonOrgList(it.data!!.get(0).orgId)
                    }catch (e:Exception){
                        e.message?.let { it1 -> fail?.invoke(it1) }
                    }
                }
            })
    }

    internal fun getCurOrgAndSonOrgList(id:Int) {
        val  map = HashMap<String, Any>()
        map["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getCurOrgAndSonOrgList(map),
            {
                fail?.invoke(it)
            },{
                dealList(it.data)
            })
    }

    private fun dealList(rootList: ArrayList<OrganizationInfo>?) {
        if (rootList.isNullOrEmpty()){
            orgListListence?.invoke(ArrayList())
            return
        }
        val problemBeanList = HashMap<String, OrganizationInfo>()
        val mDataList = ArrayList<OrganizationInfo>()
        val map = HashMap<Long,OrganizationInfo>()
        for (org in rootList!!){
            map[org.id] = org
        }
        // Top-level entries are those whose parent is not part of the list
        for (organizationInfo in rootList) {
            // An entry is top level when its parent id matches no id in the list. For example,
            // with ids 1 (parent 0), 2 (parent 1) and 3 (parent 2), only 1 is top level, and 2 and
            // 3 are nested below it by test.
            if (map[organizationInfo.parentId] == null &&organizationInfo.id != organizationInfo.parentId ) {
                problemBeanList[organizationInfo.id.toString()] = organizationInfo
                mDataList.add(organizationInfo)
            }
        }
        test(mDataList, rootList)
        // The tree is published to orgListLive and also passed to the stored callback.
        orgListLive.value = mDataList
        orgListListence?.invoke(mDataList)
    }


    // Recursively attaches children from rootList to each entry of testList
    fun test(testList: ArrayList<OrganizationInfo>, rootList: ArrayList<OrganizationInfo>) {
        // For each entry, the whole rootList is scanned for rows whose parentId equals its id.
        // Matches are appended to children, creating the list if needed, and the method then
        // recurses into them. Because children are appended rather than replaced, running this
        // twice on the same objects would add each child again.
        for (organizationInfo in testList) {
            for (data in rootList) {
                if (organizationInfo.id == data.parentId) {
                    if (organizationInfo.children == null) {
                        organizationInfo.children = ArrayList<OrganizationInfo>()
                    }
                    organizationInfo.children!!.add(data)
                }
            }
            if (organizationInfo.children != null && organizationInfo.children!!.size > 0) {
                test(organizationInfo.children!!, rootList)
            }
        }
    }

    /**
     * Builds one multipart part per path, all under the form name "file" with type image/jpg. The
     * first missing file stops the method before anything is sent.
     */
    fun uploadImage(images: List<String>) {
        if (images.isEmpty()) {
            snackBar("\u6587\u4ef6\u4e0d\u5b58\u5728")
            return
        }
        val partList = ArrayList<MultipartBody.Part>()
        for (file in images) {
            val f =
                File(file)
            if (!f.exists()) {
                snackBar(file + "\u4e0d\u5b58\u5728")
                return
            }
            val multipartBody = RequestBody.create(
                MediaType.parse("image/jpg"),
                f
            )
            val part = MultipartBody.Part.createFormData("file", f.name, multipartBody)
            partList.add(part)
        }
        request(ScheduleApiRetrofit.requestService!!.uploadMultiType(partList),
            {
                failureMessage.value = it
            }, {
                for (file in images) {
                    val f =
                        File(file)
                    // deleteOnExit only schedules deletion for when the JVM exits; the files
                    // remain for now.
                    f.deleteOnExit()
                }
                imagesListLive.value = it.data
            })
    }
    /**
     * Holds the type list from the most recent successful getType call.
     */
    var allTypeLive = MutableLiveData<ArrayList<CentifyType>>()
}
