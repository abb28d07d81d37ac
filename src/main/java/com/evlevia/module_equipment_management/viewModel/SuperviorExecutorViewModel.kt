/*
 * Submits a supervisor task's cause analysis and corrective measure, after uploading chosen image
 * files as multipart parts. Each successful upload appends its returned FileBean list to
 * allImagesLive and publishes that batch on imagesListLive. commitTask then keeps only the
 * uploaded entries whose url equals one of its image strings, so uploads must finish before
 * committing. id must be set before commitTask, and results arrive on commitResult or
 * failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.UpImageBean
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class SuperviorExecutorViewModel: BaseViewModel() {
    var id = ""
    var commitResult = MutableLiveData<Boolean>()
    var imagesListLive = MutableLiveData<List<FileBean>>()
    /**
     * Holds every FileBean returned by successful uploads across calls; nothing here ever clears
     * it.
     */
    var allImagesLive = MutableLiveData<ArrayList<FileBean>>()
    /**
     * 上传任务
     */
    fun commitTask(cause: String, correct: String, images: ArrayList<String>?){
        val params = HashMap<String, Any>()
        params["causeAnalysis"] = cause
        params["correctiveMeasure"] = correct
        params["id"] = id
        // submitTime is sent only when the formatter returns a non-null string.
        gety_m_d_h_m_s_String(System.currentTimeMillis())?.let {
            params["submitTime"] = it
        }
        // If either the selected strings or the uploaded list is empty, no imgList key is sent.
        if(images != null && images.size > 0 && allImagesLive.value != null && allImagesLive.value!!.isNotEmpty()) {
            val imgList = ArrayList<UpImageBean>()
            // Example: images ["a"] with uploads [a, b] yields one UpImageBean for a; a string
            // repeated in images adds its match once per repeat.
            allImagesLive.value!!.forEach {
                images.forEach { img ->
                    if(img == it.url) {
                        imgList.add(UpImageBean(it.url, it.thumbImgUrl))
                    }
                }
            }
            // The key is left out when no uploaded url matched.
            if(imgList.size > 0)
                params["imgList"] = imgList
        }
        request(EquipmentManagementApiRetrofit.requestService!!.commitSupervisorTask(params),{
            failureMessage.value = it
        },{
            // Only true is ever posted; failures go to failureMessage instead.
            commitResult.value = true
        })
    }
    /**
     * 上传任务图片
     */
    fun uploadImage(images: List<String>){
        if (images.isEmpty()) {
            snackBar("文件不存在")
            return
        }
        var imageSize:Long = 0
        val files = ArrayList<MultipartBody.Part>()
        // A single missing path stops the whole upload before any request is sent, so there is
        // never a partial batch.
        for (item in images) {
            val file = File(item)
            imageSize += file.length()
            if (file.exists()) {
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
                files.add(part)
            } else {
                snackBar("${item}不存在")
                return
            }
        }
        // Logs kilobytes by integer division, e.g. 2500 bytes logs 2.
        XLog.i("TAG", "图片大小: ${imageSize / 1024}")

        request(EquipmentManagementApiRetrofit.requestService!!.uploadMultiType(files),{
            failureMessage.value = it
        },{
            images.forEach {
                File(it).deleteOnExit()
            }
            it.data?.let {it1->
                if(allImagesLive.value.isNullOrEmpty()) {
                    allImagesLive.value = ArrayList()
                }
                allImagesLive.value!!.addAll(it1)
            }
            // Publishes only this batch, which may be null.
            imagesListLive.value = it.data
        })
    }

}
