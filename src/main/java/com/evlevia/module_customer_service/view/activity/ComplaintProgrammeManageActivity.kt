/*
 * Shows the complaint-plan approval screen as two scrollable tabs over a ViewPager filled by
 * CommonComplaintPagerAdapter; no view model is supplied and initData does nothing.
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
 * 投诉方案审批
 */
@Route(path = "/module_customer_service/ComplaintProgrammeManageActivity")
class ComplaintProgrammeManageActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_complaint_programme

    override fun initData() {

    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
        // Two type lists in the same order as the two titles below; unlike the other screens, the
        // 全部 list is not empty but repeats 1 and adds 2.
        val types = arrayListOf<ArrayList<Int>> (arrayListOf(1), arrayListOf(1,2))
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("待审批", "全部"), types, 3)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        // Scrollable mode lets the tabs keep their natural width and scroll sideways instead of
        // being squeezed to fit.
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String = "投诉方案审批"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
