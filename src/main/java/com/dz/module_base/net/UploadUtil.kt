/*
 * Queues upload jobs and sends files to the server as multipart requests. Callers enqueue file
 * names or File objects through the add methods, and each accepted add or removal hands the head
 * of the shared task list to a single background thread. The uploadFile overloads turn paths into
 * files, build the file parts plus form fields, and report through the UploadCallback, retrying
 * transport errors up to the given count. The API service is built from the shared Retrofit
 * instance on first use.
 */
package com.dz.module_base.net

import com.dz.module_base.utils.XLog
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object UploadUtil {
    const val TAG = "UploadUtil"
    /**
     * Created from BaseApiRetrofit's Retrofit on first read and then reused for every later
     * upload.
     */
    private var requestService: UploadApiService? = null
        get() {
            if (field == null) {
                field = BaseApiRetrofit.getInstance()!!.mRetrofit.create(UploadApiService::class.java)
            }
            return field
        }

    /**
     * Copy-on-write, so threads reading the queue see a stable snapshot while tasks are added or
     * removed.
     */
    private val tasks = CopyOnWriteArrayList<UploadFileTask>()
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun addTask(filename: String, callback: UploadCallback, projectId: String?, retry: Int = 0) {
        tasks.add(UploadFileTask(filenames = listOf(filename), callback = callback, retry = retry, projectId = projectId))
        execute()
    }

    fun addTaskNames(filenames: List<String>, callback: UploadCallback, projectId: String?, retry: Int = 0) {
        tasks.add(UploadFileTask(filenames = filenames, callback = callback, retry = retry, projectId = projectId))
        execute()
    }

    fun addTask(file: File, callback: UploadCallback, projectId: String? = null, retry: Int = 0) {
        // Reject a file whose name is already queued
        if (tasks.firstOrNull { it.filenames?.contains(file.name) == true || it.files?.firstOrNull { it.name == file.name } != null } != null) {
            callback.onFailed(-1, "请不要重复上传同一个文件")
            return
        }

        // A rejected duplicate returned above without touching the queue or calling execute.
        tasks.add(UploadFileTask(files = listOf(file), callback = callback, retry = retry, projectId = projectId))
        execute()
    }

    fun addTaskFiles(files: List<File>, callback: UploadCallback, projectId: String? = null, retry: Int = 0) {
        tasks.add(UploadFileTask(files = files, callback = callback, retry = retry, projectId = projectId))
        execute()
    }

    /**
     * Removing a queued task submits the new head; a task not in the list is ignored and nothing
     * is submitted.
     */
    fun removeTask(task: UploadFileTask) {
        if (tasks.contains(task)) {
            tasks.remove(task)
            execute()
        }
    }

    /**
     * Submits whichever task is currently first, not necessarily the one just added.
     */
    private fun execute() {
        if (tasks.isNotEmpty()) {
            executor.submit(tasks[0])
        }
    }

    /**
     * The first missing path fails the whole call through onFailed and nothing is uploaded; any
     * exception while building or sending is reported with code -1.
     */
    fun uploadFile(filename: List<String>, callback: UploadCallback, projectId: String?, retry: Int = 0) {
        try {
            val files = mutableListOf<File>()
            filename.forEach {
                val file = File(it)
                if (!file.exists()) {
                    callback.onFailed(-1, "文件不存在")
                    return
                }
                files.add(file)
            }
            uploadFile(files, callback, projectId, retry)
        } catch (e: Exception) {
            XLog.e(TAG, "上传文件失败：e=$e")
            callback.onFailed(-1, e.message ?: "")
        }
    }

    /**
     * uploadCount numbers the attempts, starting at 1 for the first call.
     */
    fun uploadFile(files: List<File>, callback: UploadCallback, projectId: String? = null, retry: Int = 0, uploadCount: Int = 1) {
        // 在这里拼接 requestBody
        val requestBodyList = fileToMultipart(files)
        // These form fields are appended after all file parts.
        requestBodyList.add(MultipartBody.Part.createFormData("fileSourceBiz", "715"))
        if (projectId != null) {
            requestBodyList.add(MultipartBody.Part.createFormData("projectId", projectId))
        }
        val observable = requestService?.uploadMultiType(requestBodyList)
        observable?.subscribe({
            if (it.data != null) {
                it.data?.let {
                    XLog.i(TAG, "上传文件成功：path=${files.map { file -> file.path }}, url=${formatUrl(it.map { fileBean -> fileBean.url })}")
                    callback.onSuccess(it)
                }
            } else {
                // A response without data is passed on as a failure with its code, or -2 when the
                // code is absent, and is never retried.
                XLog.e(TAG, "第 $uploadCount 次上传文件失败：path=${files.map { file -> file.path }}, projectId=$projectId retry=$retry code=${it.code} error=${it.message}")
                callback.onFailed(it.code?.toInt() ?: -2, it.message ?: "")
            }
        }, { throwable ->
            XLog.e(TAG, "第 $uploadCount 次上传文件失败：path=${files.map { file -> file.path }}, projectId=$projectId retry=$retry error=$throwable")
            // Only transport errors are retried: with retry=2, attempts 1, 2 and 3 run, and the
            // third failure calls onFailed with -1.
            if (uploadCount <= retry) {
                uploadFile(files, callback, projectId, retry, uploadCount + 1)
            } else {
                callback.onFailed(-1, throwable.message ?: "")
            }
        })
    }

    /**
     * A limit of -1 means nothing is truncated, so ["u1","u2"] becomes "[u1,u2]".
     */
    private fun formatUrl(list: List<String>): String {
        return list.joinToString(
            prefix = "[",
            postfix = "]",
            separator = ",",
            limit = -1,
            truncated = "...",
        ) {
            it
        }
    }

    private fun fileToMultipart(files: List<File>): ArrayList<MultipartBody.Part> {
        val requestBodyList = ArrayList<MultipartBody.Part>()
        for (file in files) {
            // Files that no longer exist are skipped, so the result can be shorter than the input,
            // or empty.
            if (file.exists()) {
                // The suffix check ignores case: "clip.MP4" is sent as video/mp4, "a.jpg" as
                // image/jpg, and anything else as application/octet-stream.
                val requestBody = if (file.absolutePath.endsWith("mp4", true)) {
                    RequestBody.create(MediaType.parse("video/mp4"), file);
                } else if (file.absolutePath.endsWith("jpg", true)) {
                    RequestBody.create(MediaType.parse("image/jpg"), file);
                } else {
                    RequestBody.create(MediaType.parse("application/octet-stream"), file);
                }
                // Every file goes under the same part name "file", with its own file name.
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                requestBodyList.add(part)
            }
        }
        return requestBodyList
    }

}
