/*
 * Builds a screen with a scrollable tab strip over a pager of complaint-list pages, and adds a
 * text button to the title bar that opens CommonCreateOrderActivity. initView sets up the pager
 * and its tabs, initData adds the button, and the screen creates no view model of its own.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.CommonComplaintPagerAdapter

@Route(path = "/module_customer_service/SuggestionManageActivity")
class SuggestionManageActivity : BaseActivity<BaseViewModel>(){
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_praise_suggestion_manage

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "建议管理"

    override fun isHaveStatus(): Boolean = true

    override fun initView() {
        // Tab 0 shows only status 14 (unanswered), tab 1 shows all
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("未回复", "全部"), arrayListOf(arrayListOf(14), arrayListOf()), 6)
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the adapter
        // must be set before this call.
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun initData() {
        addAddBtn()
    }

    /**
     * Builds the button in code: it fills the title bar's height, wraps its text width and keeps a
     * 15dp right margin that dip2px converts to pixels.
     */
    private fun addAddBtn() {
        val tv = TextView(this)
        tv.text = "新增"
        tv.textSize = 14f
        tv.gravity = Gravity.CENTER
        tv.setTextColor(0xff333333.toInt())
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(this, 15f)
        tv.layoutParams = layoutParams
        tv.setOnClickListener {
            val intent = Intent(this, CommonCreateOrderActivity::class.java)
            // The new screen is opened with extra "type" set to 3.
            intent.putExtra("type", 3)
            startActivity(intent)
        }
        // Each call appends another view to title_bar_right, so calling this method twice would
        // show two buttons.
        findViewById<LinearLayout>(R.id.title_bar_right).addView(tv)
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

}
