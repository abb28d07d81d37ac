package com.dz.module_home.bean

/**
 * One staff entry: an Int rank plus name, image URL, user id and work hours as Strings.
 */
data class StaffBean(
        var rank: Int,
        var staffName: String,
        var headImgUrl: String,
        var userId: String,
        var workHour: String
)
