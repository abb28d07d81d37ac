/*
 * Reports whether the Wi-Fi network, or the active network, is in the CONNECTED state using the
 * legacy NetworkInfo API; missing network info gives false. The extension forms forward to the
 * plain functions.
 */
package com.dz.module_base.utils

import android.net.ConnectivityManager
import android.net.NetworkInfo

fun checkWiFiEnable(connMgr: ConnectivityManager): Boolean {
    return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
}

fun checkActiveEnable(connMgr: ConnectivityManager): Boolean {
    return connMgr.getActiveNetworkInfo()?.state == NetworkInfo.State.CONNECTED
}

@JvmName("checkWiFiEnableExt")
fun ConnectivityManager.checkWiFiEnable(): Boolean = checkWiFiEnable(this)

@JvmName("checkActiveEnableExt")
fun ConnectivityManager.checkActiveEnable(): Boolean = checkActiveEnable(this)
