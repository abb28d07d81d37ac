package com.dz.module_base.utils

import android.content.Context

/**
 * Contract only; oneKeyLogin reports through a callback taking the code, the content and the
 * operator (null when the SDK gives none).
 */
interface JPushHelper {
    fun initJPush(context: Context)
    fun checkVerifyEnable(context: Context): Boolean
    fun oneKeyLogin(context: Context, listener: (Int, String, String?) -> Unit)
    fun stopJPush(context: Context)
}
