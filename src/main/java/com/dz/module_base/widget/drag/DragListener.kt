package com.dz.module_base.widget.drag

/**
 * What [DragManager] needs from the adapter of the list being reordered.
 */
interface DragListener {
    /** Move the item at [from] to [to]; true when it moved. */
    fun onMoveItem(from: Int, to: Int): Boolean

    /** Rebind [item]; [dragItemId] is the id of the item being dragged, -1 when none. */
    fun notifyItemChange(item: Int, dragItemId: Int)

    /** Position of [obj] (a [DragState.item]) in the list, -1 when absent. */
    fun getPosition(obj: Any?): Int

    /** The drag is over; [oldPosition] is where the item was when the drag began. */
    fun onDragEnd(oldPosition: Int)
}
