/*
 * Submits a task's work summary and photos or videos: submit compresses the given paths off the
 * main thread, uploadImage sends them as one multipart request and retries on failure, then the
 * returned URLs go into the task submission. The fields taskId and projectId must be set before
 * submit, because they are read into the request parameters. The outcome reaches observers only
 * through isResponseSucceed or failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import com.evlevia.module_equipment_management.utils.TaskHttp
import com.evlevia.module_equipment_management.utils.TaskManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MyTaskSubmitVM : BaseViewModel() {
    var taskId: Long? = null
    var projectId: Int? = null
    var taskName: String? = null
    var surplusTime: String? = null
    var workContent: String? = null
    /**
     * Counts retries after the first attempt, so one upload can be sent up to six times.
     */
    val maxRetryTimes = 5
    var planType: String? = null
    /**
     * Only ever set to true, and only after the task submission succeeds.
     */
    var isResponseSucceed: MutableLiveData<Boolean> = MutableLiveData()
    var fragmentType: Int? = null

    /**
     * 提交
     */
    fun submit(images: List<String>, workContent: String) {
        // taskId is added only when set; a null taskId leaves that key out.
        val params = hashMapOf<String, Any>()
        params["taskWorkSummary"] = workContent
        taskId?.let {
            params["taskId"] = it
        }
        viewModelScope.launch {
            // Compression runs on the IO dispatcher; its result is awaited before uploading, so
            // the upload always sees the finished files.
            val file = async(Dispatchers.IO) {
                XLog.i(TaskHttp.TAG, "压缩图片")
                compressImage(images)
            }
            uploadImage(file.await(), {
                // If the upload response has no data, one empty map is sent as the image list
                // instead of an empty list.
                val list =
                    it.data?.map {
                        hashMapOf(
                            "imgUrl" to it.url,
                            "thumbImgUrl" to it.thumbImgUrl
                        )
                    } ?: listOf(hashMapOf())
                params["taskImgList"] = list
                request(
                    EquipmentManagementApiRetrofit.requestService!!.submitTask(
                        params
                    ), {
                        // Only reached after the upload succeeded; submission failures are not
                        // retried.
                        failureMessage.value = it
                    }, {
                        isResponseSucceed.value = true
                        "提交任务成功！".snackBar()
                    }
                )
            }, { failureMessage.value = it })
        }
    }

    /**
     * 上传图片，失败时重试
     */
    private fun uploadImage(
        imageList: List<File>,
        succeed: (BaseResponse<List<FileBean>>) -> Unit,
        failure: (String) -> Unit,
        retry: Int = 0
    ) {
        val imgList = ArrayList<File>()
        // Running total in kilobytes. Files are kept while it stays under 9 * 1024; for 4 MB, 4 MB
        // and 2 MB files the total goes 4096, 8192, 10240, so the third is dropped. The total
        // never shrinks, so once a file is dropped every later one is dropped too.
        var size = 0L
        imageList.forEach {
            size += it.length() / 1024
            if (size < 9 * 1024) {
                imgList.add(it)
            } else {
                return@forEach
            }
        }
        val multiPartList = fileToMultipart(imgList)
        val projectId = this.projectId?.toString() ?: ""
        val bizId = MultipartBody.Part.createFormData("projectId", projectId)
        val bizCategoryId = MultipartBody.Part.createFormData("fileSourceBiz", "715")
        multiPartList.add(bizId)
        multiPartList.add(bizCategoryId)
        request(
            EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(
                multiPartList
            ),
            {
                if (retry < maxRetryTimes) {
                    // Retries with the unfiltered list, so each attempt repeats the size filter
                    // and builds a new multipart body.
                    uploadImage(imageList, succeed, failure, retry + 1)
                } else {
                    "上传照片失败，请稍后重试".snackBar()
                    failure(it)
                }
            },
            {
                succeed(it)
            }
        )
    }

    /**
     * 压缩图片
     */
    fun compressImage(images: List<String>): List<File> {
        val fileList = arrayListOf<File>()
        images.forEachIndexed { _, value ->
            var file = File(value)
            // Paths ending in "mp4", in any case, skip compression and are kept as they are; the
            // output keeps the input order.
            if (!value.endsWith("mp4", true))
                file = TaskManager.compressPic(file)
            fileList.add(file)
        }
        return fileList
    }

    private fun fileToMultipart(fileList: ArrayList<File>): ArrayList<MultipartBody.Part> {
        val multiPartList = arrayListOf<MultipartBody.Part>()
        for (file in fileList) {
            // Files that do not exist are left out, so the part list can be shorter than the input
            // list.
            if (file.exists()) {
                //生成文件类型
                val requestFile: RequestBody
                // Every part uses the form name "file"; only the media type differs, video/mp4 for
                // mp4 paths and image/jpg for everything else.
                if (file.absolutePath.endsWith("mp4", true)) {
                    requestFile = RequestBody.create(MediaType.parse("video/mp4"), file)
                    val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    multiPartList.add(body)
                } else {
                    requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                    val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    multiPartList.add(body)
                }
            }
        }
        return multiPartList
    }
}
