/*
 * Caps a ScrollView's height: a limit from the scrollMaxHeight attribute or from setMaxHeight
 * replaces the parent's height spec with an AT_MOST spec during measurement, so content shorter
 * than the limit keeps its own height.
 */
package com.dz.module_base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.dz.module_base.R

class ExtendedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * -1 means no limit; only positive values cap, so match_parent or wrap_content read from the
     * attribute leave measurement unchanged.
     */
    private var mMaxHeight = -1

    init {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val arr = context.obtainStyledAttributes(attrs,
            R.styleable.ExtendedScrollView)
        mMaxHeight = arr.getLayoutDimension(R.styleable.ExtendedScrollView_scrollMaxHeight, mMaxHeight)
        arr.recycle()
    }

    fun setMaxHeight(maxHeight: Int) {
        mMaxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mMaxHeight > 0) {
            val maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
