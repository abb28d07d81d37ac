package com.dz.module_work_order.bean

/**
 * A bookable time range of a day, both ends as "HH:mm".
 */
data class HourAreaBean(val startHourMin: String, val endHourMin: String)
