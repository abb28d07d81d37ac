/*
 * Backs a web page screen by sending uploads, location lookups and task assignments through the
 * base class's request helper and publishing each result in a LiveData field. Image and video
 * uploads both post multipart parts named file to the same upload endpoint, and fill netImageList
 * or netVideoList. A location lookup needs projectList first. If the list is empty, getProjectList
 * loads it and then calls the lookup again, which publishes the first matching record to location.
 * Every failure message goes to failureMessage.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.bean.FileBean
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.compress
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.dz.module_home.net.HomeApiRetrofit
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

import android.webkit.MimeTypeMap
import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CommonWebViewModel : BaseViewModel() {

    //    用于监听选取图片状态
    var netImageList = MutableLiveData<List<FileBean>>()

    //    用于监听选取录像状态
    var netVideoList = MutableLiveData<List<FileBean>>()

    //    用于监听地图定位点选取状态
    var location = MutableLiveData<HashMap<String, Any>>()

    //    项目列表
    var projectList: ArrayList<Project> = arrayListOf()

    var text: String = ""

    /**
     * Set to true only after assignTask succeeds; nothing here sets it back to false.
     */
    var isAssignSucceed = MutableLiveData<Boolean>()

    /**
     * 多文件上传
     */
    fun uploadMultiType(pathList: ArrayList<String?>) {
        // Null paths are skipped, so the part list can hold fewer entries than pathList. Each kept
        // path is compressed, and every part is sent as image/jpg under the field name file,
        // whatever the source type.
        val multiPartList = ArrayList<MultipartBody.Part>()
        pathList.forEach {
            it?.let {
                val compressFile = it.compress(40, false)
                // Logs the size in kilobytes: a 51200-byte result logs 50.0.
                XLog.i("TAG", "压缩后图片大小: " + (compressFile!!.length() / 1024.0))
                val requestBody =
                    RequestBody.create(MediaType.parse("image/jpg"), compressFile)
                multiPartList.add(
                    MultipartBody.Part.createFormData(
                        "file",
                        compressFile.name,
                        requestBody
                    )
                )
            }
        }
        request(
            HomeApiRetrofit.requestService!!.uploadMultiType(multiPartList),
            { failureMessage.value = it },
            {
                // A success with null data leaves netImageList unchanged.
                it.data?.let { fileBean ->
                    netImageList.value = fileBean
                }
            }
        )
    }

    /**
     * 录像上传
     */
    fun uploadVideo(path: String) {
        val multiPartList = ArrayList<MultipartBody.Part>()
        val videoFile = File(path)
        // The MIME type comes from the file extension, falling back to video/mp4 when MimeTypeMap
        // does not know the extension or there is none. The file is sent without compression,
        // through the same endpoint as images.
        val requestBody = RequestBody.create(MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(videoFile.extension) ?: "video/mp4"), videoFile)
        multiPartList.add(
            MultipartBody.Part.createFormData(
                "file",
                videoFile.name,
                requestBody
            )
        )
        request(
            HomeApiRetrofit.requestService!!.uploadMultiType(multiPartList),
            { failureMessage.value = it },
            {
                it.data?.let { fileBean ->
                    netVideoList.value = fileBean
                }
            }
        )
    }

    /**
     * 手机定位-》地图打开-》选中定位点-》获取当前定位点信息
     * @param lat 纬度
     * @param lon 经度
     */
    fun getBuildInfoPageByLatLon(lat: String, lon: String) {
        // Projects are loaded lazily: with an empty list this defers to getProjectList, which
        // calls back here only after it adds a non-empty result.
        if (projectList.size == 0) {
            getProjectList(lat, lon)
            return
        }

        val hashMapOf = hashMapOf<String, Any>()
        hashMapOf["current"] = 1
        hashMapOf["size"] = 10
        val searchParam = hashMapOf<String, Any>()
        // searchParam is added before it is filled, which still works because the outer map holds
        // the same HashMap object. For example, the body becomes {current:1, size:10,
        // searchParam:{lat, lon, projectIds:["3","7"]}}.
        hashMapOf["searchParam"] = searchParam
        searchParam["lat"] = lat
        searchParam["lon"] = lon

        // 此时 projectList 中已有项目
        val projectIdList = arrayListOf<String>()
        projectList.forEach {
            projectIdList.add(it.id.toString())
        }
        searchParam["projectIds"] = projectIdList
        request(
            HomeApiRetrofit.requestService!!.getBuildInfoPageByLatLon(hashMapOf),
            { failureMessage.value = it },
            {
                it.data?.apply {
                    var recordOfFirstStair = records
                    recordOfFirstStair?.let {
                        if (it.size > 0) {
                            // Only the first record is published; an empty or null list leaves
                            // location unchanged.
                            location.value = recordOfFirstStair!![0]
                        }

                    }
                }
            }
        )
    }

    /**
     * 获取项目列表
     * @param lat 纬度
     * @param lon 经度
     */
    fun getProjectList(lat: String, lon: String) {
        request(
            HomeApiRetrofit.requestService!!.getProjectList(hashMapOf<String, Any>()),
            { failureMessage.value = it },
            {
                it.data?.apply {
                    // Results are appended to projectList, which the next lookup turns into
                    // projectIds.
                    projectList.addAll(this)
                    // 没有项目时不再重复请求
                    if (isNotEmpty()) {
                        getBuildInfoPageByLatLon(lat, lon)
                    }
                }
            }
        )
    }

    /**
     * 指派任务
     * @param taskId 巡检任务ID
     * @param remarkInfo 指派说明
     * @param staff 接收人
     */
    fun assignTask(taskId: String, remarkInfo: String, staff: Staff) {
        val params = hashMapOf<String, Any>()
        params["taskId"] = taskId//巡检任务ID
        params["remarkInfo"] = remarkInfo//指派说明
        // Null staff fields are left out of the body rather than sent as null.
        staff.id?.let { params["userId"] = it }//接收人ID
        staff.name?.let { params["userName"] = it }//接收人名字
        staff.mobilePhone?.let { params["userPhone"] = it }//接收人手机
        request(
            EquipmentManagementApiRetrofit.requestService!!.assignTask(params),
            { failureMessage.value = it },
            {
                ToastUtils.show("指派任务成功")
                isAssignSucceed.value = true
            }
        )
    }

}
