package com.dz.module_base.net

import com.dz.module_base.bean.FileBean

/**
 * Result of a queued upload.
 */
interface UploadCallback {
    fun onSuccess(data: List<FileBean>)

    fun onFailed(code: Int, message: String)
}
