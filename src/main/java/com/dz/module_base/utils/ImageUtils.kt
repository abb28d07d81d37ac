/*
 * Turns image Uris into file paths, compresses and rotates image files, stamps a two-line text
 * band onto an image and saves bitmaps as JPEGs. getRealPathFromUri picks a strategy by API level.
 * Above Q it copies content Uris through copy into a new folder under the external cache dir. From
 * 19 on it resolves document, content and file Uris, using getDataColumn to read MediaStore's data
 * column, and below 19 it queries that column directly. compress decodes the bounds, picks a
 * sample size with computeSize, decodes, rotates by EXIF and writes to createImageFile.
 * addWaterMarker hands its result to saveImage, which also asks the media scanner to index the
 * file.
 */
package com.dz.module_base.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 获取图片绝对路径
 * 按系统版本区分进行处理
 */
fun getRealPathFromUri(context: Context, uri: Uri): String? {
    var realPath: String? = null

    // Q is API 29, so this branch covers API 30 and up; an empty string from the copy becomes
    // null, so callers see one failure value on every branch.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        realPath = uriToFileApiQ(context, uri).ifEmpty { null }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // 如果是4.4及以上系统使用这个方法处理图片
        realPath = getRealPathFromUriAboveApi19(context, uri)
    } else {    // 4.4以下系统使用这个方法处理图片
        realPath = getRealPathFromUriBelowAPI19(context, uri)
    }
    return realPath
}

/*处理URI*/

private fun uriToFileApiQ(context: Context, uri: Uri): String {
    var file: File? = null
    //android10以上转换
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
        // A file Uri needs no copy, so its path is used in place.
        uri.path?.let { file = File(it) }
    } else if (uri.scheme ==
        ContentResolver.SCHEME_CONTENT
    ) {

        val contentResolver = context.contentResolver
        // All columns are queried only to read the display name of the first row; with no row
        // nothing is copied and the result is empty.
        var cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val displayName =
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            var `is`: InputStream? = null
            try {
                `is` = contentResolver.openInputStream(uri)
                val cache: File = context.externalCacheDir!!
                // Each call gets its own folder named by the current millisecond, so two copies
                // with the same display name do not overwrite each other unless they land in the
                // same millisecond.
                val fileName = cache.absolutePath + "/" + System.currentTimeMillis()
                val dir = File(fileName)
                if (!dir.exists()) {
                    dir.mkdir()
                }
                // File(displayName).name keeps only the last path segment, and the canonical check
                // below rejects any name that still resolves outside the new folder; for example
                // ".." resolves to the cache dir itself and throws.
                val target = File(dir.path, File(displayName).name)
                if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                    throw IOException("Invalid file name: $displayName")
                }
                val fos = FileOutputStream(target)
                copy(`is`, fos)
                // file is set only after copy returns, so a copy that throws leaves the result
                // empty.
                file = target
                fos.close()
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        cursor?.close()

    }
    // Any other scheme, a missing row or a caught IOException yields "".
    return file?.absolutePath ?: ""
}

/**
 * Copies in 4 KB chunks until read returns -1. Both streams are closed in finally even when a read
 * throws, and that exception is rethrown as an IOException.
 */
fun copy(ios: InputStream?, fos: FileOutputStream) {
    val bufSize = 1024
    val buffer = ByteArray(bufSize * 4)
    var len = 0

    // 读取一块数据到 buffer，并记录读取的长度
    fun read(): Int {
        // read stores its count in len, so the loop test and the write use the same count; a null
        // stream throws here.
        len = ios?.read(buffer)!!
        return len
    }

    try {
        while (read() != -1) {
            fos.write(buffer, 0, len)
        }
        ios?.close()
        fos.flush()
        fos.close()
    } catch (e: Exception) {
        throw IOException(e)
    } finally {
        ios?.close()
        fos.flush()
        fos.close()
    }
}

/**
 * 专为Android4.4以下版本读取手机图片的方法
 */
private fun getRealPathFromUriBelowAPI19(context: Context, uri: Uri): String? {
    return getDataColumn(context, uri, null, null)
}

/**
 * Reads the legacy data column of the first row matched by uri, selection and selectionArgs. No
 * row, a null uri or any exception during the query gives null, because the catch swallows it.
 */
private fun getDataColumn(
    context: Context,
    uri: Uri?,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    var path: String? = null
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    var cursor: Cursor? = null
    try {
        cursor = context.contentResolver.query(
            uri!!,
            projection,
            selection,
            selectionArgs,
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex: Int = cursor.getColumnIndexOrThrow(projection.get(0))
            path = cursor.getString(columnIndex)
        }
    } catch (e: Exception) {
        if (cursor != null) {
            cursor!!.close()
        }
    } finally {
        cursor?.close()
    }

    return path
}

