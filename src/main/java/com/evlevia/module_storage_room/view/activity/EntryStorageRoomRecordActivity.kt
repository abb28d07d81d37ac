/*
 * Lists incoming stock records in five status tabs, adding a tab ahead of those on the approval
 * screen. It offers the same keyword search over EventBus and the same round trip of filter
 * conditions through a separate filter activity. An optional int extra named page chooses which
 * tab opens first, and filter results that arrive with result code 292 replace the stored
 * conditions.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsType
import com.evlevia.module_storage_room.bean.SearchEvent
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.OutboundGoodsRecordAdapter

import kotlinx.android.synthetic.main.activity_module_storage_room_entry_storage_room_record.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_storage_room/EntryStorageRoomRecordActivity")
class EntryStorageRoomRecordActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_entry_storage_room_record

    override fun initView() {
        // Titles pair by position with the status codes -1, 1, 2, 3 and 4, so both lists must keep
        // the same order and length. The trailing 3 is passed to the adapter unchanged.
        vp_container.adapter =  OutboundGoodsRecordAdapter(supportFragmentManager,arrayListOf("全部","暂存","待审核","已入库","未通过"),arrayListOf(-1,1,2,3,4),3)
        tab_title.setupWithViewPager(vp_container)
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        tv_more_condition.setOnClickListener {
            val intent = Intent(this, EntryStorageFilterDataActivity::class.java)
            intent.putExtra("start_time", startTime)
            intent.putExtra("end_time", endTime)
            intent.putExtra("goods_type", typeList)
            intent.putExtra("goods_store", storeList)
            startActivityIfNeeded(intent, 23)
        }
        tv_search.setOnClickListener {
            EventBus.getDefault().post(SearchEvent(et_search_record.text.toString()))
        }
    }

    override fun initData() {
        val bundle = intent.extras
        // With no extras bundle, the result is null and no tab is selected. A bundle without the
        // key gives 0, which is the first tab.
        val index = bundle?.getInt("page", 0)
        // This depends on initView having set the adapter first, or the !! throws. With five tabs,
        // page 4 opens the last tab and page 5 is ignored, leaving the default tab.
        if (index != null&& index <vp_container.adapter?.count!!){
            vp_container.currentItem = index
        }

    }


    override fun setTitle(): String = "入库记录"

    override fun createViewModule(): BaseViewModel? = null

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keep the filter conditions returned by the filter screen
        if (resultCode == 292) {
            // Each condition is overwritten, so an absent extra resets it to null.
            startTime = data?.getStringExtra("start_time")
            endTime = data?.getStringExtra("end_time")
            typeList = data?.getParcelableArrayListExtra("goods_type")
            storeList = data?.getParcelableArrayListExtra("goods_store")

        }
    }

    /**
     * These hold the current filter conditions, which this class reads only to prefill the filter
     * screen.
     */
    var startTime: String? = null
    var endTime: String? = null
    var typeList: ArrayList<GoodsType>? = null
    var storeList: ArrayList<Warehouse>? = null


}
