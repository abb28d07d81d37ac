package com.dz.module_base.utils.shortcutPermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Opens this app's permission page: MIUI's permission editor when present, otherwise the system's
 * app details page, and the settings home as a last resort.
 */
class RuntimeSettingPage(private val context: Context) {

    fun start() {
        val packageName = context.packageName
        val candidates = ArrayList<Intent>()
        if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
            candidates.add(Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", packageName))
        }
        candidates.add(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        )
        candidates.add(Intent(Settings.ACTION_SETTINGS))
        for (intent in candidates) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
                return
            } catch (e: Exception) {
                // Not available on this device: try the next page.
            }
        }
    }
}
