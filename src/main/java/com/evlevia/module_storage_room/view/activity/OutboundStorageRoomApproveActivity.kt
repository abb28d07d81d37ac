/*
 * Shows outbound approvals as four scrollable tabs, each tab title matched by position with a
 * status value for OutboundGoodsRecordAdapter. Its filter flow matches the record screen: current
 * filters go to FilterDataActivity, and a 292 result replaces them. The search button posts the
 * typed text as a SearchEvent on the default EventBus. No initial-page extra is read, because
 * initData is empty.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsType
import com.evlevia.module_storage_room.bean.SearchEvent
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.OutboundGoodsRecordAdapter
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

@Route(path = "/module_storage_room/OutboundStorageRoomApproveActivity")
class OutboundStorageRoomApproveActivity : BaseActivity<BaseViewModel>() {
    var typeList: ArrayList<GoodsType>? = null
    var storeList: ArrayList<Warehouse>? = null
    var startTime:String? = null
    var endTime:String? = null

    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_entry_outbound_approve

    override fun createViewModule() = null

    override fun initView() {
        // Titles and statuses pair by index: "全部"→-1, "待审核"→2, "已出库"→3, "未通过"→4. No tab uses
        // status 1.
        findViewById<ViewPager>(R.id.vp_container).adapter = OutboundGoodsRecordAdapter(supportFragmentManager, arrayListOf("全部", "待审核", "已出库", "未通过"), arrayListOf(-1,2, 3, 4), 5)

        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE   //tab可滚动
        // The current filter values are sent along, so the filter screen can start from the
        // previous choices.
        findViewById<TextView>(R.id.tv_more_condition).setOnClickListener {
            val intent = Intent(this@OutboundStorageRoomApproveActivity, FilterDataActivity::class.java)
            intent.putExtra("start_time",startTime);
            intent.putExtra("end_time",endTime);
            intent.putExtra("goods_type",typeList as Serializable?);
            intent.putExtra("goods_store",storeList as Serializable?);
            startActivityIfNeeded(intent, 23)
        }

        // The text is read at click time. An empty box still posts an event carrying an empty
        // string.
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            //发送出库搜索事件
            EventBus.getDefault().post(SearchEvent(findViewById<EditText>(R.id.et_search_record).text.toString()))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code decides this branch. A 292 result with null data clears every
        // filter field to null.
        when(resultCode) {
            292 -> {
               startTime = data?.getStringExtra("start_time")
               endTime = data?.getStringExtra("end_time")
               typeList = data?.getParcelableArrayListExtra("goods_type")
               storeList = data?.getParcelableArrayListExtra("goods_store")
            }
        }
    }

    /**
     * Because nothing is done here, the pager always opens on its first tab.
     */
    override fun initData() {}

    override fun isHaveStatus() = true
    override fun isHaveTitles(): Boolean = true
    override fun setTitle() = "出库审批"
}
