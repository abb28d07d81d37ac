/*
 * Shows the complaint-handling screen as scrollable tabs over a ViewPager whose pages come from
 * CommonComplaintPagerAdapter, built from fixed titles and type lists; the activity supplies no
 * view model and loads no data itself.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.CommonComplaintPagerAdapter

/**
 * 投诉处理
 */
@Route(path = "/module_customer_service/ComplaintDealActivity")
class ComplaintDealActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_complaint_deal

    override fun initData() {

    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
        // Three type lists given in the same order as the three tab titles passed below, with the
        // last list left empty.
        val types = arrayListOf<ArrayList<Int>> (arrayListOf(3), arrayListOf(4,5,6,7,8), arrayListOf())
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("待接单", "处理中", "全部"), types, 1)
        // Links the tabs to the pager so the tab headers are built from the adapter's pages and
        // follow page swipes.
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String = "投诉处理"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
