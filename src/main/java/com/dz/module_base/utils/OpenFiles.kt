package com.dz.module_base.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

/**
 * Opens a local file in another app, chosen by the file's MIME type, through the app's
 * FileProvider (see [getUriForFile]).
 */
object OpenFiles {

    @JvmStatic
    fun open(context: Context, file: File?) {
        if (file == null || !file.exists()) {
            snackBar("文件不存在")
            return
        }
        // FileProvider refuses files outside the paths the manifest's provider declares.
        val uri = try {
            getUriForFile(context, file)
        } catch (e: IllegalArgumentException) {
            null
        }
        if (uri == null) {
            snackBar("无法打开该文件")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, getMimeType(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            snackBar("没有可以打开该文件的应用")
        }
    }

    /** MIME type from the file extension; unknown or missing extensions give any type. */
    private fun getMimeType(file: File): String {
        val extension = file.extension.lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}
