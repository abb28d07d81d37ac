/*
 * isDouble returns true when called within 10 seconds of the previous call; every call resets the
 * timestamp, so a steady stream of calls keeps returning true.
 */
package com.dz.module_base.utils

import android.os.SystemClock

object OfflineMostPost {
    var lastMillon: Long = 0
    val freeTime: Long = 10000 // 前后两次的时间间隔

    fun isDouble(): Boolean {
        if (SystemClock.uptimeMillis() - lastMillon <= freeTime) {
            lastMillon = SystemClock.uptimeMillis()
            return true
        }
        lastMillon = SystemClock.uptimeMillis()
        return false
    }
}
