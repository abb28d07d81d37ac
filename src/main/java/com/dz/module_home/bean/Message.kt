/*
 * One pushed message record; every field is a nullable String, even the read flag and creation
 * date.
 */
package com.dz.module_home.bean

data class Message(
        var targetName: String?,
        var id: String?,
        var pushType: String?,
        var title: String?,
        var content: String?,
        var msgType: String?,
        var msgId: String?,
        var isRead: String?,
        var createDate: String?,
        var url: String?
)
