/*
 * Callbacks a paging layout manager raises as pages first appear, leave and settle.
 */
package com.evlevia.module_workcircle.utils

/** Page events of [ViewPagerLayoutManager]. */
interface OnViewPagerListener {
    fun onInitComplete()

    fun onPageRelease(isNext: Boolean, position: Int)

    fun onPageSelected(position: Int, isBottom: Boolean)
}
