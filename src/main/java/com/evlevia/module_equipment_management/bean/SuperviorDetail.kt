/*
 * Holds one task's details: category, project, creator, executor, execution position and type,
 * time window, status, problem description, suggestion, cause analysis, corrective measure, and
 * lists of images and standards.
 */
package com.evlevia.module_equipment_management.bean

import java.util.ArrayList

/**
 * Every property is a non-nullable val, but both lists are ArrayList, so their contents can still
 * change through those references.
 */
data class SuperviorDetail(
    val categoryId: Int,
    val categoryName: String,
    val createTime: String,
    val creatorId: Int,
    val creatorName: String,
    val delFlag: Int,
    val id: String,
    val imgId: Int,
    val imgList: ArrayList<SuperviorImg>,
    val imgUrl: String,
    val problemDescription: String,
    val projectId: Int,
    val projectName: String,
    val standardList: ArrayList<SuperviorStandard>,
    val suggestion: String,
    val taskDate: String,
    val taskExecutePositionId: String,
    val taskExecutePositionName: String,
    val taskExecuteType: Int,
    val taskExecuteTypeName: String,
    val taskExecutorId: Int,
    val taskExecutorName: String,
    val taskLimitEndTime: String,
    val taskLimitStartTime: String,
    val taskName: String,
    val taskStatus: Int,
    val buttonFlag: Int,
    val taskStatusName: String,
    val causeAnalysis: String,
    val correctiveMeasure: String,
    val tenantId: Int
)
