package com.example.module_schedule.bean

/**
 * description：休息时间实体
 */
data class RestTimeBean(
    var startTime:String,
    var endTime:String
)
