/*
 * Runs the scan screen: once the activity is resumed and the preview surface exists, it opens the
 * camera and creates a CommonHandler that drives decoding; pausing quits that handler and releases
 * the camera. hasSurface records whether the surface is alive, so onResume either starts the
 * camera at once or waits for surfaceCreated. A drawn square viewfinder sits over the preview.
 */
package com.example.hms_scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The code scanner: the camera preview is decoded frame by frame by {@link CommonHandler}, which
 * finishes with the extras "resultString" (the code) and "path" (the saved frame). Extra
 * "scanType": "normal" returns the code to the caller; "login" opens the PC-login confirmation
 * (CodeScanLoginActivity, extra "id") with the code.
 */
@Route(path = "/hms_scan/CaptureActivity")
public class HmsScanActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "HmsScanActivity";

    ScanResultView scanResultView;
    private CameraOperation cameraOperation;
    private CommonHandler handler;
    private SurfaceHolder surfaceHolder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; the surface can outlive a pause, so a
     * resume with it present starts the camera without waiting for a callback.
     */
    private boolean hasSurface;
    private String scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hms_scan);
        scanType = getIntent().getStringExtra("scanType");
        scanResultView = findViewById(R.id.hms_scan_result_view);
        surfaceHolder = ((SurfaceView) findViewById(R.id.hms_scan_surface)).getHolder();
        findViewById(R.id.hms_scan_back).setOnClickListener(v -> finish());
        cameraOperation = new CameraOperation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            initCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Dropping the handler makes the next initCamera build a fresh one for the reopened
        // camera.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        cameraOperation.close();
        // Without a surface the callback registered in onResume is still pending; removing it
        // keeps surfaceCreated from opening the camera while paused.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera() {
        // open throws IOException when there is no back camera, and setPreviewDisplay may throw
        // too; the screen then stays open with a toast and no handler.
        try {
            cameraOperation.open(surfaceHolder);
            if (handler == null) {
                handler = new CommonHandler(this, cameraOperation);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            Toast.makeText(this, R.string.hms_scan_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /** Called by CommonHandler with the result intent just before it finishes this screen. */
    void onScanResult(Intent result) {
        if ("login".equals(scanType)) {
            // The confirmation screen is started by class name with the scanned code as id; any
            // other scanType adds nothing here.
            startActivity(new Intent().setClassName(this, "com.dz.module_home.view.activity.CodeScanLoginActivity")
                    .putExtra("id", result.getStringExtra("resultString")));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** The viewfinder over the preview: a square frame in the middle; clear() redraws it bare. */
    public static class ScanResultView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ScanResultView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        public void clear() {
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Side is two thirds of the shorter dimension, centred: on a 1080×1920 view it is 720,
            // spanning 180..900 across and 600..1320 down.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
