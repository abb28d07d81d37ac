package com.dz.module_base.utils

import android.media.MediaPlayer
import androidx.annotation.RawRes
import com.dz.module_base.BaseApplication

/**
 * Plays one raw sound at a time: a new play stops the sound still playing.
 */
class SoundHelper private constructor() {

    private var player: MediaPlayer? = null

    @Synchronized
    fun play(@RawRes resId: Int) {
        release()
        try {
            // create returns null when the resource cannot be opened; nothing plays then.
            val mp = MediaPlayer.create(BaseApplication.context, resId) ?: return
            mp.setOnCompletionListener { done ->
                synchronized(this) {
                    if (player === done) player = null
                }
                done.release()
            }
            player = mp
            mp.start()
        } catch (e: Exception) {
            XLog.e("SoundHelper", e.toString())
        }
    }

    @Synchronized
    private fun release() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        player = null
    }

    companion object {
        private val holder by lazy { SoundHelper() }

        @JvmStatic
        fun getInstance(): SoundHelper = holder
    }
}
