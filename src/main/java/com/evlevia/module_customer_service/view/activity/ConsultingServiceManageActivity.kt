/*
 * Shows the consultation-management screen: three scrollable tabs over a ViewPager filled by
 * CommonComplaintPagerAdapter, and a 新增 title-bar button that opens CommonCreateOrderActivity with
 * a type extra of 2. The button is added in initData and the tabs are set up in initView, both
 * against views in the inflated layout.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.CommonComplaintPagerAdapter

/**
 * 咨询管理
 */
@Route(path = "/module_customer_service/ConsultingServiceManageActivity")
class ConsultingServiceManageActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_consulting_service_manage

    override fun initData() {
        addAddBtn()
    }
    /**
     * Creates a 14sp centered text view as wide as its text and as tall as the bar, with a 15dp
     * right margin converted to pixels by dip2px, and appends it to title_bar_right; each call
     * adds one more button.
     */
    private fun addAddBtn() {
        val addBtn = TextView(this)
        addBtn.text = "新增"
        addBtn.textSize = 14f
        addBtn.gravity = Gravity.CENTER
        addBtn.setTextColor(0xff333333.toInt())
        val rightLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightLp.rightMargin = dip2px(this, 15f)
        addBtn.layoutParams = rightLp
        addBtn.setOnClickListener {
            startActivity(Intent(this, CommonCreateOrderActivity::class.java).putExtra("type", 2))
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(addBtn)
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
        val types = arrayListOf<ArrayList<Int>> (
                arrayListOf(14),
                arrayListOf(15),
                arrayListOf())
        // The final argument is 5 here, where the other management screens pass 1 to 4; titles and
        // type lists are given in matching order.
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("待回复", "已回复", "全部"), types, 5)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String = "咨询管理"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
