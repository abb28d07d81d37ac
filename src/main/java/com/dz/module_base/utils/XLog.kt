/*
 * Wraps the Mars Xlog native logger in a singleton that writes only while the appender is open,
 * and uploads the logs as one zip. init opens the appender on a cache directory and a log
 * directory and sets hasInit. Every log method returns silently while hasInit is false. reportLog
 * flushes and closes the appender, zips each .xlog file from both directories, uploads the zip,
 * then calls init again, so logging resumes after success, failure or a zipping error.
 */
package com.dz.module_base.utils

import android.content.Context
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.UploadCallback
import com.dz.module_base.net.UploadUtil
import com.iflytek.cloud.msc.util.FileUtil
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Xlog 日志
 */

object XLog {
    /**
     * Gates every log call and flush; cleared by appenderClose and by a failed init, which lets a
     * later init run again.
     */
    var hasInit = false
    var cachePath: String? = null //工作目录
    var logPath: String? = null //日志目录

    /**
     * Runs once, on first access to the object, so both native libraries are loaded in this order
     * before any Xlog call.
     */
    init {
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
    }


    fun init(context: Context) {
        if (hasInit) return
        // Set before opening so that a repeat or nested call returns early.
        hasInit = true
        cachePath = context.cacheDir.absolutePath + "/xlog"
        logPath = context.filesDir?.absolutePath + "/xlog"
        try {
            Log.setLogImp(Xlog())
            Log.setConsoleLogOpen(false)
            Log.appenderOpen(
                2,
                0,
                cachePath,
                logPath,
                "DZ",
                3
            )
            // Logged only after hasInit is true, because v would otherwise drop it.
            v("Xlog","Xlog 初始化完成")
        } catch (e: Exception) {
            // Resetting lets the next init call retry instead of returning early.
            hasInit = false
        }
    }

    fun appenderFlush() {
        if (!hasInit) return
        Log.appenderFlush()
    }

    fun appenderClose() {
        // Cleared before closing so later log calls return early instead of reaching a closed
        // appender.
        hasInit = false
        Log.appenderClose()
    }


    /**
     * 输出日志
     */
    fun i(tag: String, msg: String) {
        if (!hasInit) return
        Log.i(tag, msg)
    }

    /**
     * 输出日志
     */
    fun w(tag: String, msg: String) {
        if (!hasInit) return
        Log.w(tag, msg)
    }

    /**
     * 输出日志
     */
    fun e(tag: String, msg: String) {
        if (!hasInit) return
        Log.e(tag, msg)
    }

    /**
     * 输出日志
     */
    fun v(tag: String, msg: String) {
        if (!hasInit) return
        Log.v(tag, msg)
    }

    /**
     * 输出日志
     */
    fun d(tag: String, msg: String) {
        if (!hasInit) return
        Log.d(tag, msg)
    }


    /**
     * 打包日志并上报
     */
    suspend fun reportLog(
        context: Context,
        finishCallback: ((code: Int, msg: String) -> Unit)? = null
    ) {
        return withContext(Dispatchers.IO) {
            // Flushing and then closing makes buffered entries reach the files and stops further
            // writes while they are zipped.
            appenderFlush()
            appenderClose()
            var zipFile: File? = null
            var zos: ZipOutputStream? = null
            val fileList = arrayListOf<String>()
            try {
                // Named by userId. An existing file with that name is reused, and FileOutputStream
                // truncates it.
                zipFile =  File(
                    context.cacheDir.absolutePath + "/xlog_" + PreferenceManager.userId + ".zip"
                )
                if (!zipFile.exists()) {
                    zipFile.createNewFile()
                }
                zos = ZipOutputStream(FileOutputStream(zipFile))

                //把 xlog 目录下所有的日志增加到压缩包
                val cacheDir = File(cachePath ?: context.cacheDir.absolutePath + "/xlog")
                if (cacheDir.exists()) {
                    // listFiles returns null for an unreadable directory, so ?. skips it. Each
                    // path is recorded for deletion after a successful upload.
                    cacheDir.listFiles { _, name ->
                        name.endsWith(".xlog")
                    }?.forEach { file ->
                        fileList.add(file.absolutePath)
                        zipFile(file, cacheDir.absolutePath, zos!!, "")
                    }
                }
                val filesDir = File(logPath ?: context.filesDir.absolutePath + "/xlog")
                if (filesDir.exists()) {
                    filesDir.listFiles { _, name ->
                        name.endsWith(".xlog")
                    }?.forEach { file ->
                        fileList.add(file.absolutePath)
                        zipFile(file, filesDir.absolutePath, zos!!, "")
                    }
                }
            } catch (e: Exception) {
                e("XLog","上传失败，${e.message}")
                // zipFile is nulled so no upload starts. The else branch still reinitializes
                // logging.
                finishCallback?.invoke(-1, e.message ?: "")
                zipFile = null
            }finally {
                // finish writes the archive's closing entries before close. It runs in finally, so
                // it also runs after a failure.
                zos?.finish()
                zos?.close()
            }

            if (zipFile != null) {
                UploadUtil.addTask(zipFile, object : UploadCallback {
                    override fun onSuccess(data: List<FileBean>) {
                        // Sources are deleted only on success, so a failed upload keeps the logs
                        // for the next report.
                        fileList.forEach { path ->
                            FileUtil.deleteFile(path)
                        }
                        FileUtil.deleteFile(zipFile.absolutePath)

                        init(context)  //重新初始化后继续写日志

                        finishCallback?.invoke(0, "上传成功")

                        i("XLog","日志上传成功")
                    }

                    override fun onFailed(code: Int, message: String) {
                        // On failure only the zip is removed, and the .xlog files stay for a
                        // retry.
                        FileUtil.deleteFile(zipFile.absolutePath)

                        init(context)  //重新初始化后继续写日志

                        finishCallback?.invoke(-1, message)
                        e("XLog","日志上传失败，($code :: $message )")
                    }
                }, null, 3)
            } else {
                init(context)
            }
        }
    }


}
