/*
 * Supplies the pages of a ViewPager from a list of MenuBean entries, one page per entry, building
 * each page's fragment from the entry's code. setData replaces the list and calls
 * notifyDataSetChanged. Because getItemPosition answers POSITION_NONE for every page, the pager
 * then drops its current pages and asks getItem again, which calls getAppPage to obtain a fragment
 * by route path through ModuleHelper and attach an arguments Bundle. getCount, getItemId,
 * getPageTitle and getItem all read the same list, so they reflect the latest setData call. Codes
 * with no matching branch get an EmptyFragment.
 */
package com.dz.module_home.view.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.fragment.EmptyFragment

class ModuleFragmentPageAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    /**
     * Owned copy of the menu entries. setData refills it in place rather than keeping the caller's
     * list, so later changes to that list do not reach the pager until setData is called again.
     */
    private var appList = ArrayList<MenuBean>()
    /**
     * Public property holding the same manager passed to the superclass constructor; setData
     * reaches the manager's fragment list through it.
     */
    var fragmentManager: FragmentManager = fragmentManager
    /**
     * An empty list gives zero pages, so the pager shows nothing and never calls getItem.
     */
    override fun getCount(): Int {
        return appList.size
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for this position's item id.
     * position must be in 0 until getCount, otherwise the list lookup throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        val menuBean = appList[position]
        return getAppPage(menuBean, position)
    }


    /**
     * An entry with a null name yields an empty title instead of null, since this override must
     * return a non-null CharSequence.
     */
    override fun getPageTitle(position: Int): CharSequence {
        val data = appList[position].name
        return data?: ""
    }

    /**
     * FragmentPagerAdapter builds each page's fragment tag from this id, so a page is matched to
     * an existing fragment by id rather than by position. For example, an entry with id 7 gives
     * 7L, and one with a null id gives 0L.
     */
    override fun getItemId(position: Int): Long {
        if (appList[position].id == null) {
            return 0
        }
        val id = appList[position].id!!
        return id.toLong()
    }

    /**
     * Returning POSITION_NONE for every object makes each notifyDataSetChanged treat all attached
     * pages as gone, so the pager requests them again. Without it, pages built for the old list
     * would stay after setData.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * The list is replaced before notifyDataSetChanged so that the pager's next reads of getCount,
     * getItemId and getItem see the new entries.
     */
    fun setData(list: ArrayList<MenuBean>) {
        appList.clear()
        appList.addAll(list)
        fragmentManager.fragments.clear()
        notifyDataSetChanged()
    }

    /**
     * Maps menuBean.code to a fragment. Each known code obtains an object for a route path through
     * ModuleHelper.getObject and casts it to BaseFragment<*>; an object of another type makes the
     * cast throw ClassCastException. It then gives the fragment a fresh Bundle. Several codes
     * share one path and differ only in the values they put. For example, complaintHandle and
     * complaintManager both load CommonComplaintFragment, one with status [3] and fragmentType 1,
     * the other with status [1] and fragmentType 2.
     */
    private fun getAppPage(menuBean: MenuBean, position: Int): Fragment {
        var f: BaseFragment<*>
        when (menuBean.code) {
            "cleaning" -> {

                f = ModuleHelper.getObject("/module_xiao_xing/XiaoXingListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                // An empty list is stored under status here; most other list branches pass one
                // code.
                bundle.putSerializable("status", arrayListOf<Int>())
                f.arguments = bundle
            }
            "complain" -> {
                f = ModuleHelper.getObject("/module_customer_service/ComplaintSuggestionListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(0))
                f.arguments = bundle
            }
            "complaintHandle" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(3))
                // fragmentType goes in as a boxed Integer through putSerializable, while status is
                // a serialized ArrayList<Int>. Both come back through getSerializable exactly as
                // stored.
                bundle.putSerializable("fragmentType", 1)
                f.arguments = bundle

            }
            "complaintManager" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(1))
                bundle.putSerializable("fragmentType", 2)
                f.arguments = bundle

            }
            "complaintApproval" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(1))
                bundle.putSerializable("fragmentType", 3)
                f.arguments = bundle
            }
            "complaintConsult" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(14))
                bundle.putSerializable("fragmentType", 5)
                f.arguments = bundle
            }
            "suggestionManage" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(14))
                bundle.putSerializable("fragmentType", 6)
                f.arguments = bundle
            }
            "praiseManage" -> {
                f = ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(14))
                bundle.putSerializable("fragmentType", 4)
                f.arguments = bundle
            }

            "applyGoodsRecord" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                // In the storage-room branches, status is a plain Int put with putInt, not a list.
                // It is -1 for applyGoodsRecord, entryStorageRoomRecord, outboundGoodsRecord and
                // useGoodsRecord, and 2 for the three codes ending in Approve. fragmentType still
                // goes in through putSerializable.
                bundle.putInt("status", -1)
                bundle.putSerializable("fragmentType", 1)
                f.arguments = bundle
            }
            "applyApprove" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status", 2)
                bundle.putSerializable("fragmentType", 4)
                f.arguments = bundle
            }
            "entryStorageRoomRecord" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status", -1)
                bundle.putSerializable("fragmentType", 3)
                f.arguments = bundle
            }
            "entryStorageRoomApprove" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status", 2)
                bundle.putSerializable("fragmentType", 6)
                f.arguments = bundle
            }
            "outboundStorageRoomApprove" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status", 2)
                bundle.putSerializable("fragmentType", 5)
                f.arguments = bundle
            }
            "outboundGoodsRecord" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status", -1)
                bundle.putSerializable("fragmentType", 2)
                f.arguments = bundle
            }
            "fixWorkOrder" -> {
                // The seven work-order codes all load WorkOrderListFragment, each passing a status
                // list plus an orderModuleType. Each code uses a different orderModuleType from 0
                // to 6.
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(2))
                bundle.putSerializable(
                    "orderModuleType",
                    0
                )
                f.arguments = bundle

            }
            "myWorkOrder" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(0))
                bundle.putSerializable(
                    "orderModuleType",
                    4
                )
                f.arguments = bundle

            }
            "workOrderPool" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(0))
                bundle.putSerializable(
                    "orderModuleType",
                    1
                )
                f.arguments = bundle

            }
            "fixWorkOrderPool" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                // This is the only branch whose status list holds two values, [1, 10].
                bundle.putSerializable(
                    "status",
                    arrayListOf(
                        1,
                        10
                    )
                )
                bundle.putSerializable(
                    "orderModuleType",
                    2
                )
                f.arguments = bundle

            }
            "partAManager" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(2))
                bundle.putSerializable(
                    "orderModuleType",
                    5
                )
                f.arguments = bundle

            }
            "handleWorkOrder" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(15))
                bundle.putSerializable(
                    "orderModuleType",
                    3
                )
                f.arguments = bundle

            }
            "turnOutOrderManager" -> {
                f = ModuleHelper.getObject("/module_work_order/WorkOrderListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf(2))
                bundle.putSerializable(
                    "orderModuleType",
                    6
                )
                f.arguments = bundle

            }
            "approvalOrder" -> {
                //审批加班单
                f = ModuleHelper.getObject("/module_work_order/OvertimeApproveListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status",arrayListOf(1))
                f.arguments = bundle
            }
            "lostAndFound" -> {
                f = ModuleHelper.getObject("/module_lost_and_found/LostAndFoundFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status", arrayListOf<Int>())
                f.arguments = bundle
            }
            "releaseManager" -> {
                // 发布管理
                f = ModuleHelper.getObject("/module_release_management/ReleaseFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putSerializable("status",arrayListOf(1))
                f.arguments = bundle
            }
            "useGoodsRecord" -> {
                f = ModuleHelper.getObject("/module_storage_room/RecordListFragment")
                        as BaseFragment<*>
                val bundle = Bundle()
                bundle.putInt("status",-1)
                bundle.putSerializable("fragmentType",7)
                f.arguments = bundle
            }
            else -> {
                // Any code with no branch, including a null code, falls through to EmptyFragment,
                // which gets no arguments Bundle.
                f = EmptyFragment()
            }
        }
        return f
    }
}
