package com.dz.module_base.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls [onLoading] once each time the user scrolls the list down to its last item. It is called
 * again only after the list has grown or the last item has left the screen.
 */
abstract class OnLoadMoreListener : RecyclerView.OnScrollListener() {

    private var atEnd = false
    private var countAtLoad = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager ?: return
        val countItem = layoutManager.itemCount
        val lastItem = when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        val nowAtEnd = countItem > 0 && lastItem == countItem - 1
        // Only a downward scroll loads; layout passes report dy == 0.
        if (nowAtEnd && dy > 0) {
            if (!atEnd || countItem != countAtLoad) {
                atEnd = true
                countAtLoad = countItem
                onLoading(countItem, lastItem)
            }
        } else if (!nowAtEnd) {
            atEnd = false
        }
    }

    /**
     * @param countItem number of items in the list
     * @param lastItem position of the last visible item (countItem - 1)
     */
    abstract fun onLoading(countItem: Int, lastItem: Int)
}
