/*
 * A vertical letter index that splits its padded height into 26 equal cells, A to Z, and maps a
 * touch's y to a cell. Down and move events select that cell, highlight it, show its letter in the
 * indicate view and call the listener, but only when the index changes. Up or cancel clears the
 * selection and hides the indicate view. The indicate view is added to the window's content frame
 * when the bar is attached, or at once if it is set up after attachment.
 */
package com.dz.module_base.widget.charindexbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Vertical A–Z index. Touching or sliding over a letter reports (index, letter) to the listener
 * and shows the letter in the [CharIndicateView] given to [setupWithIndicateView].
 */
class CharIndexBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val chars: List<String> = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12f * resources.displayMetrics.scaledDensity
    }
    /**
     * -1 means no letter is selected and none is highlighted.
     */
    private var selectedIndex = -1
    private var indicateView: CharIndicateView? = null
    private var listener: ((Int, String) -> Unit)? = null

    fun setOnSelectedListener(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    /**
     * Uses [view] to show the touched letter. A view without a parent is added, centred, to the
     * activity's content frame once this bar is attached.
     */
    fun setupWithIndicateView(view: CharIndicateView) {
        indicateView = view
        // When the bar is not yet attached, onAttachedToWindow adds the view later.
        if (isAttachedToWindow) attachIndicateView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachIndicateView()
    }

    private fun attachIndicateView() {
        val view = indicateView ?: return
        // A view that already has a parent is left in place, which also stops it being added again
        // on re-attach.
        if (view.parent != null) return
        // If the content root is not a FrameLayout, the view is never added.
        val content = rootView.findViewById<ViewGroup>(android.R.id.content) as? FrameLayout ?: return
        val size = view.preferredSize
        content.addView(view, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textHeight = paint.descent() - paint.ascent()
        // Width is the text width of "W" plus 12 dp.
        val wantedW = (paint.measureText("W") + 12f * resources.displayMetrics.density).toInt() + paddingLeft + paddingRight
        // Each letter gets 1.3 times the text line height.
        val wantedH = (textHeight * 1.3f * chars.size).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellH = cellHeight()
        if (cellH <= 0f) return
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        // ascent is negative, so this shifts the baseline to centre each letter's glyph box on its
        // cell.
        val baselineOffset = -(paint.descent() + paint.ascent()) / 2f
        chars.forEachIndexed { i, c ->
            paint.color = if (i == selectedIndex) SELECTED_COLOR else NORMAL_COLOR
            paint.isFakeBoldText = i == selectedIndex
            // Each letter sits at the middle of its cell, cellH × (i + 0.5) below the top padding.
            canvas.drawText(c, centerX, paddingTop + cellH * (i + 0.5f) + baselineOffset, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over the gesture while the finger slides
                // along the bar.
                parent?.requestDisallowInterceptTouchEvent(true)
                val cellH = cellHeight()
                if (cellH > 0f) {
                    // With height 520 and no padding, cellH is 20; y 45 gives 2.25, so index 2
                    // ("C"). Touches above or below the bar clamp to 0 or 25.
                    val index = ((event.y - paddingTop) / cellH).toInt().coerceIn(0, chars.size - 1)
                    // Sliding inside one cell does not repeat the callback.
                    if (index != selectedIndex) {
                        selectedIndex = index
                        indicateView?.apply {
                            text = chars[index]
                            visibility = VISIBLE
                        }
                        listener?.invoke(index, chars[index])
                        invalidate()
                    }
                }
                // Consuming ACTION_DOWN is what keeps the move and up events of the gesture coming
                // here.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedIndex = -1
                indicateView?.visibility = GONE
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Zero or less when padding fills the height; onDraw and onTouchEvent check for that first.
     */
    private fun cellHeight(): Float = (height - paddingTop - paddingBottom) / chars.size.toFloat()

    companion object {
        private val NORMAL_COLOR = Color.parseColor("#666666")
        private val SELECTED_COLOR = Color.parseColor("#3D7EFF")
    }
}
