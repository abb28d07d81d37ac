/*
 * Immutable data class of five integer counters, compared and copied by value.
 */
package com.evlevia.module_workcircle.bean

data class MyWorkCircleData(
    val commentNum: Int,
    val fansNum: Int,
    val followNum: Int,
    val praiseNum: Int,
    val workNum: Int
)
