/*
 * Holds one work-circle post with its counts, flags, images, comments and praises; only expand can
 * change after construction.
 */
package com.evlevia.module_workcircle.bean

/**
 * expand defaults to false but sits mid-list, so callers that omit it must name every later
 * argument.
 */
data class DynamicBean(
    val commentNum: Int,
    val followFlag: Int,
    val frequency: String,
    val hasImg: Int,
    val id: String,
    val imgFlag: Int,
    val imgList: ArrayList<Img>,
    val orgName: String,
    val positionName: String,
    val praiseFlag: Int,
    val praiseNum: Int,
    val projectId: Int,
    val projectName: String,
    val taskExecutorId: Int,
    val taskExecutorName: String,
    val taskName: String,
    val taskSubmitTime: String,
    var expand: Boolean = false,
    val workCommentList: ArrayList<WorkComment>,
    val workPraiseList: ArrayList<WorkPraise>

)
