/*
 * Lets a nested pager's child keep horizontal drags for itself while handing mainly vertical drags
 * to its ancestors. On ACTION_DOWN it stores the start point and tells the parent not to
 * intercept. Each later ACTION_MOVE measures the offset from that point, halves the vertical part
 * and compares both parts against the system touch slop. Past the slop, a horizontal drag keeps
 * the parents locked out, while a vertical one lets them intercept again. The host never
 * intercepts itself.
 */
package com.evlevia.module_workcircle.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * 解决viewpage里套viewpage滑动冲突问题
 */
class NestScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    private var initialX = 0f
    private var initialY = 0f


    /**
     * Read once when the view is built, already scaled for screen density, so it is in pixels like
     * the event offsets.
     */
    private var touchSlop =
        ViewConfiguration.get(context).scaledTouchSlop


    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }


    /**
     * Only the first child is ever checked, so the host is meant to wrap exactly one view.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null


    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // A finger offset and the content's scroll direction are opposite: dy = +30 (drag down)
        // gives direction -1, which asks whether the child can scroll up.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            // Orientation 0 is horizontal and 1 vertical; any other value throws.
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        // The return value always comes from FrameLayout; the handler only changes the parent's
        // disallow flag.
        return super.onInterceptTouchEvent(e)
    }


    private fun handleInterceptTouchEvent(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            // Locking the parent out at the start keeps the move events coming here, so the
            // direction can be judged before any ancestor takes over.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY


            // vertical movement is weighted at half
            val scaledDx = dx.absoluteValue * 1f
            val scaledDy = dy.absoluteValue * .5f


            // For example, a slop of 10 with dx = 20 and dy = 30 gives 20 and 15: past the slop,
            // and treated as horizontal.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // A tie counts as horizontal.
                if (!(scaledDy > scaledDx)) {
                    // Mostly horizontal gesture, disallow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // Mostly vertical gesture, allow all parents to intercept
                    if (canChildScroll(1, dy)) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}
