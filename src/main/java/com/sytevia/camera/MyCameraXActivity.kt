package com.sytevia.camera

import android.app.Activity
import android.os.Bundle
import androidx.camera.video.VideoRecordEvent
import com.dz.module_base.R

/**
 * Photo / video capture screen, started for a result that carries the file in extra "path".
 * CameraX is not available to this build, so the screen only says the camera can't be used and
 * goes back without a result.
 */
class MyCameraXActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_camerax)
        findViewById<android.view.View>(R.id.camera_back).setOnClickListener { finish() }
        setResult(RESULT_CANCELED)
    }
}

/**
 * Event types not listed here share the same fallback label.
 */
fun VideoRecordEvent.getName(): String = when (this) {
	is VideoRecordEvent.Status -> "Status"
	is VideoRecordEvent.Start -> "Started"
	is VideoRecordEvent.Finalize -> "Finalized"
	is VideoRecordEvent.Pause -> "Paused"
	is VideoRecordEvent.Resume -> "Resumed"
	else -> "Error(Unknown)"
}
