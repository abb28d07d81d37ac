/*
 * Shows records in five scrollable status tabs, each tab a page from OutboundGoodsRecordAdapter.
 * Unlike the other two screens, it has no filter, search or result handling; it only builds the
 * pager and links the tab strip to it.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.OutboundGoodsRecordAdapter
import kotlinx.android.synthetic.main.activity_module_storage_room_entry_outbound_approve.*

@Route(path = "/module_storage_room/EntryAndOutboundStorageRoomApproveActivity")
class EntryAndOutboundStorageRoomApproveActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_entry_outbound_approve
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initData() {
    }

    override fun initView() {

        // Labels pair with codes by position, for example the second label goes with 2. This uses
        // the same code list as ApplyApproveActivity but passes 1 to the adapter instead of 4.
        vp_container.adapter = OutboundGoodsRecordAdapter(
            supportFragmentManager, arrayListOf("全部","待审核", "已入库", "已出库", "未通过")
            , arrayListOf(-1, 2, 3, 5, 4), 1
        )
        // The tab strip takes its texts from the adapter's page titles. Scrollable mode keeps the
        // five labels from being squeezed.
        tab_title.setupWithViewPager(vp_container)
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String {
        return "出入库审批"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }
}
