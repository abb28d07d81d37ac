/*
 * Supplies one CommonComplaintFragment per title, pairing each title with the status list at the
 * same index and a fragment type shared by all pages, and records which page is currently shown.
 */
package com.evlevia.module_customer_service.view.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evlevia.module_customer_service.view.fragment.CommonComplaintFragment

class CommonComplaintPagerAdapter(fragmentManager: FragmentManager, var titles: ArrayList<String>, var status: ArrayList<ArrayList<Int>>, var fragmentType: Int) : FragmentPagerAdapter(fragmentManager) {

    var currentFragment: Fragment? = null

    /**
     * The page count comes from titles alone, so status needs at least as many entries or getItem
     * will throw.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles [position]
    }

    override fun getItem(position: Int): Fragment {
        return CommonComplaintFragment.newInstance(status [position], fragmentType)
    }

    /**
     * The pager calls this when the shown page changes, so currentFragment stays null until the
     * first call.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        currentFragment = item as Fragment
        super.setPrimaryItem(container, position, item)
    }
}
