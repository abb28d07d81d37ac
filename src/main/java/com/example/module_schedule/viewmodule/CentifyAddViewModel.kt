/*
 * Collects the fields of a certificate record (project, organization, type, person, number,
 * validity dates, file) and submits them through ScheduleApiRetrofit, with LiveData fields holding
 * each pick for the screen. Projects come from the local greenDAO database for the current user,
 * while certificate types, organizations and uploads come from the network through
 * BaseViewModel.request, whose failures go to failureMessage or to a stored callback. The
 * organization flow is a chain: getProjectOrgList stores the success and failure callbacks in
 * fields, then getCurOrgAndSonOrgList fetches a flat list, and dealList and test turn it into a
 * tree.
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
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.net.ScheduleApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CentifyAddViewModel : BaseViewModel() {

    var selectProjectLive = MutableLiveData<Project>()
    var selectOrganiLive = MutableLiveData<OrganizationInfo>()
    var orgListLive = MutableLiveData<ArrayList<OrganizationInfo>>()
    var projectLive = MutableLiveData<List<Project>>()
    var selectPeople = MutableLiveData<WorkerSelect>()
    var selectType = MutableLiveData<CentifyType>()

    var nums = ""
    var start_time = ""
    var end_time = ""
    var imagePath = ""

    var successLive = MutableLiveData<Boolean>()

    var allTypeLive : MutableLiveData<ArrayList<CentifyType>>
    var imagesListLive : MutableLiveData<List<FileBean>>

    init {
        projectLive.value = getProject()
        getType { }
        allTypeLive = MutableLiveData()
        imagesListLive = MutableLiveData()
    }

    /**
     * Precondition: project, organization, type and person must all be selected first, because
     * each !! throws if its value is missing. The validity dates are sent only when both are set,
     * so a lone start or end date is dropped.
     */
    fun saveCentify(){
        val hashMap = HashMap<String, Any>()
        hashMap["projectId"] = selectProjectLive.value?.id!!
        hashMap["orgId"] = selectOrganiLive.value?.id!!
        hashMap["typeId"] = selectType.value?.id!!
        hashMap["typeName"] = selectType.value?.name!!
        hashMap["userId"] = selectPeople.value?.userId!!
        hashMap["number"] = nums
        if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)){
            hashMap["validStartDate"] = start_time
            hashMap["validEndDate"] = end_time
        }
        hashMap["fileUrl"] = imagePath
        request(ScheduleApiRetrofit.requestService!!.saveCertify(hashMap),{
            failureMessage.value = it
        },{
            successLive.value = true
        })
    }

    fun getType(success: (ArrayList<CentifyType>?) -> Unit){
        val hashMap = HashMap<String, Any>()
        hashMap["categoryCode"] = "certificateManage"
        request(ScheduleApiRetrofit.requestService!!.getCentifyType(hashMap),{
            failureMessage.value = it
        },{
            allTypeLive.value = it.data
            success(it.data)
        })
    }

    /**
     * Detaching after loadAll takes the loaded entities out of the DAO session's identity cache,
     * so later edits to them are not tied to that session.
     */
    fun getProject() : List<Project>{
        val projectList = GreenDaoManager.getInstance(BaseApplication.context,PreferenceManager.getUserId()).session.projectDao.loadAll()
        GreenDaoManager.getInstance(BaseApplication.context,PreferenceManager.getUserId()).session.projectDao.detachAll()
        return projectList
    }
    /**
     * These callbacks are shared by getProjectOrgList, getCurOrgAndSonOrgList and dealList; if
     * getCurOrgAndSonOrgList runs without getProjectOrgList first, they may be null and the tree
     * only reaches orgListLive.
     */
    var orgListListence : ((ArrayList<OrganizationInfo>) -> Unit)? = null
    var fail : ((String) -> Unit)? = null

    fun getProjectOrgList(projectId: Int, success : (ArrayList<OrganizationInfo>) -> Unit, mfail : (String)->Unit) {
        orgListListence = success
        fail = mfail
        val hashMap = HashMap<String, Any>()
        hashMap["projectId"] = projectId
        hashMap["isActive"] = 1
        this.request(ScheduleApiRetrofit.requestService!!.getProjectOrgList(hashMap),{
            fail?.invoke(it)
        },{
            if (it.data!=null && it.data!!.isNotEmpty()){
                try {
                    // Only the first organization of the project is used as the root of the
                    // subtree request.
                    getCurOrgAndSonOrgList(it.data!![0].orgId)
                }catch (e : Exception){
                    e.message?.let { it1 -> fail?.invoke(it1) }
                }
            }else{
                snackBar("没有数据")
                success(arrayListOf())
            }
        })
    }

    internal fun getCurOrgAndSonOrgList(id: Int) {
        val hashMap = HashMap<String, Any>()
        hashMap["id"] = id
        this.request(ScheduleApiRetrofit.requestService!!.getCurOrgAndSonOrgList(hashMap),{
            fail?.invoke(it)
        },{
           dealList(it.data)
        })
    }

    /**
     * A node is a root when its parentId matches no id in the list and it is not its own parent.
     * Example: ids 1 (parent 0), 2 (parent 1), 3 (parent 2) give the single root 1.
     */
    private fun dealList(rootList : ArrayList<OrganizationInfo>?){
        if (rootList.isNullOrEmpty()){
            orgListListence?.invoke(arrayListOf())
            return
        }
        val map = hashMapOf<String, OrganizationInfo>()
        val nodeList = arrayListOf<OrganizationInfo>()
        val parcelMap = hashMapOf<Any, OrganizationInfo>()
        rootList!!.forEach {
            parcelMap[it.id] = it
        }
        rootList.forEach{
            val parcelInfo = parcelMap [it.parentId]
            if (parcelInfo == null){// 父id不在集合中，说明是根节点
                if (it.id != it.parentId){// 当前的id和父id不相等
                    map[it.id.toString()] = it
                    nodeList.add(it)
                }
            }
        }
        test(nodeList,rootList)
        orgListLive.value = nodeList
        orgListListence?.invoke(nodeList)
    }

    /**
     * Adds the children of each node by scanning the whole flat list, then recurses into them. For
     * the example above, 2 is appended under 1, then 3 under 2. Children are appended to existing
     * lists, never replaced.
     */
    fun test(testList: ArrayList<OrganizationInfo>, rootList: ArrayList<OrganizationInfo>){
        testList.forEach {
            rootList.forEach { p->
                if (it.id == p.parentId){
                    if (it.children == null){
                        it.children = arrayListOf()
                    }
                    it.children!!.add(p)
                }
            }
            if (it.children!=null && it.children!!.size>0){
                test(it.children!!,rootList)
            }
        }
    }

    fun uploadImage(images: List<String>) {
        if (images.isEmpty()){
            snackBar("文件不存在")
            return
        }
        val parts = ArrayList<MultipartBody.Part>()
        // The return inside this inline forEach leaves uploadImage itself, so one missing path
        // cancels the whole upload.
        images.forEach {
            val file = File(it)
            if (!file.exists()) {
                snackBar("$it" + "不存在")
                return
            }
            val requestBody = RequestBody.create(
                MediaType.parse("image/jpg"),
                file
            )
            // Every image goes in a multipart part named "file", sent as image/jpg whatever its
            // real format.
            val part = MultipartBody.Part.createFormData(
                "file",
                file.name,
                requestBody
            )
            parts.add(part)
        }
        request(ScheduleApiRetrofit.requestService!!.uploadMultiType(parts),{
            failureMessage.value = it
        },{
            images.forEach {
                val file = File(it)
                // deleteOnExit only marks the local file for removal when the VM exits; it is not
                // deleted now.
                file.deleteOnExit()
            }
            imagesListLive.value = it.data
        })
    }
}
