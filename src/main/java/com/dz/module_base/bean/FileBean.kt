/*
 * Holds one uploaded file's ids, URL and type, plus its thumbnail's URL and id.
 */
package com.dz.module_base.bean

data class FileBean(
        val fileType: String,
        val url: String,
        val fileId: String,
        val thumbImgUrl: String,
        val thumbImgFileId: String,
        val originalFileName: String
)
