package com.example.hms_scan;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host has no native YUV-to-JPEG encoder (Robolectric's YuvImage.compressToJpeg answers false),
 * so for the camera-frame tests this writes the frame's luminance plane as a grey JPEG, which is
 * what the code decoder reads.
 */
@Implements(YuvImage.class)
public class HostYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] data = real.getYuvData();
        int[] pixels = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int l = data[(y + rect.top) * real.getWidth() + x + rect.left] & 0xff;
                pixels[y * rect.width() + x] = 0xff000000 | l << 16 | l << 8 | l;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
