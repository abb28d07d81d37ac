/*
 * Service that refuses binding, since onBind returns null, and adds no onCreate work.
 */
package com.dz.module_home.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FloatService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }
}
