/*
 * Shows reported work orders in two swipeable tabs built from WorkOrderTab entries. The tabs are
 * handed to a WorkOrderPagerAdapter on the support fragment manager and linked to the TabLayout.
 * No view model is created and initData does nothing, so all setup happens in initView.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.adapter.WorkOrderPagerAdapter
import com.google.android.material.tabs.TabLayout

@Route(path = "/module_work_order/ReportingWorkOrderHandleActivity")
class ReportingWorkOrderHandleActivity : BaseActivity<BaseViewModel>() {
    private lateinit var mWorkOrderPagerAdapter: WorkOrderPagerAdapter
    override fun getLayoutId(): Int = R.layout.activity_module_work_order_reporting_handle

    override fun isHaveStatus(): Boolean  =true

    override fun isHaveTitles(): Boolean  =true

    override fun setTitle(): String ="报事处理"

    override fun createViewModule(): BaseViewModel? = null

    override fun initView() {
        // Each tab carries a list of numeric codes alongside its label; the first tab has one code
        // and the second has two.
        val tabs = arrayListOf(WorkOrderTab(arrayListOf(15),"我收到的",0))
        tabs.add(WorkOrderTab(arrayListOf(7, 8), "已解决的", 0))
        mWorkOrderPagerAdapter = WorkOrderPagerAdapter(supportFragmentManager, tabs,3)
        val viewPager = findViewById<ViewPager>(R.id.vp_container)
        viewPager.adapter = mWorkOrderPagerAdapter
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(viewPager)
        // Scrollable mode is set after setupWithViewPager, which fills the tabs from the adapter's
        // page titles.
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }



    override fun initData() {

    }

}
