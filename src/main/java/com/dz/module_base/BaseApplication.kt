package com.dz.module_base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.utils.XLog

/**
 * The app's base Application: keeps the application context for the modules, opens the log and
 * sets up ARouter.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        XLog.init(this)
        ARouter.init(this)
    }

    companion object {
        @get:JvmName("appContext")
        lateinit var context: Context

        fun getContext(): Context = context
    }
}
