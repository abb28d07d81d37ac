package com.example.module_schedule.bean

import java.util.ArrayList

/**
 * description：班次
 */
data class ShiftBean(
    val personNum: Int,//总人数
    val shiftId: Int,//班次标示
    val isEnable: Int,//是否启用
    val shiftName: String,//班次名称
    val workHours: String,//工作时长
    val workStartTime: String,//开始时间
    val workEndTime: String,//结束时间
    val personList: ArrayList<ShiftPeopleBean>//班次人员

)