/**
 * api19后图片uri处理
 */

private fun getRealPathFromUriAboveApi19(
    context: Context,
    uri: Uri
): String? {
    var filePath: String? = null
    if (DocumentsContract.isDocumentUri(context, uri)) {
        // 如果是document类型的 uri, 则通过document id来进行处理
        val documentId = DocumentsContract.getDocumentId(uri)
        if (isMediaDocument(uri)) { // MediaProvider
            // 使用':'分割
            val split = documentId.split(":".toRegex()).toTypedArray()
            // A media document id has the form type:id; for example image:42 gives type image and
            // id 42, which is then looked up by _ID in that type's external MediaStore table.
            val id = split[1]
            val type = split[0]

            val selection = MediaStore.Images.Media._ID + "=?"
            val selectionArgs = arrayOf(id)
            // Types other than image, video and audio give null.
            filePath = when (type) {

                "image" -> getDataColumn(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
                )

                "video" -> getDataColumn(
                    context,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
                )

                "audio" -> getDataColumn(
                    context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
                )

                else -> null
            }
        } else if (isDownloadsDocument(uri)) {
            // The downloads document id is parsed as a long; a non-numeric id leaves the path
            // null.
            val downloadId = documentId.toLongOrNull()
            if (downloadId != null) {
                // For example, id 17 is appended to the public downloads Uri, and that row's data
                // column is read.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), downloadId
                )

                filePath = getDataColumn(context, contentUri, null, null)
            }

        }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
        // 如果是 content 类型的 Uri
        filePath = getDataColumn(context, uri, null, null)
    } else if ("file" == uri.scheme) {
        // 如果是 file 类型的 Uri,直接获取图片对应的路径
        filePath = uri.path
    }
    // Document Uris from other providers, and schemes other than content and file, give null.
    return filePath
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is MediaProvider.
 */

private fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is DownloadsProvider.
 */

private fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.authority
}

fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

/**
 * 计算图片采样率
 * @param srcWidth1 原图宽
 * @param srcHeight1 原图高
 * @return 压缩率
 */
private fun computeSize(srcWidth1: Int, srcHeight1: Int): Int {
    var srcWidth = srcWidth1
    var srcHeight = srcHeight1
    // Odd sides are rounded up to even before the ratio is taken; for example, 1001 becomes 1002.
    srcWidth = if (srcWidth % 2 == 1) srcWidth + 1 else srcWidth
    srcHeight = if (srcHeight % 2 == 1) srcHeight + 1 else srcHeight

    val longSide = Math.max(srcWidth, srcHeight)
    val shortSide = Math.min(srcWidth, srcHeight)

    val scale = shortSide.toFloat() / longSide
    // scale is short side over long side, so it lies in (0, 1]. Ratios above 0.5625 (9:16) step by
    // long side: 4000x3000 gives scale 0.75 and long side 4000, so the result is 2; long sides of
    // 10240 and up are divided by 1280.
    if (scale <= 1 && scale > 0.5625f) {
        if (longSide < 1664) {
            return 1 ?: 0
        } else if (longSide >= 1664 && longSide < 4990) {
            return 2
        } else if (longSide in 4990..10239) {
            return 4
        } else {
            return longSide / 1280
        }
    } else if (scale <= 0.5625f && scale > 0.5f) {
        // Ratios in (0.5, 0.5625] divide the long side by 1280, with a floor of 1; for example,
        // 1920x1080 gives 1.
        return if (longSide / 1280 == 0) 1 else longSide / 1280 ?: 0
    } else {
        // Narrower strips divide the long side by 1280 stretched by the ratio and round up; for
        // example, 3000x1000 gives ceil(3000 / 3840) = 1.
        return Math.ceil((longSide / (1280.0 / scale)).toDouble()).toInt()
    }
}

/**
 * @param path 图片原始路径
 * @param compressQuality <=0 ~ 100
 * @param focusAlpha 是否保留透明通道
 * @return 文件对象
 */
