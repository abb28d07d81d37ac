/*
 * Backs a problem-report screen. On ON_CREATE it loads urgency levels and repair types from the
 * server into LiveData. Callers fill the space, task, location, description and selections, then
 * call postProblem. postProblem either submits at once or first uploads the photos, stores the
 * returned file records in netImageList, and then submits. orders builds one request map from all
 * this LiveData and sets resultLive on success, while getTask loads the local task row from the
 * per-user GreenDao database.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.TaskDao
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.net.WorkOrderApiRetrofit

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProblemRectificationViewModel : BaseViewModel() {

    var taskIdLive = MutableLiveData<Long>()

    /**
     * A null space means no space was chosen, and orders then builds a different, shorter
     * orderExts entry.
     */
    var spaceLive = MutableLiveData<Space?>()

    var locationLive = MutableLiveData<String>()
    var descLive = MutableLiveData<String>()

    /**
     * Sent as orderTypeId through toString, only while a repair type is selected.
     */
    var workTypeLive = MutableLiveData<Int>()

    var taskLive = MutableLiveData<Task?>()
    /**
     * Set to true only after a report is submitted successfully; nothing here sets it to false.
     */
    var resultLive = MutableLiveData<Boolean>()

    // 紧急程度
    var orderLevelList = MutableLiveData<ArrayList<OrderLevel>>()
    /**
     * Optional: when null, orders leaves the level key out of the report.
     */
    var selectUrgentLevel = MutableLiveData<OrderLevel?>()

    // 问题类型列表
    val fixTypeList = MutableLiveData<ArrayList<FixType>>()

    // 选中的问题类型
    val fixTypeLive = MutableLiveData<FixType?>()

    /**
     * When null, orders sends a single orderExts entry with no device. Otherwise it sends one
     * entry per device, so an empty non-null list sends none.
     */
    val repairListLive = MutableLiveData<ArrayList<ProjectDeviceInfo>?>()

    // 上传图片后的网络数据对象
    val netImageList = MutableLiveData<List<FileBean>?>()


    /**
     * Both loads run when the observed lifecycle is created. getFixType only adds its building and
     * project filters if spaceLive and taskLive are already set at that moment.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        baseDict()
        getFixType()
    }

    // 获取紧急程度
    fun baseDict() {
        val map = HashMap<String, Any>().apply {
            // 紧急程度分类
            put("dictTypeCode", "orderLevel")
        }
        // The first lambda receives an error message and the second the response, whose data
        // replaces the whole list.
        request(
            WorkOrderApiRetrofit.requestService!!.baseDict(map),
            { failureMessage.value = it },
            { orderLevelList.value = it.data }
        )
    }

    /**
     * 获取问题类型
     */
    fun getFixType() {
        val map = HashMap<String, Any>().apply {
            // Each building key is added only when it is non-null, so the server gets only the
            // filters that are known.
            spaceLive.value?.let {
                it.buildId?.let {
                    put("buildId", it)
                }
                it.buildFloorId?.let {
                    put("buildFloorId", it)
                }
                it.buildRegionId?.let {
                    put("buildRegionId", it)
                }
            }
            taskLive.value?.let {
                put("projectId", it.projectId.toString())
            }
            put("parentId", "0")
        }
        request(
            WorkOrderApiRetrofit.requestService!!.getRepairTypeList(map),
            { failureMessage.value = it },
            {
                // A response without data counts as a failure: a default message is filled in if
                // needed, shown in a snackbar and posted to failureMessage, and fixTypeList keeps
                // its old value.
                if (it.data == null) {
                    if (it.message == null)
                        it.message = "维修类型数据为空"
                    snackBar(it.message!!)
                    failureMessage.value = it.message
                    return@request
                }
                it.data?.let {
                    fixTypeList.value = it
                }
            }
        )
    }

    /**
     * locationLive and descLive must be non-null before this is called. The map is built with !!
     * before the repair-type check runs, so a missing value throws even when submission would stop
     * anyway.
     */
    fun orders() {
        val space = spaceLive.value
        val map = HashMap<String, Any>().apply {
            put("address", locationLive.value!!)
            if (space != null) {
                space.buildId?.let { put("buildId", it) }
                space.buildFloorId?.let { put("buildFloorId", it) }
                space.buildName?.let { put("buildName", it) }
                space.buildRegionId?.let { put("buildRegionId", it) }

                // Every entry is a string map with empty orderId and standardIds. planId and
                // taskId come from the space, and the task values are added only when a task is
                // loaded.
                val orderExts = arrayListOf<Any>()
                if (repairListLive.value == null) {
                    val item = HashMap<String, String>().apply {
                        put("orderId", "")
                        put("planId", space.planId.toString())
                        taskLive.value?.let {
                            put("projectId", it.projectId.toString())
                            put("serviceCategoryId", it.serviceCategoryId.toString())
                            put("businessType", it.businessType.toString())
                        }
                        put("standardIds", "")
                        put("taskId", space.taskId.toString())
                    }
                    orderExts.add(item)
                } else {
                    // Example: two selected devices give two entries that share plan and task
                    // values and differ only in deviceId and deviceName.
                    repairListLive.value!!.forEach {
                        val item = HashMap<String, String>().apply {
                            put("orderId", "")
                            put("planId", space.planId.toString())
                            taskLive.value?.let {
                                put("projectId", it.projectId.toString())
                                put("serviceCategoryId", it.serviceCategoryId.toString())
                                put("businessType", it.businessType.toString())
                            }
                            put("standardIds", "")
                            put("taskId", space.taskId.toString())
                            put("deviceId", it.id.toString())
                            put("deviceName", it.name.toString())
                        }
                        orderExts.add(item)
                    }
                }
                put("orderExts", orderExts)
            } else {
                // Without a space, planId is an empty string and taskId comes from the loaded task
                // instead.
                val orderExts = arrayListOf<Any>()
                val item = HashMap<String, String>().apply {
                    put("orderId", "")
                    put("planId", "")
                    taskLive.value?.let {
                        put("projectId", it.projectId.toString())
                        put("serviceCategoryId", it.serviceCategoryId.toString())
                        put("businessType", it.businessType.toString())
                        put("taskId", it.taskId.toString())
                    }
                    put("standardIds", "")
                }
                orderExts.add(item)
                put("orderExts", orderExts)
            }
            // The client id, name and phone are read from stored preferences, not from any field
            // on this screen.
            put("clientId", PreferenceManager.getUserId())
            put("clientName", PreferenceManager.getUserName())
            put("clientPhone", PreferenceManager.getAccount())
            put("info", descLive.value!!)
            selectUrgentLevel.value?.let {
                put("level", it.value!!)
            }
            // The repair type, source values, project and image URLs are added only inside this
            // block. Submission stops when no type is selected, so every sent report carries them.
            fixTypeLive.value?.let {
                put("repairTypeId", it.id.toString())
                put("repairTypeName", it.name!!)
                put("source", "2")
                put("sourceType", "10")
                put("orderTypeId", workTypeLive.value.toString())
                taskLive.value?.let {
                    put("projectId", it.projectId.toString())
                }
                netImageList.value?.let {
                    if (it.isNotEmpty()) {
                        // Each URL is followed by a comma. Example: files with urls a and b give
                        // "a,b,", and the thumbnails are joined the same way.
                        val imgBuilder = StringBuilder()
                        val thumbImgBuilder = StringBuilder()
                        for (f in netImageList.value!!) {
                            imgBuilder.append(f.url).append(",")
                            thumbImgBuilder.append(f.thumbImgUrl).append(",")
                        }
                        val imgUrl = imgBuilder.toString()
                        put("imgUrl", imgUrl)
                        val thumbImgUrl = thumbImgBuilder.toString()
                        put("thumbImgUrl", thumbImgUrl)
                    }
                }
            }
        }
        // 未选择维修类型时不提交
        if (fixTypeLive.value == null) {
            snackBar("请选择维修类型")
            return
        }
        request(
            WorkOrderApiRetrofit.requestService!!.reportProblem(map),
            {
                failureMessage.value = it
                XLog.i("okhttp", it.toString())
            },
            {
                resultLive.value = true
            }
        )
    }


    /**
     * An empty path list submits the report at once. Otherwise orders runs only after the upload
     * succeeds.
     */
    fun postProblem(pathList: ArrayList<String>) {
        if (pathList.isEmpty())
            orders()
        else
            uploadMultiType(pathList)
    }

    /**
     * The task is read from the current user's database. Only the first matching row is used, and
     * when there is no match taskLive keeps its previous value.
     */
    fun getTask(taskId: Long) {
        val query =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
                .session.taskDao.queryBuilder()
        query.where(TaskDao.Properties.TaskId.eq(taskId))
        val list = query.list()
        XLog.i("TAG", list.toString())
        if (list != null && list.size > 0) {
            taskLive.value = list[0]
        }

    }

    /**
     * 上传图片
     */
    fun uploadMultiType(pathList: ArrayList<String>) {
        // Each path becomes a form part named "file" with type image/jpg, all sent in one request.
        val parts: MutableList<MultipartBody.Part> = ArrayList()
        for (path in pathList) {
            // 创建 RequestBody 实例，参数分别为 MIME 类型和 File 文件
            if (path != null) {
                val file = File(path)
                val body = RequestBody.create(MediaType.parse("image/jpg"), file)
                //把图片按照multipart/form-data格式添加至 parts
                parts.add(MultipartBody.Part.createFormData("file", file.name, body))
            }
        }
        request(
            WorkOrderApiRetrofit.requestService!!.uploadMultiType(parts),
            { failureMessage.value = it },
            {
                // The report is submitted only when the upload returns data. A response with null
                // data ends the flow with no submission and no message.
                it.data?.let { v ->
                    netImageList.value = v
                    orders()
                }
            })

    }

}
