/*
 * Rebuilds a circular clip path whenever the size changes, using the padded content box. It then
 * draws the image inside that clip and, when a non-zero border colour is set, strokes the same
 * circle on top.
 */
package com.dz.module_base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose content is clipped to the largest circle centred in the view (avatars).
 */
class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    /**
     * Colour 0 is fully transparent and means "no border" in onDraw; the 4px stroke is centred on
     * the circle.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = 0 }

    /** Colour of the ring drawn round the circle (none until set). */
    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        val contentW = w - paddingLeft - paddingRight
        val contentH = h - paddingTop - paddingBottom
        // For a 100×80 view with 10px padding all round, the content is 80×60, the centre is (50,
        // 40) and the radius is 30.
        clipPath.addCircle(
            paddingLeft + contentW / 2f, paddingTop + contentH / 2f,
            minOf(contentW, contentH) / 2f, Path.Direction.CW
        )
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        // The canvas is restored before the border is drawn, so the outer half of the stroke is
        // not clipped away.
        canvas.restoreToCount(save)
        if (borderPaint.color != 0) canvas.drawPath(clipPath, borderPaint)
    }
}
