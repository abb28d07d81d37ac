/*
 * A custom-drawn on/off toggle whose whole look comes from one float, fraction, running from 0 to
 * 1. It sets both the thumb position and the mix of the off and on track colours. setChecked lets
 * the superclass store the state, then either animates fraction from its current value over 200 ms
 * or, before attachment and layout, jumps straight to the end value. jumpDrawablesToCurrentState
 * snaps fraction to the checked state and stops any running animation. onDraw reads fraction again
 * on every frame.
 */
package com.dz.module_base.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton

/**
 * An on/off switch drawn as a rounded track with a round thumb. A click toggles [isChecked]
 * before the click listener runs, so the listener reads the new state.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CompoundButton(context, attrs, defStyleAttr) {

    // CompoundButton's constructor may call setChecked before these fields are initialised, so
    // everything setChecked touches is nullable or primitive.
    private var animator: ValueAnimator? = null

    /** Thumb position: 0 = off (left), 1 = on (right). */
    private var fraction = 0f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()
    private val density = resources.displayMetrics.density

    init {
        isClickable = true
        // The field initialisers above run after the superclass constructor and reset fraction to
        // 0, so any state set during construction is read back here.
        fraction = if (isChecked) 1f else 0f
        // Drops any background from the style, so only the drawn track and thumb show.
        background = null
    }

    override fun setChecked(checked: Boolean) {
        // Worked out before the super call, because afterwards isChecked already equals checked.
        val changed = checked != isChecked
        super.setChecked(checked)
        if (!changed) return
        // Stops an older animation from writing fraction at the same time as the new one.
        animator?.cancel()
        val target = if (checked) 1f else 0f
        if (isAttachedToWindow && isLaidOut) {
            // Starts from the current fraction, so reversing mid-animation carries on from where
            // the thumb is.
            animator = ValueAnimator.ofFloat(fraction, target).apply {
                duration = 200
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            fraction = target
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With density 2, no padding and an unspecified spec this asks for 96 by 56 px; an exact
        // spec overrides it.
        val w = resolveSize((DEFAULT_WIDTH_DP * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val h = resolveSize((DEFAULT_HEIGHT_DP * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0f || h <= 0f) return
        // Keeps the track at least 1.6 times as wide as it is tall; for w 96 and h 56, 96 / 1.6 =
        // 60, so trackH stays 56.
        val trackH = minOf(h, w / 1.6f)
        val top = paddingTop + (h - trackH) / 2f
        val radius = trackH / 2f
        rect.set(paddingLeft.toFloat(), top, paddingLeft + w, top + trackH)
        trackPaint.color = blend(OFF_COLOR, ON_COLOR, fraction)
        // Set after the colour, because Color.rgb gives full alpha.
        if (!isEnabled) trackPaint.alpha = 128
        canvas.drawRoundRect(rect, radius, radius, trackPaint)

        val inset = 2f * density
        val thumbR = radius - inset
        // For w 96 and radius 28 the centre moves from left + 28 at fraction 0 to left + 68 at
        // fraction 1.
        val cx = rect.left + radius + (w - 2 * radius) * fraction
        canvas.drawCircle(cx, top + radius, thumbR, thumbPaint)
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        animator?.cancel()
        fraction = if (isChecked) 1f else 0f
        invalidate()
    }

    private fun blend(from: Int, to: Int, f: Float): Int {
        // Linear blend per channel; at f 0.5, red 0xDD (221) toward 0x3D (61) gives 141.
        fun mix(a: Int, b: Int) = (a + (b - a) * f).toInt()
        return Color.rgb(
            mix(Color.red(from), Color.red(to)),
            mix(Color.green(from), Color.green(to)),
            mix(Color.blue(from), Color.blue(to))
        )
    }

    companion object {
        private const val DEFAULT_WIDTH_DP = 48
        private const val DEFAULT_HEIGHT_DP = 28
        private val ON_COLOR = Color.parseColor("#3D7EFF")
        private val OFF_COLOR = Color.parseColor("#DDDDDD")
    }
}
