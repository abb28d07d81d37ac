/*
 * Builds one WorkOrderListFragment page for each entry in tabs and titles it with that tab's
 * statusName. Each page gets the tab's status list and fragmentType, plus the orderModuleType
 * shared by all pages.
 */
package com.dz.module_work_order.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.fragment.WorkOrderListFragment

class WorkOrderPagerAdapter(
    fragmentManager: FragmentManager,
    var tabs: ArrayList<WorkOrderTab>,
    var orderModuleType:Int = 0
) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        // status is cast to ArrayList<Int>, so the call throws if it holds a different type.
        return WorkOrderListFragment.newInstance(tabs[position].status as ArrayList<Int>, orderModuleType, tabs[position].fragmentType)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].statusName
    }

}
