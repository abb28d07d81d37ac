/*
 * Helpers for app file handling: they build content or file URIs for sharing, create
 * timestamp-named files under the app's external pictures folder, compress images with Luban, and
 * write a file or folder tree into a caller-supplied ZipOutputStream. Each helper stands alone.
 * The creators only return File objects, and the zip helper leaves closing the stream to the
 * caller.
 */
package com.dz.module_base.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.dz.module_base.BaseApplication
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * From API 24 (N), a FileProvider content URI is used; its authority is the package name plus
 * ".fileProvider".
 */
fun getUriForFile(context: Context, file: File): Uri? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(
            context.applicationContext,
            context.applicationInfo.packageName + ".fileProvider", file
        )
    } else {
        Uri.fromFile(file)
    }
}

/** `context.getUriForFile(file)`. */
@JvmName("getUriForFileExt")
fun Context.getUriForFile(file: File): Uri? = getUriForFile(this, file)

/**
 * Creates the folder but not the file. The name is the current time in milliseconds plus ".jpg",
 * so two calls within one millisecond return the same file.
 */
fun createImageFile(): File {
    val path = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/image"
    val dir = File(path)
    if (!dir.exists()) {
        dir.mkdirs()
    }

    val storageDir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/image/"
    val imageFileName = System.currentTimeMillis().toString() + ".jpg"
    return File(storageDir, imageFileName)
}

/**
 * Same scheme under "/ucs/file"; without a name, the file is named by the millisecond timestamp
 * with no extension.
 */
fun createFile(name: String? = null): File {
    val path = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/file"
    val dir = File(path)
    if (!dir.exists()) {
        dir.mkdirs()
    }

    val storageDir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/file/"
    val imageFileName = name ?: System.currentTimeMillis().toString()
    return File(storageDir, imageFileName)
}

fun lubanCompress(path: String, context: Context, listence: (compressPath: String) -> Unit) {
    // ignoreBy(80) leaves images at or under 80 KB uncompressed; output goes to the pictures
    // folder.
    Luban.with(context).load(path).ignoreBy(80)
            .setTargetDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath())
            .filter(object : CompressionPredicate {
                override fun apply(path: String): Boolean {
                    // Empty paths and GIFs, in any letter case, are excluded from compression.
                    return (!TextUtils.isEmpty(path) && !path.toLowerCase(Locale.getDefault()).endsWith(".gif"))
                }
            }).setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    File(path).deleteOnExit()
                    listence.invoke(file.absolutePath)
                }

                override fun onStart() {

                }

                override fun onError(e: Throwable?) {
                    // On error, the original path is passed on, so the callback always receives a
                    // path.
                    listence.invoke(path)
                }
            }).launch()
}


/**
 * 方法描述：zip格式压缩文件的文件夹
 *
 * @param srcFile  源文件
 * @param rootPath 根目录
 * @param zos      ZipOutputStream
 * @param comment  压缩注释
 * @return 是否压缩成功
 */
@Throws(IOException::class)
fun zipFile(srcFile: File, rootPath: String, zos: ZipOutputStream, comment: String): Boolean {

    // Joins the root and the name with exactly one separator. For example, "docs" and "docs/" with
    // a.txt both give "docs/a.txt".
    val curPath = rootPath + (if (rootPath.endsWith(File.separator)) "" else File.separator) + srcFile!!.name
    if (srcFile!!.isDirectory) {//如果是目录,递归获取目录下文件对象，添加到zip中
        val files = srcFile!!.listFiles()
        // An empty folder is stored as an entry ending in "/", so it survives in the archive.
        if (files == null || files!!.isEmpty()) {//如果是空文件夹，那么只需要在目标文件夹中以当前文件夹名建立一个文件夹
            val ze = ZipEntry("$curPath/")
            ze.setComment(comment)
            zos.putNextEntry(ze)
            zos.closeEntry()
        } else {
            for (i in files!!.indices) {
                // Recurses with curPath as the new root so that entries keep their relative
                // nesting, and stops at the first false.
                if (!zipFile(files!![i], curPath, zos, comment)) return false
            }
        }
    } else {//如果是文件，直接压缩该给文件
        var bis: BufferedInputStream? = null
        try {
            bis = BufferedInputStream(FileInputStream(srcFile!!))
            //把文件以压缩的形式写入到zip压缩文件中
            val ze = ZipEntry(curPath)
            ze.setComment(comment)
            zos!!.putNextEntry(ze)
            val buf_size = 1024
            val buffer = ByteArray(buf_size)
            // Streams the file in 1024-byte chunks into the current entry.
            var len = bis!!.read(buffer, 0, buffer.size)
            while (len != -1) {
                zos!!.write(buffer, 0, len)
                len = bis!!.read(buffer, 0, buffer.size)
            }
            zos!!.closeEntry()

        } finally {
            // Only the input is closed here. The zip stream is just flushed, so the caller must
            // finish and close it.
            bis?.close()
            zos?.flush()
        }
    }
    return true
}
