/*
 * Builds one RecordListFragment page per title, passing the status at the same index and the
 * shared fragmentType. Titles and status are paired by position, so status needs at least as many
 * entries as titles.
 */
package com.evlevia.module_storage_room.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.evlevia.module_storage_room.view.fragment.RecordListFragment

class OutboundGoodsRecordAdapter(
    fragmentManager: FragmentManager,
    var titles: ArrayList<String>,
    var status: ArrayList<Int>,
    var fragmentType: Int
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    override fun getItem(position: Int): Fragment {
        return RecordListFragment.newInstance(status[position], fragmentType)
    }
}
