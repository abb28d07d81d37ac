package com.example.module_schedule.bean

/**
 * One user's shift on shiftDate. Flags are Int codes rather than Boolean, so compare them with 1.
 * Times stay as strings, and data-class equality compares every field, including id.
 */
data class MyShiftBean(
    val createTime: String,//创建时间 yyyy-MM-dd HH:mm:ss
    val delFlag: Int,//删除标示(0-未删除，1-删除)
    val firstShift: Int,//是否首段标识(1-是, 0-否)
    val hasShift: Int,//是否有班次(1-是, 0-否)
    val id: Int,//唯一标示
    val isCalWorkTime: Int,//是否计算工时
    val opeNodeTime: String,//考勤计算临界阈值 开始计算时间
    val opeType: Int,//排班生成方式(1-导入, 2-同班次, 3-编辑设置)
    val opeTypeStr: String,//排班生成方式(1-导入, 2-同班次, 3-编辑设置)
    val orgId: Int,//所属部门
    val projectId: Int,//工程标示
    val restTime: String,//休息时间段, 中横线连接
    val shiftDate: String,//排班日期
    val shiftFlag: Int,//0 未休息 36休息
    val shiftId: Int,//班次标示
    val shiftName: String,//班次名称
    val tenantId: Int,//企业标示
    val userId: Int,//用户标示
    val workEndTime: String,//工作结束时间
    val workHours: String,//工作时长, 单位分钟
    val workStartEndTimeStr: String,//考勤工作时间
    val workStartTime: String,//工作开始时间
    val workTime: Int//工作时长
)
