package com.dz.module_base.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

/**
 * "Add to cart" dot: after [startAnimation] a red dot flies along an arc from the start point to
 * the end point (window coordinates), then the view removes itself from its parent. Add it to the
 * window's decor view before starting.
 */
class GoodsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4D4F") }
    private val radius = 8f * resources.displayMetrics.density
    private val start = PointF()
    private val end = PointF()
    private val current = PointF()
    private var visible = false

    fun setCircleStartPoint(x: Int, y: Int) {
        start.set(x.toFloat(), y.toFloat())
        current.set(start)
    }

    fun setCircleEndPoint(x: Int, y: Int) {
        end.set(x.toFloat(), y.toFloat())
    }

    fun startAnimation() {
        // Control point above both ends, so the dot rises first and then drops into the target.
        val control = PointF((start.x + end.x) / 2f, minOf(start.y, end.y) - 200f * resources.displayMetrics.density / 2f)
        visible = true
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            interpolator = AccelerateInterpolator()
            addUpdateListener {
                val t = it.animatedValue as Float
                val u = 1f - t
                current.set(
                    u * u * start.x + 2 * u * t * control.x + t * t * end.x,
                    u * u * start.y + 2 * u * t * control.y + t * t * end.y
                )
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visible = false
                    (parent as? ViewGroup)?.removeView(this@GoodsView)
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (visible) canvas.drawCircle(current.x, current.y, radius, paint)
    }
}
