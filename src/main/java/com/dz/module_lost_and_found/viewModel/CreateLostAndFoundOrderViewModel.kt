/*
 * Backs a screen that creates or edits a lost-and-found record. It loads projects when the
 * lifecycle is created, then loads categories and pickup addresses filtered by the chosen project,
 * uploads photos and posts the form as a key-value map. Every network call goes through the
 * private request extension, which sends failure text to failureMessage and the result to a
 * LiveData field the screen observes. selectedProject and selectedGoodsType are plain fields the
 * caller sets beforehand; when they are null, their keys are left out of the request.
 * updateProperty reads its id from order, so getDetails must have delivered a record first for the
 * id to be sent.
 */
package com.dz.module_lost_and_found.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.dz.module_lost_and_found.bean.GoodsType
import com.dz.module_lost_and_found.bean.Location
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.net.LostAndFoundApiRetrofit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable

class CreateLostAndFoundOrderViewModel : BaseViewModel() {

    /**
     * Filled once by loadProjectList, and only when the response carries non-null data.
     */
    var projectList: MutableLiveData<ArrayList<Project>> = MutableLiveData()

    var netImageList: MutableLiveData<List<FileBean>> = MutableLiveData()

    var selectedProject: Project? = null
    var selectedGoodsType: GoodsType? = null

    var goodsTypeList: MutableLiveData<ArrayList<GoodsType>> = MutableLiveData()

    /**
     * saveLostProperty and updateProperty both post here, so an observer cannot tell from this
     * field alone which call finished.
     */
    val ifResponseSucceed:MutableLiveData<BaseResponse<Any>> = MutableLiveData()

    val locationList:MutableLiveData<ArrayList<Location>> = MutableLiveData()

    var order:MutableLiveData<LostAndFoundOrder> = MutableLiveData()

