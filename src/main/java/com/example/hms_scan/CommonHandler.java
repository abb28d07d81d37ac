/*
 * Runs a frame-by-frame barcode scan for a scanning activity and ends it once a code is read. The
 * constructor starts a background thread whose handler receives camera frames requested through
 * restart; each frame becomes a bitmap and is decoded, then either another frame is requested or
 * the result is posted to this handler. handleMessage saves the last frame as a rotated JPEG,
 * beeps, returns text and path to the activity and finishes it. tempBitmap is written on the
 * decode thread and read here; quit stops the preview and that thread.
 */
package com.example.hms_scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Scan processing thread management class
 *
 */
public final class CommonHandler extends Handler {
    private static final String TAG = "MainHandler";

    private CameraOperation cameraOperation;

    private Activity activity;

    private HandlerThread decodeThread;

    private Handler decodeHandle;

    private MediaPlayer player;

    private static final double DEFAULT_ZOOM = 1.0;

    private Bitmap tempBitmap;

    public CommonHandler(final Activity activity, CameraOperation cameraOperation) {
        this.cameraOperation = cameraOperation;
        this.activity = activity;
        player = MediaPlayer.create(activity, R.raw.beep);
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        // Frame messages carry width in arg1, height in arg2 and NV21 bytes in obj, the layout
        // decodeSyn and convertToBitmap read.
        decodeHandle = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                final HmsScan[] obj =
                    CommonHandler.this.decodeSyn(message.arg1, message.arg2, (byte[]) message.obj, activity, 0);

                if (obj != null && obj.length != 0) {
                    // Scaling processing.
                    if (TextUtils.isEmpty(obj[0].getOriginalValue()) && obj[0].getZoomValue() != DEFAULT_ZOOM) {
                        CommonHandler.this.restart(obj[0].getZoomValue());
                    } else {
                        if (TextUtils.isEmpty(obj[0].getOriginalValue())) {
                            CommonHandler.this.restart(DEFAULT_ZOOM);
                        } else {
                            // Only a decoded value ends the loop here: the result goes to this
                            // handler with the frame message's what and no further frame is
                            // requested, so a what other than 0 or 1 leaves scanning stopped.
                            Message msg = new Message();
                            msg.what = message.what;
                            msg.obj = obj;
                            CommonHandler.this.sendMessage(msg);
                        }
                    }

                } else {
                    CommonHandler.this.restart(DEFAULT_ZOOM);
                }
            }
        };
        cameraOperation.startPreview();
        restart(DEFAULT_ZOOM);
    }

    /**
     * synchronously
     */
    private HmsScan[] decodeSyn(int mWidth, int mHeight, byte[] mData, Activity activity, int mode) {
        // Kept in a field so handleMessage can save the frame that produced the result; each frame
        // replaces it.
        tempBitmap = convertToBitmap(mWidth, mHeight, mData);
        // Input bitmap parsing barcode
        return ScanUtil.decodeWithBitmap(activity, tempBitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(mode).setPhotoMode(false).create());

    }

    private Bitmap convertToBitmap(int mWidth, int mHeight, byte[] mData) {
        YuvImage image = new YuvImage(mData, ImageFormat.NV21, mWidth, mHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, mWidth, mHeight);
        // Round-trips the whole NV21 frame through a quality-100 JPEG to obtain a Bitmap, as
        // YuvImage offers no direct Bitmap conversion.
        image.compressToJpeg(rect, 100, baos);
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        return bitmap;
    }

    /**
     * asynchronous
     */
    private void decodeAsyn(int mWidth, int mHeight, byte[] mData, Activity activity, int mode) {
        Bitmap bitmap = convertToBitmap(mWidth, mHeight, mData);
        MLFrame mlFrame = MLFrame.fromBitmap(bitmap);

        HmsScanAnalyzerOptions options =
            new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(mode).create();

        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);

        analyzer.analyzInAsyn(mlFrame)
            .addOnSuccessListener(new OnSuccessListener<List<HmsScan>>() {
                @Override
                public void onSuccess(List<HmsScan> results) {
                    // A result counts only if the first entry exists and has a non-empty value;
                    // the message keeps the default what of 0, so handleMessage takes the
                    // save-and-finish path, yet another frame is still requested.
                    if (results != null && results.size() > 0 && results.get(0) != null && !TextUtils
                        .isEmpty(results.get(0).getOriginalValue())) {
                        HmsScan[] hmsScans = new HmsScan[results.size()];
                        Message message = new Message();
                        message.obj = results.toArray(hmsScans);
                        CommonHandler.this.sendMessage(message);
                        CommonHandler.this.restart(DEFAULT_ZOOM);
                    } else {
                        CommonHandler.this.restart(DEFAULT_ZOOM);
                    }
                    bitmap.recycle();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, e);
                    CommonHandler.this.restart(DEFAULT_ZOOM);
                    bitmap.recycle();
                }
            });
    }

    @Override
    public void handleMessage(Message msg) {

        Log.e(TAG, String.valueOf(msg.what));
        // remove other
        removeMessages(1);

        if (msg.what == 0) {

            // The file is created even when no frame bitmap exists, so the returned path may point
            // to an empty file.
            File photoFile = createImageFile();
            if (tempBitmap != null) {
                Bitmap bmp = null;

                Matrix m = new Matrix();
                // The frame is rotated 90 degrees before saving; both bitmaps are recycled
                // afterwards, so tempBitmap must not be used until the next frame replaces it.
                m.postRotate((float) 90);
                bmp = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, true);

                try (BufferedOutputStream bufferedOutputStream
                        = new BufferedOutputStream(new FileOutputStream(photoFile))) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempBitmap.recycle();
                bmp.recycle();
            }

            if (player != null) {
                player.start();
            }

            Intent intent = new Intent();

            // Both senders post a non-empty HmsScan array here; only the first code's value is
            // returned.
            intent.putExtra("resultString", ((HmsScan[]) msg.obj)[0].getOriginalValue());
            intent.putExtra("path", photoFile.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, intent);
            ((HmsScanActivity) activity).onScanResult(intent);
            activity.finish();
        } else if (msg.what == 1) {
            ((HmsScanActivity) activity).scanResultView.clear();
        }
    }

    /**
     * Exit thread
     */
    public void quit() {
        try {
            // The player is released a second after quit, leaving time for a beep started by
            // handleMessage, and nulled so a later handleMessage skips playback.
            postDelayed(() -> {
                if (player != null) {
                    player.release();
                    player = null;
                }
            }, 1000);
            cameraOperation.stopPreview();
            // Quitting the looper stops frame decoding; join waits at most 500 ms and an interrupt
            // is only logged.
            decodeHandle.getLooper().quit();
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Start a scan
     *
     * @param scale Viewfinder Scaling Parameter
     */
    public void restart(double scale) {

        // Requests one frame for the decode thread at the given scale; each decode outcome that
        // continues scanning calls this again, so frames are processed one at a time.
        cameraOperation.callbackFrame(decodeHandle, scale);
    }

    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        try {
            return File.createTempFile(
                imageFileName,  /* Prefix */
                ".jpg",         /* Suffix */
                storageDir      /* Directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            // If the temporary file cannot be created, a fixed name in the same directory is used
            // and created if absent; errors are only logged, so the file may not exist.
            File file = new File(storageDir, imageFileName + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return file;
        }
    }
}
