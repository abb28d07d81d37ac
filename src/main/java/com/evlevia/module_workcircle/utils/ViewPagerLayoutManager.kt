/*
 * Lays a RecyclerView out as full pages with a PagerSnapHelper and turns its scrolling into page
 * callbacks. The latest scroll delta, recorded in the scroll overrides, tells a detached page
 * which way the list moved. At scroll idle, the snapped view's position is compared with
 * lastPosition to raise onPageSelected. Helper and child listener are bound on attach and unbound
 * on detach, so the manager can be attached again.
 */
package com.evlevia.module_workcircle.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayoutManager that snaps one page per screen and reports page changes. */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverse: Boolean) :
    LinearLayoutManager(context, orientation, reverse) {

    constructor(context: Context) : this(context, RecyclerView.VERTICAL, false)

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    /**
     * NO_POSITION until the first child appears, then the position last reported, so repeated idle
     * states on one page report nothing.
     */
    private var lastPosition = RecyclerView.NO_POSITION
    /**
     * Last dx or dy passed to scrolling; onPageRelease treats zero or positive as moving toward
     * the next page.
     */
    private var drift = 0
    private var childListener: RecyclerView.OnChildAttachStateChangeListener? = null

    fun setOnViewPagerListener(listener: OnViewPagerListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
        childListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                // Only a lone child attached while nothing has been reported counts as the initial
                // layout; attaches during later scrolling leave lastPosition alone.
                if (childCount == 1 && lastPosition == RecyclerView.NO_POSITION) {
                    lastPosition = getPosition(child)
                    listener?.onInitComplete()
                }
            }

            override fun onChildViewDetachedFromWindow(child: View) {
                listener?.onPageRelease(drift >= 0, getPosition(child))
            }
        }.also { view.addOnChildAttachStateChangeListener(it) }
    }

    // A row bound again gets a new layout manager: this one's snap helper lets go of the list.
    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        snapHelper.attachToRecyclerView(null)
        childListener?.let { view.removeOnChildAttachStateChangeListener(it) }
        childListener = null
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // No snap view, as with an empty list, means nothing is reported.
            val snap = snapHelper.findSnapView(this) ?: return
            val position = getPosition(snap)
            if (position != lastPosition) {
                lastPosition = position
                // isBottom is true on the last item: with 5 items, at position 4.
                listener?.onPageSelected(position, position == itemCount - 1)
            }
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        drift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        drift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
