package com.dz.module_base.widget.drag

import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reorders a RecyclerView by drag and drop. Set it with `recyclerView.setOnDragListener(manager)`
 * and start drags with a [DragState] as local state. While dragging, the item follows the finger
 * through [DragListener.onMoveItem], and the list scrolls when the finger nears its top or bottom.
 */
class DragManager(
    private val recyclerView: RecyclerView,
    private val listener: DragListener
) : View.OnDragListener {

    private var canDrag = true
    private var startPosition = RecyclerView.NO_POSITION
    private var currentPosition = RecyclerView.NO_POSITION
    private var dragState: DragState? = null

    fun setCanDrag(canDrag: Boolean) {
        this.canDrag = canDrag
    }

    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val state = event.localState as? DragState
                if (!canDrag || state == null) return false
                val position = listener.getPosition(state.item)
                if (position < 0) return false
                dragState = state
                startPosition = position
                currentPosition = position
                // Hides the row while its shadow is dragged.
                listener.notifyItemChange(position, state.id)
                return true
            }
            DragEvent.ACTION_DRAG_LOCATION -> {
                val state = dragState ?: return false
                moveTo(event.x, event.y, state)
                autoScroll(event.y)
                return true
            }
            DragEvent.ACTION_DROP -> return dragState != null
            DragEvent.ACTION_DRAG_ENDED -> {
                if (dragState == null) return false
                dragState = null
                if (currentPosition >= 0) listener.notifyItemChange(currentPosition, -1)
                listener.onDragEnd(startPosition)
                startPosition = RecyclerView.NO_POSITION
                currentPosition = RecyclerView.NO_POSITION
                return true
            }
        }
        return dragState != null
    }

    private fun moveTo(x: Float, y: Float, state: DragState) {
        val child = recyclerView.findChildViewUnder(x, y) ?: return
        val target = recyclerView.getChildAdapterPosition(child)
        if (target == RecyclerView.NO_POSITION || target == currentPosition) return
        // The list may have changed since the last move; look the item up again.
        val from = listener.getPosition(state.item).takeIf { it >= 0 } ?: currentPosition
        if (from != target && listener.onMoveItem(from, target)) {
            currentPosition = target
        }
    }

    private fun autoScroll(y: Float) {
        val edge = recyclerView.height / 6f
        val step = (recyclerView.resources.displayMetrics.density * 8).toInt()
        when {
            y < edge && recyclerView.canScrollVertically(-1) -> recyclerView.scrollBy(0, -step)
            y > recyclerView.height - edge && recyclerView.canScrollVertically(1) -> recyclerView.scrollBy(0, step)
        }
    }
}
