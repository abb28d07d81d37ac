/*
 * Creates one OvertimeApproveListFragment per tab map. The map's "name" entry, cast to String, is
 * the page title, and its "status" entry, cast to ArrayList<Int>, is passed to the fragment; a
 * missing or differently typed entry fails the cast.
 */
package com.dz.module_work_order.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dz.module_work_order.view.fragment.OvertimeApproveListFragment

class OvertimeApprovePagerAdapter(fragmentManager: FragmentManager, var tabs: ArrayList<HashMap<String, Any>>) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position]["name"] as String
    }

    override fun getItem(position: Int): Fragment {
        return OvertimeApproveListFragment.newInstance(tabs[position]["status"] as ArrayList<Int>)


    }
}
