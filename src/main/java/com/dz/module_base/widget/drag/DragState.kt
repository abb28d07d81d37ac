package com.dz.module_base.widget.drag

/**
 * Local state of a drag started with View.startDrag: the dragged [item] and its [id].
 */
class DragState(val item: Any, val id: Int)
