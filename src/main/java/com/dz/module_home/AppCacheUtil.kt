package com.dz.module_home

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/** Size and clean-up of the app's cache folders (My page, 清理缓存). */
object AppCacheUtil {

    /** Total size in bytes of the files under [file]. */
    fun getFolderSize(file: File): Long {
        var size = 0L
        file.listFiles()?.forEach { size += if (it.isDirectory) getFolderSize(it) else it.length() }
        return size
    }

    /** [size] in bytes as "0K", "1.50MB" and so on. */
    fun getFormatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "0K"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = kb
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit]
    }

    /** Deletes the contents of the internal cache and, when mounted, the external cache. */
    fun cleanApplicationData(context: Context) {
        deleteContents(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) deleteContents(context.externalCacheDir)
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { if (it.isDirectory) it.deleteRecursively() else it.delete() }
    }
}
