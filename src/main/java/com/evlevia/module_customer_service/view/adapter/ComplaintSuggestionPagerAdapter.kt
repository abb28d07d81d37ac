/*
 * Supplies four tab pages, each a ComplaintSuggestionListFragment built with a list of integer
 * codes. It also records the page the pager currently shows in currentFragment, so callers can
 * reach that fragment.
 */
package com.evlevia.module_customer_service.view.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evlevia.module_customer_service.view.fragment.ComplaintSuggestionListFragment

class ComplaintSuggestionPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    var currentFragment: Fragment? = null
    private val tabs =
        arrayListOf("全部", "待处理", "处理中", "已处理")

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position]
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Position 0 gets codes 0, 1 and 2 together, while positions 1, 2 and 3 each get one
            // of those codes, so the first tab spans what the other three show.
            0 -> ComplaintSuggestionListFragment.newInstance(arrayListOf(0, 1, 2))
            1 -> ComplaintSuggestionListFragment.newInstance(arrayListOf(0))
            2 -> ComplaintSuggestionListFragment.newInstance(arrayListOf(1))
            else -> ComplaintSuggestionListFragment.newInstance(arrayListOf(2))
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // The pager passes the visible page's object here, and the cast holds because getItem
        // returns only fragments.
        currentFragment = item as Fragment
        super.setPrimaryItem(container, position, item)
    }
}
