/*
 * Draws a centred horizontal row of small round dots, one per page, rebuilt by setViews and
 * recoloured by setSelect so the chosen dot is white and the rest grey.
 */
package com.evlevia.module_workcircle.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/** A row of page dots: one per image, the selected one highlighted. */
class MyFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViews(count: Int) {
        removeAllViews()
        // Six dp in pixels, used for the dot and split into half-size margins on each side: at
        // density 2, 12 px dots with 6 px on either side.
        val size = (6 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply {
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            })
        }
        setSelect(0)
    }

    fun setSelect(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i).background as? GradientDrawable)
                ?.setColor(if (i == position) Color.WHITE else Color.GRAY)
            getChildAt(i).isSelected = i == position
        }
    }
}
