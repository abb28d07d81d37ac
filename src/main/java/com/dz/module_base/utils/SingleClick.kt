/*
 * isDouble returns true when called within 800 ms of the previous call; every call restarts the
 * window, including calls that return true.
 */
package com.dz.module_base.utils

import android.os.SystemClock

object SingleClick {
    var lastMillon: Long = 0
    val freeTime: Long = 800 // 前后点击的时间间隔

    fun isDouble(): Boolean {
        if (SystemClock.uptimeMillis() - lastMillon <= freeTime) {
            lastMillon = SystemClock.uptimeMillis()
            return true
        }
        lastMillon = SystemClock.uptimeMillis()
        return false
    }
}
