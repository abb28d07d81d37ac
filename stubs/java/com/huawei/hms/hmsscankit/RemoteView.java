/*
 * Stand-in for HMS Scan Kit's RemoteView (the embedded camera scan view). There is no camera
 * here: it is a plain dark FrameLayout that accepts the callback and lifecycle calls and never
 * delivers a result.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    private OnResultCallback onResultCallback;
    private final Rect boundingBox;
    private final int[] formats;

    private RemoteView(Context context, Rect boundingBox, int[] formats) {
        super(context);
        this.boundingBox = boundingBox;
        this.formats = formats;
        setBackgroundColor(Color.BLACK);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.onResultCallback = callback;
    }

    /**
     * These lifecycle methods are empty here; in Scan Kit they drive the camera preview and
     * scanning, so here nothing starts or stops.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        onResultCallback = null;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int[] formats = new int[]{0};

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format, int... moreFormats) {
            int[] all = new int[1 + moreFormats.length];
            all[0] = format;
            System.arraycopy(moreFormats, 0, all, 1, moreFormats.length);
            formats = all;
            return this;
        }

        public RemoteView build() {
            if (context == null) {
                throw new IllegalStateException("RemoteView.Builder needs setContext(activity)");
            }
            return new RemoteView(context, boundingBox, formats);
        }
    }
}
