package com.dz.module_base.utils

import android.content.Context

/**
 * Contract only; oneKeyLogin reports through a callback taking an Int and two Strings.
 */
interface JPushHelper {
    fun initJPush(context: Context)
    fun checkVerifyEnable(context: Context): Boolean
    fun oneKeyLogin(context: Context, listener: (Int, String, String) -> Unit)
    fun stopJPush(context: Context)
}
