/*
 * Shows incoming stock approval records in a scrollable tab strip over a view pager, with one page
 * per status, plus a keyword search and a separate filter screen. Search text is broadcast as a
 * SearchEvent on the default EventBus instead of being handed to the pages directly. Filter
 * conditions make a round trip: the current values go out as extras, and values that come back
 * with result code 292 replace them.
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

import kotlinx.android.synthetic.main.activity_module_storage_room_entry_outbound_approve.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_storage_room/EntryStorageRoomApproveActivity")
class EntryStorageRoomApproveActivity : BaseActivity<BaseViewModel>(){
    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_entry_outbound_approve

    override fun initView() {
        // Titles and status codes are matched by position, so both lists must keep the same length
        // and order, with -1 paired to the first tab. The trailing 6 is passed to the adapter
        // unchanged.
        vp_container.adapter = OutboundGoodsRecordAdapter(supportFragmentManager,arrayListOf("全部","待审核","已入库","未通过"),arrayListOf(-1,2,3,4),6)
        tab_title.setupWithViewPager(vp_container)
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        tv_more_condition.setOnClickListener {
            val intent = Intent(this, FilterDataActivity::class.java)
            intent.putExtra("start_time", startTime)
            intent.putExtra("end_time", endTime)
            intent.putExtra("goods_type", typeList)
            intent.putExtra("goods_store", storeList)
            // Request code 23 is sent, but the result handler below checks only the result code.
            startActivityIfNeeded(intent, 23)
        }
        tv_search.setOnClickListener {
            EventBus.getDefault().post(SearchEvent(et_search_record.text.toString()))
        }

    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keep the filter conditions returned by the filter screen
        if (resultCode == 292) {
            // Each field is overwritten, so an extra missing from the returned intent resets that
            // condition to null.
            startTime = data?.getStringExtra("start_time")
            endTime = data?.getStringExtra("end_time")
            typeList = data?.getParcelableArrayListExtra("goods_type")
            storeList = data?.getParcelableArrayListExtra("goods_store")

        }
    }

    override fun setTitle(): String = "入库审批"

    override fun createViewModule(): BaseViewModel? = null

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    /**
     * These hold the current filter conditions, which this class reads only to prefill the filter
     * screen.
     */
    var startTime: String? = null
    var endTime: String? = null
    var typeList: ArrayList<GoodsType>? = null
    var storeList: ArrayList<Warehouse>? = null
}
