/*
 * Builds one ReleaseFragment for each tab map, passing it the map's "status" list, and uses the
 * map's "name" entry as the tab title.
 */
package com.dz.module_release_management.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dz.module_release_management.view.fragment.ReleaseFragment

class ReleasePageAdapter(fragmentManager: FragmentManager, var tabs: ArrayList<HashMap<String, Any>>): FragmentPagerAdapter(fragmentManager) {
    override fun getCount() = tabs.size

    override fun getItem(position: Int): Fragment {
        // The cast needs each map to hold a non-null "status" value.
        return ReleaseFragment.newInstance(tabs[position]["status"]as ArrayList<Int>)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position]["name"] as String
    }
}
