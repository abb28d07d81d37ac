/*
 * Shows a record screen with one tab, labelled "全部" with type -1, whose pages come from
 * OutboundGoodsRecordAdapter, plus a filter button and a search button. The filter state lives in
 * startTime, endTime and projects. It goes out to FilterMetrialRecordActivity as extras and comes
 * back through onActivityResult. Searching posts a SearchEvent on the default EventBus and leaves
 * the tab untouched.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.SearchEvent
import com.evlevia.module_storage_room.view.adapter.OutboundGoodsRecordAdapter
import kotlinx.android.synthetic.main.activity_module_storage_room_use_record.*
import org.greenrobot.eventbus.EventBus

class UseGoodsRecordActivity : BaseActivity<BaseViewModel>() {
    var startTime: String? = null
    var endTime: String? = null
    var projects: ArrayList<Int>? = null

    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_use_record

    override fun initData() {}

    override fun initView() {
        vp_container.run {
            val list = arrayListOf("全部")
            val types = arrayListOf(-1)
            // The label list and the type list each hold one entry and are passed side by side.
            adapter = OutboundGoodsRecordAdapter(supportFragmentManager, list, types, 7)
        }
        tab_title.run {
            // The adapter must be set first, because setupWithViewPager builds the tabs from the
            // adapter that is already set.
            setupWithViewPager(vp_container)
            tabMode = TabLayout.MODE_SCROLLABLE
        }
        //更多条件
        tv_morecondition.setOnClickListener {
            val intent = Intent(this, FilterMetrialRecordActivity::class.java)
            intent.putExtra("start_time", startTime)
            intent.putExtra("end_time", endTime)
            // On the first launch all three extras are null, because no filter result has arrived
            // yet.
            intent.putExtra("select_project", projects)
            startActivityIfNeeded(intent, 23)
        }
        //搜索名称
        tv_search_applyrecord.setOnClickListener {
            // The text is posted as typed, even when it is empty.
            EventBus.getDefault().post(SearchEvent(search_applyrecord.text.toString()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code updates the filter. Any other result, such as a cancel, keeps the
        // previous values. If data is null, all three become null.
        if (resultCode == 292) {
            startTime = data?.getStringExtra("start_time")
            endTime = data?.getStringExtra("end_time")
            projects = data?.getIntegerArrayListExtra("select_project")
        }
    }

    override fun createViewModule(): BaseViewModel? = null

    override fun setTitle(): String = "消料记录"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
