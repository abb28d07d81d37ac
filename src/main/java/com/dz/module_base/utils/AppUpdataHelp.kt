/*
 * Shows an upgrade dialog as soon as an instance is built, because the init block calls
 * updataDialog. Confirming the dialog downloads the APK with OkHttp into the app's external
 * downloads folder and shows a progress dialog while it loads. When the download finishes, it
 * launches the system installer. The companion isNewer compares version strings separately from
 * this flow.
 */
package com.dz.module_base.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.dz.module_base.R
import com.dz.module_base.bean.AppVersion
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AppUpdataHelp(val context: Context, val appVersion: AppVersion) {

    companion object {
        /**
         * Whether [remote] is newer than [local]: the dot-separated parts are compared one by one as
         * numbers, a missing part counting as 0, so "0.9.9" is older than "1.0". A part that is not a
         * number throws.
         */
        fun isNewer(remote: String, local: String): Boolean {
            val r = remote.split(".").map { it.toInt() }
            val l = local.split(".").map { it.toInt() }
            // Example: "1.2.10" vs "1.2.9" compares part by part to 0, 0, 1, so the first non-zero
            // is 1 and the result is true. Equal versions have no non-zero part, so firstOrNull
            // gives null and the result is false.
            return (0 until maxOf(r.size, l.size)).map { r.getOrElse(it) { 0 }.compareTo(l.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } == 1
        }
    }

    fun updataDialog(context: Context, appVersion: AppVersion) {
        val alertDialog = AlertDialog.Builder(context, R.style.BottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_app_upgrade, null, false)
        alertDialog.setView(view)

        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_upgrade_info = view.findViewById<TextView>(R.id.tv_upgrade_info)
        val tv_upgrade_feature = view.findViewById<TextView>(R.id.tv_upgrade_feature)
        val tv_sure = view.findViewById<TextView>(R.id.tv_sure)
        val tv_later = view.findViewById<TextView>(R.id.tv_later)

        // show() returns the AlertDialog, so the cancel settings below apply to the dialog already
        // on screen.
        val dialog = alertDialog.show()

        // A forced update hides the later button and blocks back-press and outside taps, so the
        // only way out is to download.
        if (appVersion.forceUpdate) {
            tv_later.visibility = View.GONE
            dialog.setCancelable(false)
        }
        dialog.setCanceledOnTouchOutside(!appVersion.forceUpdate)

        tv_title.text = "更新说明"

        val builder = StringBuilder()
        builder.append("版本: ${appVersion.versionNumber}")
        builder.append("\n")

        if (appVersion.androidApkSize > 0) {
            // Divides bytes by 1024 × 1024. For example, 5242880 bytes gives 5.0, which prints as
            // "5.00M". With the "#.00" pattern, a size under 1 MB prints without a leading zero,
            // such as ".50M".
            val sMB = appVersion.androidApkSize * 1.0f / 1048576
            builder.append("包大小: ${DecimalFormat("#.00").format(sMB)}M")
            builder.append("\n")
        }

        appVersion.createTime?.takeIf { it.isNotEmpty() }?.run {
            builder.append("更新时间: ${appVersion.createTime}")
        }
        tv_upgrade_info.text = builder.toString()

        tv_upgrade_feature.text = appVersion.updateInfo

        // Dismisses first, then starts the download only if a URL is present; otherwise it shows a
        // toast.
        tv_sure.setOnClickListener {
            dialog.dismiss()
            if (!TextUtils.isEmpty(appVersion.androidApkUrl)) {
                downloadNewApk(context, appVersion.androidApkUrl, appVersion.versionNumber)
            } else ToastUtils.show("apk下载地址为空")
        }

        tv_later.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun downloadNewApk(context: Context, downUrl: String, apkName: String) {
        // Every plain file left in the app's downloads folder is deleted before the download.
        // Subfolders are left in place.
        val storePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        storePath?.takeIf { it.exists() && it.isDirectory }?.run {
            listFiles().forEach {
                if (it?.exists() == true && it.isFile) it.delete()
            }
        }

        val progressDialog = ProgressDialog(context)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setTitle("正在下载新版本...")
        // The dialog cannot be dismissed by the user; it closes only in onFailure or in the
        // finally block of onResponse.
        progressDialog.setCancelable(false)
        progressDialog.show()

        val request = Request.Builder().url(downUrl).build()
        // enqueue runs the request asynchronously, and OkHttp calls these callbacks on its own
        // worker thread.
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                progressDialog.dismiss()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()!!
                    if (response.isSuccessful && body != null) {
                        val length = body.contentLength()
                        val input: InputStream = body.byteStream()
                        val file = File(storePath, "$apkName.apk")
                        // Resolves the canonical path so that an apkName containing separators or
                        // ".." cannot place the file outside storePath. The IOException is caught
                        // below, so nothing is installed.
                        if (file.canonicalFile.parentFile != (storePath ?: File("")).canonicalFile) {
                            throw IOException("Invalid apk name: $apkName")
                        }
                        FileOutputStream(file).use { fos ->

                        var a = 0L
                        var b: Int
                        val buf = ByteArray(2048)
                        // Copies in 2048-byte chunks. Example: 1048576 of 4194304 bytes gives 25%.
                        // contentLength is -1 when the size is unknown, so the bar is updated only
                        // when length is positive.
                        while (input.read(buf).also { b = it } != -1) {
                            fos.write(buf, 0, b)
                            a += b
                            val progress = (a * 100.0f / length).toInt()
                            if (length > 0) progressDialog.progress = progress
                        }
                        fos.flush()
                        body.close()
                        input.close()
                        fos.close()
                        }
                        // Runs after use has closed the stream, so the installer sees the complete
                        // file.
                        openAPK(context, file)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    response.close()
                    progressDialog.dismiss()
                }
            }
        })
    }

    //安装apk
    internal fun openAPK(context: Context, files: File) {
        val file = files.absolutePath
        val intent = Intent(Intent.ACTION_VIEW)
        var contentUri: Uri?
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            contentUri = FileProvider.getUriForFile(context, "com.dz.dzwy.fileprovider", File(file))
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        } else {
            contentUri = Uri.fromFile(files)
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * Declared last, so it runs after the constructor properties are set; building the object
     * shows the dialog.
     */
    init {
        updataDialog(context, appVersion)
    }

}
