/*
 * Opens the first back-facing camera, previews it on a surface and hands single preview frames to
 * a Handler on request. open must precede startPreview, and callbackFrame does nothing until
 * preview runs. Each callbackFrame call arms a one-shot callback that takes and clears
 * frameHandler under the instance lock, so a frame reaches at most one requester; stopPreview
 * clears it so a late frame is dropped. Every public method synchronizes on the instance.
 */
package com.example.hms_scan;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for {@link CommonHandler}: preview into the scan screen's surface, and one
 * preview frame at a time to a handler (what 0, arg1 = width, arg2 = height, obj = NV21 bytes).
 */
public class CameraOperation {
    private Camera camera;
    private boolean previewing;
    private Handler frameHandler;

    private final Camera.PreviewCallback frameCallback = (data, cam) -> {
        Handler handler;
        synchronized (CameraOperation.this) {
            handler = frameHandler;
            frameHandler = null;
        }
        if (handler != null && data != null) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.obtainMessage(0, size.width, size.height, data).sendToTarget();
        }
    };

    public synchronized void open(SurfaceHolder holder) throws IOException {
        // Camera.open() returns null when the device has no back-facing camera, hence the explicit
        // check.
        camera = Camera.open();
        if (camera == null) throw new IOException("no back camera");
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Turns only the on-screen preview a quarter turn; the frame bytes sent to the handler
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void close() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        frameHandler = null;
    }

    /** Sends the next preview frame to handler, at the given zoom (1.0 = none). */
    public synchronized void callbackFrame(Handler handler, double zoom) {
        if (camera == null || !previewing) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported() && parameters.getZoomRatios() != null) {
            List<Integer> ratios = parameters.getZoomRatios();
            int index = 0;
            while (index < ratios.size() - 1 && ratios.get(index) < zoom * 100) index++;
            if (parameters.getZoom() != index) {
                parameters.setZoom(index);
                camera.setParameters(parameters);
            }
        }
        frameHandler = handler;
        camera.setOneShotPreviewCallback(frameCallback);
    }
}
