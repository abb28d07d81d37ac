/*
 * Abstract contract the viewer uses to load any image source into an ImageView, reporting start,
 * success, failure and progress through LoadCallback.
 */
package com.luck.picture.lib.viewer;

import android.widget.ImageView;

public abstract class ImageLoader {

    public interface LoadCallback {
        void onLoadStarted(Object pLoadCallback);
        void onLoadSucceed(Object drawable);
        void onLoadFailed(Object e);
        void onLoading(float progress);
    }

    public abstract void displayImage(Object imgSource, ImageView targetView, final LoadCallback loadCallback);
}
