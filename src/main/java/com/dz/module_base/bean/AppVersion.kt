/*
 * Immutable record of one published app release: the download URL and size, the version string,
 * the update notes and whether the update is forced.
 */
package com.dz.module_base.bean

data class AppVersion (
        val androidApkSize: Long,
        val androidApkUrl: String,
        val appId: Int,
        val appName: String,
        val appOs: Int,
        val createTime: String,
        val forceUpdate: Boolean,
        val id: Int,
        val status: Int,
        val updateInfo: String,
        val versionNumber: String

)
