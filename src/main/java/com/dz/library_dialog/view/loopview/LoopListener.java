package com.dz.library_dialog.view.loopview;

/**
 * Told the index of the item that settled in the middle of a {@link LoopView} after a drag or
 * fling.
 */
public interface LoopListener {
    void onItemSelect(int index);
}
