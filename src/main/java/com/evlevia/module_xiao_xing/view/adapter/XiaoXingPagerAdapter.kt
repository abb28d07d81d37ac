/*
 * Builds one XiaoXingListFragment page per tab map, with the page count and titles taken from
 * tabs. Each map must hold an ArrayList<Int> under "status", which is passed to newInstance, and a
 * String under "name"; other types fail the casts.
 */
package com.evlevia.module_xiao_xing.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.evlevia.module_xiao_xing.view.fragment.XiaoXingListFragment

import java.util.ArrayList
import java.util.HashMap

class XiaoXingPagerAdapter(fragmentManager: FragmentManager, var tabs: ArrayList<HashMap<String, Any>>) : FragmentPagerAdapter(fragmentManager) {
    private var titles = arrayOf("全部","待支付","待确认","待检查","待完成","待评价")

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        return XiaoXingListFragment.newInstance(tabs[position]["status"] as ArrayList<Int>)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position]["name"] as String
    }
}
