package com.evlevia.module_workcircle.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that fills the space its parent gives it instead of keeping the video's aspect. */
class FullScreenVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    VideoView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
