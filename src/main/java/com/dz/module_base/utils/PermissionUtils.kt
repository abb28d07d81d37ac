package com.dz.module_base.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request code used by every requestPermission form unless another is given; activities handle
 * the camera grant under it in onRequestPermissionsResult.
 */
const val PERMISSION_REQUEST_CODE = 1000

/**
 * Permissions the app asks for at start-up (HomeActivity). Only those the manifest declares are
 * requested.
 */
private val APP_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_PHONE_STATE
)

fun checkPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** `context.checkPermission(perm)`, or `checkPermission(perm)` inside an Activity. */
@JvmName("checkPermissionExt")
fun Context.checkPermission(permission: String): Boolean = checkPermission(this, permission)

fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int = PERMISSION_REQUEST_CODE) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

fun requestPermission(activity: Activity, permission: String) {
    requestPermission(activity, arrayOf(permission))
}

@JvmName("requestPermissionExt")
fun Activity.requestPermission(permission: String) = requestPermission(this, arrayOf(permission))

@JvmName("requestPermissionExt")
fun Activity.requestPermission(permissions: Array<String>) = requestPermission(this, permissions)

/**
 * Asks once for every permission in [APP_PERMISSIONS] that the manifest declares and that is not
 * granted yet.
 */
fun initAppPermission(activity: Activity) {
    val declared = try {
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toSet() ?: emptySet()
    } catch (e: Exception) {
        emptySet<String>()
    }
    val missing = APP_PERMISSIONS.filter { it in declared && !checkPermission(activity, it) }
    if (missing.isNotEmpty()) {
        requestPermission(activity, missing.toTypedArray())
    }
}

fun hasKitkat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
