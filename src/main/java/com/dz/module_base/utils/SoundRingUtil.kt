/*
 * play creates a MediaPlayer for the beep raw resource on the IO dispatcher and starts it. The
 * player releases itself on completion, and failures are logged through XLog instead of thrown.
 */
package com.dz.module_base.utils

import android.content.Context
import android.media.MediaPlayer

import com.dz.module_base.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SoundRingUtil {
    suspend fun play(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                MediaPlayer.create(context, R.raw.beep).apply {
                    setOnCompletionListener { it.release() }
                    start()
                }
            } catch (e: Exception) {
                XLog.e("SoundRingUtil",e.toString())
            }
        }
    }
}
