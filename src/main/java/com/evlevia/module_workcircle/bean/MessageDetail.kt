/*
 * Holds one task's detail: executor, project, organization, submit time, counters and flags, plus
 * lists of Img, WorkComment and WorkPraise.
 */
package com.evlevia.module_workcircle.bean

/**
 * Every field is val, but the ArrayList contents and each Img's counters can still change in
 * place.
 */
data class MessageDetail(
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
    val avatar: String,
    val taskName: String,
    val taskSubmitTime: String,
    val workCommentList:  ArrayList<WorkComment>,
    val workPraiseList:  ArrayList<WorkPraise>
)
