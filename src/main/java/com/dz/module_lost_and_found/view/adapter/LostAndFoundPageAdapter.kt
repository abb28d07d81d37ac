/*
 * Creates one LostAndFoundFragment per tab map: the map's "status" entry must be an ArrayList of
 * Int status codes, which goes to the fragment, and its "name" entry must be a String, which
 * becomes the tab title. An entry of the wrong type makes the cast throw.
 */
package com.dz.module_lost_and_found.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dz.module_lost_and_found.view.fragment.LostAndFoundFragment

import java.util.ArrayList
import java.util.HashMap

class LostAndFoundPageAdapter(
    fragmentManager: FragmentManager,
    var tabs: ArrayList<HashMap<String, Any>>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        return LostAndFoundFragment.newInstance(tabs[position]["status"] as ArrayList<Int>)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position]["name"] as String
    }


}
