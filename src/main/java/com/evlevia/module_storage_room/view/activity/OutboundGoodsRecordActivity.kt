/*
 * Shows outbound goods records as scrollable tabs, where each tab title is paired by position with
 * a status value passed to OutboundGoodsRecordAdapter. The filter button opens
 * OutboundFilterDataActivity with the four filter fields. When a result with code 292 comes back,
 * those fields are overwritten, so the next launch carries the latest choices forward. The search
 * button posts a SearchEvent with the typed text on the default EventBus. initData can open a tab
 * other than the first from an optional "page" extra.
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

@Route(path = "/module_storage_room/OutboundGoodsRecordActivity")
class OutboundGoodsRecordActivity : BaseActivity<BaseViewModel>() {
    /**
     * These four fields hold the last filter choices. They stay null until a 292 result arrives.
     */
    var typeList: ArrayList<GoodsType>? = null
    var storeList: ArrayList<Warehouse>? = null
    var startTime:String? = null
    var endTime:String? = null

    override fun getLayoutId() = R.layout.activity_module_storage_room_out_bound_goods

    override fun createViewModule() = null

    override fun initView() {
        // Titles and status values match by index: "全部"→-1, "暂存"→1, "待审核"→2, "已出库"→3, "未通过"→4,
        // which gives five tabs.
        findViewById<ViewPager>(R.id.vp_container).adapter = OutboundGoodsRecordAdapter(supportFragmentManager, arrayListOf("全部", "暂存","待审核", "已出库","未通过"), arrayListOf(-1,1,2, 3, 4), 2)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE   //tab可滚动
        findViewById<TextView>(R.id.tv_morecondition_out).setOnClickListener {
            val intent = Intent(this@OutboundGoodsRecordActivity, OutboundFilterDataActivity::class.java)
            intent.putExtra("start_time",startTime);
            intent.putExtra("end_time",endTime);
            intent.putExtra("goods_type",typeList as Serializable?);
            intent.putExtra("goods_store",storeList as Serializable?);
            // Request code 23 goes out, but onActivityResult looks only at the result code.
            startActivityIfNeeded(intent, 23)
        }

        findViewById<TextView>(R.id.tv_search_outrecord).setOnClickListener {
            //发送出库搜索事件
            EventBus.getDefault().post(SearchEvent(findViewById<EditText>(R.id.search_outrecord).text.toString()))
        }
    }

    override fun initData() {
        // A missing "page" key yields the default 0. page is null only when the intent has no
        // extras at all, and in that case the current tab is left alone.
        val page = intent.extras?.getInt("page",0)
        if (page!=null){
          // The `!!` depends on initView having already set the adapter. With five tabs, page 5
          // fails the check and the pager stays on its current tab.
          if (page<findViewById<ViewPager>(R.id.vp_container).adapter?.count!!){
              findViewById<ViewPager>(R.id.vp_container).currentItem = page
          }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 292 is handled; any other code keeps the old filters. If data is null
        // under 292, all four fields become null.
        when(resultCode) {
            292 -> {
                startTime = data?.getStringExtra("start_time")
                endTime = data?.getStringExtra("end_time")
                typeList = data?.getParcelableArrayListExtra("goods_type")
                storeList = data?.getParcelableArrayListExtra("goods_store")
            }
        }
    }
    override fun isHaveStatus() = true
    override fun isHaveTitles(): Boolean = true
    override fun setTitle() = "出库记录"
}
