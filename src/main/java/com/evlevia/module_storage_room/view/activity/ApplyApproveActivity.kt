/*
 * Shows a set of record lists in scrollable tabs, with one ViewPager page per status code, all
 * built by OutboundGoodsRecordAdapter. The filter screen is opened for a result. Its returned time
 * range, goods types and warehouses are kept in this activity's fields and sent back out on the
 * next open, so the filter choice survives between visits. The search button does not filter
 * anything here; it only broadcasts the typed keyword on the default EventBus.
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
import kotlinx.android.synthetic.main.activity_module_storage_room_apply_approve.*
import org.greenrobot.eventbus.EventBus

/**
 * The ARouter path lets other modules open this screen by that string, without a direct class
 * reference.
 */
@Route(path = "/module_storage_room/ApplyApproveActivity")
class ApplyApproveActivity : BaseActivity<BaseViewModel>() {
    /**
     * Both times stay null until a filter result arrives, and null extras are then sent to the
     * filter screen.
     */
    var startTime: String? = null
    var endTime: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_apply_approve
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {

        // Labels and status codes pair by position, for example the third label goes with 3 and
        // the last with 4. The trailing 4 is passed to the adapter unchanged.
        vp_container.adapter = OutboundGoodsRecordAdapter(
            supportFragmentManager, arrayListOf("全部", "待审核", "待领取", "已完成", "未通过")
            , arrayListOf(-1, 2, 3, 5, 4), 4
        )
        // The tab texts come from the adapter's page titles.
        tab_title.setupWithViewPager(vp_container)
        // Scrollable mode lets the five labels keep their width instead of being squeezed to fit.
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        tv_more_condition.setOnClickListener {
            var intent = Intent(this, FilterDataActivity::class.java)
            intent.putExtra("start_time", startTime)
            intent.putExtra("end_time", endTime)
            intent.putExtra("goods_type", typeList)
            intent.putExtra("goods_store", storeList)
            // The filter screen answers in onActivityResult below.
            startActivityIfNeeded(intent, 23)
        }
        tv_search.setOnClickListener {
            // Only subscribers to the default bus receive the keyword; this activity keeps no copy
            // of it.
            EventBus.getDefault().post(
                SearchEvent(
                    et_search_record.text.toString()
                )
            )
        }
    }

    override fun initData() {
    }

    override fun setTitle(): String {
        return "领料审批"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Both lists are filled only from the filter result and are sent back to the filter screen
     * unchanged.
     */
    var typeList: ArrayList<GoodsType>? = null
    var storeList: ArrayList<Warehouse>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 292 is applied, whatever the request code. Any other result leaves the
        // previous filter as it was. If data is null, all four fields become null.
        if (resultCode == 292) {
            startTime = data?.getStringExtra("start_time")
            endTime = data?.getStringExtra("end_time")
            typeList = data?.getParcelableArrayListExtra("goods_type")
            storeList = data?.getParcelableArrayListExtra("goods_store")
        }
    }
}