fun compress(path: String, compressQuality: Int, focusAlpha: Boolean): File {
    val newOpts = BitmapFactory.Options()
    // The first decode only fills outWidth and outHeight, which set the sample size for the full
    // decode that follows.
    newOpts.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, newOpts)
    newOpts.inSampleSize = computeSize(newOpts.outWidth, newOpts.outHeight)
    newOpts.inJustDecodeBounds = false
    newOpts.inScaled = false
    // focusAlpha picks ARGB_8888 here and PNG when encoding, so transparency is kept; otherwise
    // RGB_565 and JPEG are used.
    newOpts.inPreferredConfig = if (focusAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
    /**
     * Android 8.0 及以上同时设置输出配置
     */
    if (Build.VERSION.SDK_INT >= 26) {
        newOpts.outConfig = Bitmap.Config.RGB_565
    }
    var bitmap2 = BitmapFactory.decodeFile(path, newOpts)
    val bos = ByteArrayOutputStream()
    val exif = ExifInterface(path)
    val orc = exif.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL
    )//获取图片的旋转角度
    // Only the three rotation orientations turn the bitmap; normal, undefined and mirrored values
    // leave it as decoded.
    if (orc > 0) {
        val degree: Int? = when (orc) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> null
        }
        if (degree != null) {
            bitmap2 = rotatingImage(bitmap2, degree)//按角度旋转图片
        }
    }
    // A null decode skips encoding, so the file below is written with zero bytes; a quality
    // outside 1..100 falls back to 80.
    if (bitmap2 != null) {
        bitmap2.compress(
            if (focusAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
            if (compressQuality <= 0 || compressQuality > 100) 80 else compressQuality,
            bos
        )
        bitmap2.recycle()
    }
    val file = createImageFile()
    val fos = FileOutputStream(file)
    fos.write(bos.toByteArray())
    fos.flush()
    fos.close()
    bos.close()
    return file
}

/**
 * `path.compress(quality, focusAlpha)`: [compress] on this path, or null when it fails.
 */
@JvmName("compressExt")
fun String.compress(compressQuality: Int, focusAlpha: Boolean): File? = try {
    compress(this, compressQuality, focusAlpha)
} catch (e: Exception) {
    null
}

/**
 * 旋转bitmap
 *
 * @param bitmap 原图
 * @param angle 旋转角度
 * @return ‘旋转后的图片
 */
private fun rotatingImage(bitmap: Bitmap, angle: Int): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    // createBitmap with a matrix returns a new bitmap sized to the rotated bounds, so 90 and 270
    // swap width and height; filter true smooths the result.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * 保存图片并通知媒体库扫描
 */
fun saveImage(bitmap: Bitmap, context: Context): File {
    // The file is returned even when writing or the broadcast fails; errors are only printed.
    val file = createImageFile()
    try {
        BufferedOutputStream(FileOutputStream(file)).use { bos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
        }
        // The scan broadcast asks the media store to index the new file, so galleries can list it.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return file
}

/**
 * 以 95 的质量保存图片并通知媒体库扫描
 */
fun saveImageCompress(bitmap: Bitmap, context: Context, quality: Int): File {
    // Same flow as saveImage; the file is returned even when writing fails.
    val file = createImageFile()
    try {
        BufferedOutputStream(FileOutputStream(file)).use { bos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos)
            bos.flush()
        }
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return file
}

/**
 * 水印
 */
fun addWaterMarker(context: Context, path: String, text1: String?, text2: String?): File {
    val bitmap = BitmapFactory.decodeFile(path)
    // The decoded bitmap is immutable, so the drawing is done on a mutable RGB_565 copy.
    val newBit = bitmap.copy(Bitmap.Config.RGB_565, true)
    val canvas = Canvas(newBit)
    val paint = Paint()
    paint.isAntiAlias = true
    paint.color = Color.parseColor("#99000000")
    // All sizes follow the image height. For a height of 4800, the text is 100 px, the translucent
    // black band spans y 4200 to 4800 across the full width, and both lines start at x 109 with
    // baselines at 4431 and 4691.
    paint.textSize = (1 * bitmap.height / 48).toFloat()
    canvas.drawRect(
        0f,
        bitmap.height.toFloat() - 1 * bitmap.height / 8,
        bitmap.width.toFloat(),
        bitmap.height.toFloat(),
        paint
    )
    paint.color = Color.WHITE
    // text1 and text2 must be non-null; text1 is drawn on the upper line.
    canvas.drawText(
        text1!!,
        (1 * bitmap.height / 44).toFloat(),
        (bitmap.height - 1 * bitmap.height / 13).toFloat(),
        paint
    )
    canvas.drawText(
        text2!!,
        (1 * bitmap.height / 44).toFloat(),
        (bitmap.height - 1 * bitmap.height / 44).toFloat(),
        paint
    )
    return saveImage(newBit, context)
}
