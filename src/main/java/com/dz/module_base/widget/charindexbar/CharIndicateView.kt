package com.dz.module_base.widget.charindexbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The large letter shown in the middle of the screen while a [CharIndexBar] is touched.
 * [CharIndexBar.setupWithIndicateView] places it and shows or hides it.
 */
class CharIndicateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#99000000"))
            cornerRadius = 8f * resources.displayMetrics.density
        }
        visibility = GONE
    }

    /** Side of the square the index bar gives this view, in pixels. */
    val preferredSize: Int
        get() = (72f * resources.displayMetrics.density).toInt()
}
