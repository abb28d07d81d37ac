/*
 * Replaces ProgressBar's own drawing, since onDraw never calls super. onMeasure takes the full
 * given width and asks for a height equal to the taller of the text line and the 4dp bar, plus
 * padding. onDraw lays out three pieces along the vertical centre, left to right: the reached
 * segment, the label, then the unreached segment. Changing progress or max triggers a redraw.
 */
package com.dz.module_base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Horizontal progress bar with the progress written after the filled part, as "progress/max"
 * (e.g. "4/10"). [getMax] and [getProgress] are the ProgressBar's own.
 */
class HorizontalProgressBarWithNumber @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val barHeight = 4f * density
    private val textGap = 4f * density
    private val reachedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3D7EFF")
        strokeCap = Paint.Cap.ROUND
    }
    private val unreachedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E5E5E5")
        strokeCap = Paint.Cap.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3D7EFF")
        textSize = 12f * resources.displayMetrics.scaledDensity
    }

    init {
        // The bar is forced into determinate mode so that progress and max drive the drawing.
        isIndeterminate = false
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        invalidate()
    }

    override fun setMax(max: Int) {
        super.setMax(max)
        invalidate()
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val textHeight = textPaint.descent() - textPaint.ascent()
        // The wanted height in pixels is truncated to an int; resolveSize lets an exact spec, or a
        // smaller at-most spec, override it.
        val wanted = (maxOf(textHeight, barHeight) + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec))
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val total = right - left
        if (total <= 0f) return

        val text = "$progress/$max"
        val textWidth = textPaint.measureText(text)
        // A max of 0 gives an empty bar instead of dividing by zero, and the ratio is clamped into
        // 0..1.
        val ratio = if (max > 0) (progress.toFloat() / max).coerceIn(0f, 1f) else 0f
        // This is the width left for the two segments once the label and one gap are removed. For
        // example, a 300px total with a 40px label and an 8px gap leaves 252px, and 4/10 puts
        // reachedEnd 100.8px right of left.
        val barSpace = total - textWidth - textGap
        val reachedEnd = left + barSpace * ratio

        reachedPaint.strokeWidth = barHeight
        unreachedPaint.strokeWidth = barHeight
        if (reachedEnd > left) canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint)
        // At zero progress no reached line is drawn, and the label starts flush at the left
        // without the half gap.
        val textStart = reachedEnd + (if (reachedEnd > left) textGap / 2f else 0f)
        // Offsetting the baseline by half of descent plus ascent centres the glyphs vertically on
        // centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint)
        val unreachedStart = textStart + textWidth + textGap / 2f
        // When the label leaves no room, the unreached segment is simply not drawn.
        if (unreachedStart < right) canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint)
    }
}
