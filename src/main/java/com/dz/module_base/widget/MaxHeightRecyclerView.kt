/*
 * Caps a RecyclerView's height in pixels, taken from the maxHeight attribute or from setMaxHeight;
 * while the cap is positive, measurement swaps in an AT_MOST spec of that size, so a list taller
 * than the cap scrolls inside it.
 */
package com.dz.module_base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.R

class MaxHeightRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var mMaxHeight: Int = 0

    init {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val arr = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightRecyclerView)
        mMaxHeight = arr.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight)
        arr.recycle()
    }

    fun setMaxHeight(maxHeight: Int) {
        mMaxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (mMaxHeight > 0) {
            // Example: with a 400 px cap the view measures at most 400 px tall even under an
            // EXACTLY 900 spec; zero, the default, turns the cap off.
            val maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
            super.onMeasure(widthSpec, maxHeightMeasureSpec)
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }
}
