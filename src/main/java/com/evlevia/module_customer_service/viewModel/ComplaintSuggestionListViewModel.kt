/*
 * Keeps the state of a paged complaint and suggestion list and sends the list, handle, complete
 * and image upload calls through the request helper inherited from BaseViewModel. Each method
 * builds a parameter map and passes the service call with two callbacks: a failure callback that
 * posts the message to failureMessage, and a success callback that publishes into LiveData for the
 * screen to observe. getComplaintList reads status as a filter and writes back current and
 * haveMore for the next page. handle and complete both report to ifResponseSucceed, so that field
 * alone does not show which one finished. requestService is force-unwrapped, so a null service
 * throws before any request is made.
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

class ComplaintSuggestionListViewModel : BaseViewModel() {
    var complaintOrderList = MutableLiveData<ArrayList<ComplaintOrder>>()
    var current = 1
    var haveMore = true
    var currentItem = -1
    var isRefresh = true
    var currentOrder: ComplaintOrder? = null
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    var finishDetail: String? = null
    /**
     * When null, no status key is added and searchParam is sent empty.
     */
    var status: ArrayList<Int>? = null
    var netImageList = MutableLiveData<List<FileBean>>()

    fun getComplaintList(current: Int, size: Int) {
        var params = HashMap<String, Any>()
        params["current"] = current
        params["size"] = size
        var searchParam = HashMap<String, Any>()
        // searchParam is put into params before it is filled, but the entry points to the same
        // map, so a status added below still goes out with the request.
        params["searchParam"] = searchParam
        status?.let {
            searchParam["status"] = it
        }
        request(CustomerServiceApiRetrofit.requestService!!.getComplaintList(params), {
            failureMessage.value = it
        }, {
            // A null data posts an empty list instead of null, so observers always get a list,
            // while current and haveMore keep their old values.
            if (it.data == null) {
                complaintOrderList.value = ArrayList()
            } else {
                this.current = it.data?.current!!
                it.data?.records?.let { it1 ->
                    complaintOrderList.value = it1
                    // A full page means another may follow: with size 10, 10 records gives true
                    // and 7 gives false. If records is null, neither the list nor haveMore
                    // changes.
                    haveMore = it1.size >= it.data?.size!!;
                }
            }
        })
    }

    /**
     * id and handlingSuggestions are always sent, while belong and level are left out of the map
     * when null.
     */
    fun handle(id: String, handlingSuggestions: String, level: Int?, belong: Int?) {
        val params = HashMap<String, Any>()
        belong?.let {
            params["belong"] = it
        }
        params["handlingSuggestions"] = handlingSuggestions
        params["id"] = id
        level?.let {
            params["level"] = it
        }
        request(CustomerServiceApiRetrofit.requestService!!.handle(params), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /**
     * Thumbnail and full result URLs are optional keys and are only added when non-null.
     */
    fun complete(id: String, result: String, resultThumbImgUrl: String? = null, resultUrl: String? = null) {
        val params = HashMap<String, Any>()
        params["id"] = id
        params["result"] = result
        resultThumbImgUrl?.let {
            params["resultThumbImgUrl"] = it
        }
        resultUrl?.let {
            params["resultUrl"] = it
        }
        request(CustomerServiceApiRetrofit.requestService!!.complete(params), {
            failureMessage.value = it
        }, {
            ifResponseSucceed.value = it
        })
    }

    /**
     * 上传图片（多图）
     * @param pathList 图片路径
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        // Every path becomes a form part named "file", with the file's own name and an image/jpg
        // type whatever the real format is.
        val files: MutableList<MultipartBody.Part> = ArrayList()
        for (path in pathList) {
            if (path != null) {
                val file = File(path)
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
                files.add(filePart)
            }
        }

        request(CustomerServiceApiRetrofit.requestService!!.uploadMultiType(files), {
            failureMessage.value = it
        }, {
            // A null data leaves netImageList untouched, so observers get no update for that
            // response.
            it.data?.let {
                netImageList.value = it
            }
        })
    }
}