    /**
     * Runs only while this view model is registered as an observer of a lifecycle; otherwise the
     * project list is never loaded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        loadProjectList()
    }

    fun saveLostProperty(
        goodsName:String,
        timeLimit:String,
        pickerName:String,
        pickerPhone:String,
        pickupAddress:String,
        pickupTime:String,
        pickupInfo:String,
        receivePropertyAddress:String,
        receivePropertyPhone:String,
        imgUrl:String? = null,
        thumbImgUrl:String? = null
        ) {

        // The text fields are always sent, even when empty, while the project, category and image
        // keys appear only when their values are non-null.
        val hashMap: HashMap<String, Any> = HashMap()

        if (selectedProject != null) {
            hashMap["projectId"] = selectedProject!!.id
            hashMap["projectName"] = selectedProject!!.name
        }
        hashMap["name"] = goodsName

        if (selectedGoodsType != null) {
            hashMap["itemCategoryId"] = selectedGoodsType!!.id
            hashMap["itemCategoryName"] = selectedGoodsType!!.name
        }

        hashMap["timeLimit"] = timeLimit
        hashMap["pickerName"] = pickerName
        hashMap["pickerPhone"] = pickerPhone
        hashMap["pickupTime"] = pickupTime
        hashMap["pickupAddress"] = pickupAddress
        hashMap["pickupInfo"] = pickupInfo
        hashMap["receivePropertyAddress"] = receivePropertyAddress
        hashMap["receivePropertyPhone"] = receivePropertyPhone
        imgUrl?.let {
            hashMap["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            hashMap["thumbImgUrl"] = thumbImgUrl
        }

        LostAndFoundApiRetrofit.requestService!!
            .saveLostProperty(hashMap).request({failureMessage.value = it},{ifResponseSucceed.value = it})

    }

    fun updateProperty(
        goodsName: String,
        timeLimit: String,
        pickerName: String,
        pickerPhone: String,
        pickupAddress: String,
        pickupTime: String,
        pickupInfo: String,
        receivePropertyAddress: String,
        receivePropertyPhone: String,
        imgUrl: String? = null,
        thumbImgUrl: String? = null
    ) {
        val hashMap: HashMap<String, Any> = HashMap()

        // If getDetails has not posted an order yet, the map has no id key and the request goes
        // out without one.
        order?.value?.let {
            hashMap["id"] = it.id
        }

        if (selectedProject != null) {
            hashMap["projectId"] = selectedProject!!.id
            hashMap["projectName"] = selectedProject!!.name
        }
        hashMap["name"] = goodsName

        if (selectedGoodsType != null) {
            hashMap["itemCategoryId"] = selectedGoodsType!!.id
            hashMap["itemCategoryName"] = selectedGoodsType!!.name
        }

        hashMap["timeLimit"] = timeLimit
        hashMap["pickerName"] = pickerName
        hashMap["pickerPhone"] = pickerPhone
        hashMap["pickupTime"] = pickupTime
        hashMap["pickupAddress"] = pickupAddress
        hashMap["pickupInfo"] = pickupInfo
        hashMap["receivePropertyAddress"] = receivePropertyAddress
        hashMap["receivePropertyPhone"] = receivePropertyPhone
        imgUrl?.let {
            hashMap["imgUrl"] = imgUrl
        }
        thumbImgUrl?.let {
            hashMap["thumbImgUrl"] = thumbImgUrl
        }
        LostAndFoundApiRetrofit.requestService!!
            .updateProperty(hashMap).request({failureMessage.value = it},{ifResponseSucceed.value = it})

    }

    private fun loadProjectList() {
            val hashMap: HashMap<String, Any> = HashMap()
            LostAndFoundApiRetrofit.requestService!!
                .getProjectList(hashMap).request({ failureMessage.value = it },{response ->
                    response.data?.let {
                        projectList.value = it
                    }
                }
        )
    }

    fun getComplaintCategoryList() {
            val hashMap: HashMap<String, Any> = HashMap()
            if (selectedProject != null) {
                hashMap["projectId"] = selectedProject!!.id
            }
            // These two fixed filters are sent unchanged on every category request, with or
            // without a project.
            hashMap["isEnable"] = 1
            hashMap["belongBusiness"] = 5
            LostAndFoundApiRetrofit.requestService!!
                .getComplaintCategoryList(hashMap).request({ failureMessage.value = it }, { goodsTypeBean ->

                    goodsTypeBean.data?.let {
                        val goodsTypelist = arrayListOf<GoodsType>()
                        // Top-level categories are those whose parentId is 0; the flat list from
                        // the server becomes a tree before it is published.
                        goodsTypelist.addAll(refactorData(it, 0))
                        goodsTypeList.value = goodsTypelist
                    }

                }
            )


    }

    fun listPickupAddress() {
        val hashMap: HashMap<String, Any> = HashMap()
        selectedProject?.let {
            hashMap["projectId"] = it.id
        }
        LostAndFoundApiRetrofit.requestService!!
            .listPickupAddress(hashMap).request({
                failureMessage.value = it
            },
                { addressList ->

                    addressList.data?.let {
                        locationList.value = it
                    }

                }
            )
    }

    /**
     * Builds the category tree: items with the given parentId become roots,
     * the rest are distributed recursively as their children.
     */
    private fun refactorData(
        list: ArrayList<GoodsType>,
        parentId: Int
    ): ArrayList<GoodsType> {

        val resultList = arrayListOf<GoodsType>()

        // Only the items that are not roots at this level are passed down, so each level searches
        // a smaller list. For example, with A(id 1, parent 0), B(id 2, parent 1) and C(id 3,
        // parent 2), the top call returns [A]. A's call with parentId 1 returns [B], and B's call
        // returns [C]. An item whose parent chain never reaches 0 is dropped.
        val noUseList = arrayListOf<GoodsType>()

        list.forEach {
            if (it.parentId == parentId) {
                resultList.add(it)
            } else {
                noUseList.add(it)
            }
        }

        resultList.forEach {
            // The child list is replaced before it is filled, so rebuilding the tree from the same
            // objects does not add the children twice.
            it.childList = arrayListOf()
            it.childList.addAll(refactorData(noUseList, it.id))
        }

        return resultList
    }

    fun uploadMultiType(
        pathList: List<String?>
    ) {
        val imgDataList = arrayListOf<MultipartBody.Part>()
        pathList.forEach {
            // Null paths are skipped, so the upload may carry fewer parts than pathList has
            // entries, or none.
            it?.let {
                val file = File(it)
                val requestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), file)
                val part =
                    MultipartBody.Part.createFormData("file", file.name, requestBody)
                imgDataList.add(part)
            }
        }
        LostAndFoundApiRetrofit.requestService!!
            .uploadMultiType(
                    imgDataList
            ).request({ failureMessage.value = it }, {
                // The previous image list stays in place when the response has no data.
                it.data?.let {
                    netImageList.value = it
                }
            })

    }

    fun getDetails(id:String) {
        val params = HashMap<String,Any>()
        params["id"] = id

        LostAndFoundApiRetrofit.requestService!!.getDetails(params).request({failureMessage.value = it},{
            // Unlike the other callbacks, this one assigns even when data is null, which clears
            // order and makes a later updateProperty send no id.
            order.value = it.data
        })

    }

    /** The calls above are written `service.call(body).request(failure, succeed)`. */
    @JvmName("requestOn")
    private fun <O> Observable<O>.request(failure: (String) -> Unit, succeed: (O) -> Unit) = request(this, failure, succeed)
}
