package com.dz.module_base.widget.drag

import android.graphics.Point
import android.view.View

/**
 * Shadow of the dragged row, held under the finger at [touch] (in the view's coordinates).
 */
class DragShadowBuilder(view: View, private val touch: Point) : View.DragShadowBuilder(view) {

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        val v = view
        // The platform rejects an empty shadow or a touch point outside it.
        val w = maxOf(v?.width ?: 1, 1)
        val h = maxOf(v?.height ?: 1, 1)
        outShadowSize.set(w, h)
        outShadowTouchPoint.set(touch.x.coerceIn(0, w), touch.y.coerceIn(0, h))
    }
}
