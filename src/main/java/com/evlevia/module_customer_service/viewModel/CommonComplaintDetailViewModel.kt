/*
 * Holds the state for a complaint work-order detail screen and loads it through the
 * customer-service API: the order, its action records, complaint grades and a two-level complaint
 * type tree. Each call goes to the inherited request helper with two callbacks. The failure
 * callback posts to failureMessage, and the success callback fills a LiveData or list.
 * getCommonDetails should run before listComplaintCategory and update, since both read
 * orderDetail. Attachments are fetched through a separately built Retrofit client and streamed to
 * a local file, with the outcome posted as a BaseResponse.
 */
package com.evlevia.module_customer_service.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.createFile
import com.dz.module_base.viewModel.BaseViewModel
import com.google.gson.GsonBuilder
import com.evlevia.module_customer_service.bean.ActionRecord
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.bean.ComplaintGrade
import com.evlevia.module_customer_service.bean.ComplaintType
import com.evlevia.module_customer_service.net.CustomerServiceApiRetrofit
import com.evlevia.module_customer_service.net.CustomerServiceApiService

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class CommonComplaintDetailViewModel : BaseViewModel() {
    /**
     * Work-order id. getCommonDetails sends it as "id" and getListVo sends it as "cssFeedbackId",
     * so set it before calling either.
     */
    var id = ""
    var orderDetail = MutableLiveData<CommonOrder>()

    // 处理动态
    var actionRecordList = MutableLiveData<ArrayList<ActionRecord>>()

    var fragmentType = 1
    /**
     * Plain lists, not LiveData. listComplaintGrade and listComplaintCategory clear and refill
     * them in place.
     */
    var complaintGradeList = ArrayList<ComplaintGrade>()
    var complaintTypeList = ArrayList<ComplaintType>()
    var effectiveness = arrayListOf("沟通性投诉", "有效投诉")

    /**
     * Shared by update and pickupComplaint, so an observer cannot tell which call produced a given
     * response.
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    val ifDownloadFileSucceed = MutableLiveData<BaseResponse<File>>()

    /**
     * Builds its own Retrofit client on the environment base URL with 5-second connect, read and
     * write timeouts, then maps the response body to a file named name. A null file gives code
     * "-1"; otherwise the response has code "200" and carries the file as data.
     */
    fun downloadFile(path: String, name: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(PreferenceManager.getEnvironmentPath())
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build()
            )
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()

        val api = retrofit.create(CustomerServiceApiService::class.java)
        val disposable = api.downloadFile(path).map {
            writeToSDCard(it, name)
        }
        request(disposable, { failureMessage.value = it }, {
            val response = BaseResponse<File>()
            if (it != null) {
                response.code = "200"
                response.data = it
            } else {
                response.code = "-1"
            }
            ifDownloadFileSucceed.value = response
        })
    }

    /**
     * Copies the body into the file from createFile in 4 KB chunks. If creating or opening the
     * file throws, the stream is closed and the exception propagates. A failure while copying
     * returns null instead, and the finally block closes both streams either way.
     */
    private fun writeToSDCard(it: ResponseBody, name: String): File? {
        var byteStream: InputStream = it.byteStream()
        val buff = ByteArray(1024 * 4)
        val file = try { createFile(name) } catch (e: Exception) { byteStream.close(); throw e }
        val fos = try { FileOutputStream(file) } catch (e: Exception) { byteStream.close(); throw e }
        try {
            run {
                var len = byteStream.read(buff)
                while (len != -1) {
                    fos.write(buff, 0, len)
                    len = byteStream.read(buff)
                }
            }
            byteStream.close()
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            return null
        } finally {
            byteStream.close()
            fos.flush()
            fos.close()
        }
        return file
    }

    /**
     * Loads the order into orderDetail, then calls listComplaintCategory so the category request
     * can carry the order's projectId and belongBusiness.
     */
    fun getCommonDetails() {
        val params = HashMap<String, Any>()
        params["id"] = id
        val disposable = CustomerServiceApiRetrofit.getRequestService()?.getCommonDetails(params)
        request(disposable!!, { failureMessage.value = it }, {
            orderDetail.value = it.data
            listComplaintCategory()
        })
    }

    fun getListVo() {
        val params = HashMap<String, Any>()
        params["cssFeedbackId"] = id
        val disposable = CustomerServiceApiRetrofit.getRequestService()?.getListVo(params)
        request(disposable!!, { failureMessage.value = it }, {
            actionRecordList.value = it.data
        })
    }

    fun listComplaintGrade() {
        val params = HashMap<String, Any>()
        val disposable =
            CustomerServiceApiRetrofit.getRequestService()?.listComplaintGrade(params)
        request(disposable!!, { failureMessage.value = it }, {
            complaintGradeList.clear()
            // A null data list leaves the grades empty.
            complaintGradeList.addAll(it.data ?: arrayListOf())
        })
    }

    /**
     * Builds a tree from a flat list. Items with parentId 0 are roots, and every other item is
     * attached to the root whose id matches its parentId. Example: A(id 1, parent 0), B(id 2,
     * parent 1) and C(id 3, parent 9) give [A with child B]. C has no matching root and is
     * dropped, and so is any item whose parent is itself a child.
     */
    fun listComplaintCategory() {
        val params = HashMap<String, Any>()
        // These filters are added only once orderDetail is loaded; otherwise the request goes out
        // without them.
        orderDetail.value?.let { params["projectId"] = it.projectId }
        params["isEnable"] = 1
        orderDetail.value?.let { params["belongBusiness"] = it.belongBusiness }
        val disposable =
            CustomerServiceApiRetrofit.getRequestService()?.listComplaintCategory(params)
        request(disposable!!, { failureMessage.value = it }, {
            val data = it.data;
            // Null data keeps the previous tree.
            if (data != null) {
                val parentList = ArrayList<ComplaintType>()
                for (type in data)
                    if (type.parentId == 0)
                        parentList.add(type)
                for (type in data) {
                    if (type.parentId != 0) {
                        val parent = getParent(parentList, type)
                        // childList is created on the first child attached to that root.
                        if (parent?.childList == null) parent?.childList = ArrayList<ComplaintType>()
                        parent?.childList?.add(type)
                    }
                }
                complaintTypeList.clear()
                complaintTypeList.addAll(parentList)
            }
        })
    }

    /**
     * Linear search that returns the first root with a matching id, or null.
     */
    private fun getParent(
        parentList: ArrayList<ComplaintType>,
        child: ComplaintType
    ): ComplaintType? {
        for (type in parentList)
            if (type.id == child.parentId) return type
        return null
    }

    /**
     * 提交修改后的工单详情
     */
    fun update() {
        // Sends the whole orderDetail object, so the details must already be loaded; a null value
        // throws here.
        val disposable =
            CustomerServiceApiRetrofit.getRequestService()?.update(orderDetail.value!!)
        request(disposable!!, { failureMessage.value = it }, {
            ifResponseSucceed.value = it
        })
    }

    /**
     * Uses the passed id, not the id field.
     */
    fun pickupComplaint(id: String) {
        val params = HashMap<String, Any>()
        params["id"] = id
        val disposable = CustomerServiceApiRetrofit.getRequestService()?.pickupComplaint(params)
        request(disposable!!, { failureMessage.value = it }, { ifResponseSucceed.value = it })
    }
}
