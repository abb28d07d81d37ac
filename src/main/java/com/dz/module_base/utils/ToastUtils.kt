package com.dz.module_base.utils

import android.widget.Toast
import com.dz.module_base.BaseApplication

/**
 * A short toast on the application context.
 */
object ToastUtils {
    fun show(text: CharSequence) {
        Toast.makeText(BaseApplication.context, text, Toast.LENGTH_SHORT).show()
    }
}
