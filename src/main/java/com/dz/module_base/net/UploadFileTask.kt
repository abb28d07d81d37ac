package com.dz.module_base.net

import java.io.File

/**
 * One queued upload: by file names or by files. When it has run, it leaves the queue so the next
 * task starts.
 */
class UploadFileTask(
    val filenames: List<String>? = null,
    val files: List<File>? = null,
    private val callback: UploadCallback,
    private val retry: Int,
    private val projectId: String?
) : Runnable {

    override fun run() {
        try {
            if (filenames != null) {
                UploadUtil.uploadFile(filenames, callback, projectId, retry)
            } else if (files != null) {
                UploadUtil.uploadFile(files, callback, projectId, retry)
            }
        } finally {
            UploadUtil.removeTask(this)
        }
    }
}
