package com.dz.module_base.utils.shortcutPermission

import android.app.AppOpsManager
import android.content.Context
import android.os.Build

/**
 * Whether the launcher lets this app add desktop shortcuts. Only MIUI exposes the state (an app op);
 * elsewhere the answer is [PERMISSION_UNKNOWN], and callers go ahead and ask the launcher.
 */
object ShortcutPermission {
    const val PERMISSION_GRANTED = 0
    const val PERMISSION_DENIED = -1
    const val PERMISSION_ASK = 1
    const val PERMISSION_UNKNOWN = 2

    /** MIUI's app op for "install shortcut". */
    private const val MIUI_OP_INSTALL_SHORTCUT = 10017

    @JvmStatic
    fun check(context: Context): Int {
        if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
            return checkOnMiui(context)
        }
        return PERMISSION_UNKNOWN
    }

    private fun checkOnMiui(context: Context): Int {
        return try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getDeclaredMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            when (method.invoke(manager, MIUI_OP_INSTALL_SHORTCUT, context.applicationInfo.uid, context.packageName) as Int) {
                AppOpsManager.MODE_ALLOWED -> PERMISSION_GRANTED
                AppOpsManager.MODE_IGNORED -> PERMISSION_DENIED
                else -> PERMISSION_ASK
            }
        } catch (e: Exception) {
            PERMISSION_UNKNOWN
        }
    }
}
