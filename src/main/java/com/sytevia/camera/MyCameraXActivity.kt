package com.sytevia.camera

import androidx.camera.video.VideoRecordEvent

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
