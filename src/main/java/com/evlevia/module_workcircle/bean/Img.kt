/*
 * Describes one image: full and thumbnail URLs, owning task, and comment and praise counters that
 * can change.
 */
package com.evlevia.module_workcircle.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code.
 */
@Parcelize
data class Img(
    val id: Int,
    val imgUrl: String,
    val taskId: String,
    val thumbImgUrl: String,
    var commentNum: Int,
    var praiseNum: Int,
    var praiseFlag: Int

):Parcelable
