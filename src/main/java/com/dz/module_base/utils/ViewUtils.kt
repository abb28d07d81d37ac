/*
 * Converts between dp, sp and px using the display density, reads the status bar height from
 * system resources, and adds a click listener that drops a click arriving within 200 ms of the one
 * before it.
 */
package com.dz.module_base.utils

import android.content.Context
import android.view.View

/**
 * A single file-level value shared by every view, so a click on one view shortly after a click on
 * another is dropped as well.
 */
private var lastClickTime: Long = 0//上次点击的时间

fun getStatusBarHeight(context: Context): Int {
    val resourceID = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceID > 0)
        context.resources.getDimensionPixelSize(resourceID)
    else 0
}

fun dip2px(context: Context, dipValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5,
    // which becomes 28.
    return (dipValue * scale + 0.5f).toInt()
}

/** `context.dip2px(dp)`, or `dip2px(dp)` inside a Context. */
@JvmName("dip2pxExt")
fun Context.dip2px(dipValue: Float): Int = dip2px(this, dipValue)

fun px2dip(context: Context, pxValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

fun sp2px(context: Context, spValue: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5f).toInt()
}


fun px2sp(context: Context, pxValue: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (pxValue / fontScale + 0.5f).toInt()
}

fun View.setOnSingleClickListener(l: View.OnClickListener) {
    this.setOnClickListener {
        val currentTime = System.currentTimeMillis()
        val interval = currentTime - lastClickTime
        // Updated even when a click is dropped, so continuous rapid tapping keeps being ignored.
        lastClickTime = currentTime
        // 重复点击事件有效间隔 200ms
        if (interval >= 200L) {
            l.onClick(it)
        }
    }
}
