/*
 * Stand-in for the PhotoView library's PhotoView (a zoomable ImageView). Here it is a plain
 * ImageView (default fit-centre scaling, no pinch zoom), with the usual view constructors
 * so it can be used from layout XML.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
