package com.dz.module_base.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dz.module_base.BaseApplication

/**
 * A short toast on the application context, shown on the main thread whichever thread asks.
 */
object ToastUtils {
    fun show(text: CharSequence) {
        val toast = Runnable { Toast.makeText(BaseApplication.context, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
