/*
 * Stand-in for CameraX's androidx.camera.video.VideoRecordEvent (androidx.camera:camera-video is
 * not served by Maven Central): the event types only, so that MyCameraXActivity.kt's getName()
 * compiles. Nothing records video here, so no event is ever made.
 */
package androidx.camera.video;

public abstract class VideoRecordEvent {
    VideoRecordEvent() {
    }

    public static final class Start extends VideoRecordEvent {
        private Start() {
        }
    }

    public static final class Finalize extends VideoRecordEvent {
        private Finalize() {
        }
    }

    public static final class Status extends VideoRecordEvent {
        private Status() {
        }
    }

    public static final class Pause extends VideoRecordEvent {
        private Pause() {
        }
    }

    public static final class Resume extends VideoRecordEvent {
        private Resume() {
        }
    }
}
