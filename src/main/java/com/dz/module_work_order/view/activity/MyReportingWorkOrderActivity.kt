/*
 * Shows the user's reported work orders in a scrollable tab strip bound to a view pager. It has no
 * view model of its own. Everything is built in initView, and initData does nothing.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.adapter.WorkOrderPagerAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_module_work_order_my_reporting.*

// 我的报事活动
@Route(path = "/module_work_order/MyReportingWorkOrderActivity")
class MyReportingWorkOrderActivity : BaseActivity<BaseViewModel>() {
    override fun setTitle(): String= "我的报事"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    // Returns null, so this activity's code never touches a view model.
    override fun createViewModule() = null

    override fun getLayoutId(): Int = R.layout.activity_module_work_order_my_reporting

    override fun initView() {
        // Only one tab exists, so the strip shows a single page. It passes a list holding 0 along
        // with the index 0.
        val tabs = arrayListOf(
            WorkOrderTab(arrayListOf(0), "我收到的", 0)
        )
        // Module type 4 is handed to the pager adapter. The stored reference keeps the adapter
        // after initView returns.
        mWorkOrderPagerAdapter = WorkOrderPagerAdapter(
            fragmentManager = supportFragmentManager,
            tabs = tabs, orderModuleType = 4
        )
        vp_container.run {
            adapter = mWorkOrderPagerAdapter
        }
        tab_title.run {
            // setupWithViewPager takes the tab titles from the adapter, so it must run after the
            // pager's adapter is set.
            setupWithViewPager(vp_container)
            this.tabMode = TabLayout.MODE_SCROLLABLE
        }
    }

    override fun initData() {
    }

    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null

}
