/*
 * Holds the detail record of one special plan: its plan-type settings, audit history, schedule
 * frequencies and assignee. It also turns the numeric execute type into a display label.
 */
package com.evlevia.module_equipment_management.bean

/**
 * As a data class, equality, hashing and copy cover every constructor field. Both list fields
 * allow null elements, so anyone iterating them must skip or handle null entries.
 */
data class SpecialPlanDetail(
    val auditButton:Boolean,
    val auditRecordList: List<AuditRecord?>,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val dailyPatrolPlan: Int,//勤务计划配置
    val dailySelfCheckPlan: Int,//自检计划配置
    val dailySpotCheckPlan: Int,//点检计划配置
    val delFlag: Int,
    val frequencyList: List<Frequency?>,
    val holidayFlag: Int,
    val id: Int,
    val maintainPlan:Int,//维保计划
    val meterReadPlan: Int,//抄表计划配置
    val patrolPlan: Int,//巡检计划配置
    val planEndTime: String,
    val planName: String,//计划名称
    val planStartTime: String,
    val planStatus: Int,//状态
    val projectId: Int,
    val projectName: String,//项目名称
    val signButton:Boolean,
    val specialCategoryId:Int,
    val specialCategoryName: String,//专项分类
    val submitButton:Boolean,
    val taskAssignId: Int,//按人员Id
    val taskAssignName: String,//按人员名字
    val taskExecutePositionId: String,//按岗位id
    val taskExecutePositionName: String,
    val taskExecuteType: Int,
    val taskType:Int,
    val tenantId: Int,
    val updateTime: String,
    val updaterId: Int,
    val updaterName: String,
    val withdrawButton:Boolean,
    //执行范围id
    val taskExecuteRangeId:String,
    //执行范围名称
    val taskExecuteRangeName:String
) {
    /**
     * Picks the label for the assignment mode: 1 means by position (the position id and name
     * fields), 2 means by person (the assignee id and name fields). Any other value, such as 0 or
     * 3, gives an empty string.
     */
    fun getExecuteType(): String {
        return when (taskExecuteType) {
            1 -> "按岗位"
            2 -> "按人员"
            else -> ""
        }
    }
}
