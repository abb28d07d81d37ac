/*
 * Shows the complaint-management screen: scrollable tabs over a ViewPager filled by
 * CommonComplaintPagerAdapter, plus a 新增 title-bar button that opens CommonCreateOrderActivity
 * with a type extra of 0. The button is built in initData and the tabs in initView, and both look
 * up views in the inflated layout, so the layout must hold title_bar_right, vp_container and
 * tab_title.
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
 * 投诉管理
 */
@Route(path = "/module_customer_service/ComplaintManageActivity")
class ComplaintManageActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_complaint_manage

    override fun initData() {
        addAddBtn()
    }
    /**
     * Builds the button in code and appends it to the title bar's right-hand container; calling
     * this again appends a second button rather than replacing the first.
     */
    private fun addAddBtn() {
        val addBtn = TextView(this)
        addBtn.text = "新增"
        addBtn.textSize = 14f
        addBtn.gravity = Gravity.CENTER
        // The ARGB literal is a Long above Int.MAX_VALUE, so toInt() is needed to turn it into the
        // opaque dark-grey color int.
        addBtn.setTextColor(0xff333333.toInt())
        val rightLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightLp.rightMargin = dip2px(this, 15f)
        addBtn.layoutParams = rightLp
        addBtn.setOnClickListener {
            startActivity(Intent(this,CommonCreateOrderActivity::class.java).putExtra("type",0))
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(addBtn)
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
        val types = arrayListOf<ArrayList<Int>> (
                arrayListOf(1),
                arrayListOf(3,4,5,6,7,8),
                arrayListOf(9),
                arrayListOf()
        )
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("待处理", "处理中", "待回访", "全部"), types, 2)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String = "投诉管理"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
