/*
 * Stand-in for HMS ML Kit's MLFrame: wraps the bitmap a scan analyzer works on.
 */
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

public class MLFrame {
    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    /** The wrapped bitmap (used by the stand-in analyzer). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
