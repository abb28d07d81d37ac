/*
 * One notice with publisher, receiver, status, top flag and end time, all declared as non-null
 * Strings.
 */
package com.dz.module_home.bean

data class NoticeBean(
        var id: String,
        var type: String,
        var title: String,
        var publishTime: String,
        var publishPerson: String,
        var publishPersonId: String,
        var receiverType:String,
        var receiverTargetName:String,
        var status: String,
        var isTop: String,
        var endTime: String
) {
}
