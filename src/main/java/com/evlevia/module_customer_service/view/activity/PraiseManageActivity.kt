/*
 * Shows the praise-management screen: two scrollable tabs over a ViewPager filled by
 * CommonComplaintPagerAdapter, and a 新增 title-bar button that opens CommonCreateOrderActivity with
 * a type extra of 1. Its title-bar button setup repeats that of the complaint and consultation
 * management screens and differs only in the extra value.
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
 * 表扬管理
 */
@Route(path = "/module_customer_service/PraiseManageActivity")
class PraiseManageActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_praise_suggestion

    override fun initData() {
        addAddBtn()
    }
    private fun addAddBtn() {
        val addBtn = TextView(this)
        addBtn.text = "新增"
        addBtn.textSize = 14f
        addBtn.gravity = Gravity.CENTER
        addBtn.setTextColor(0xff333333.toInt())
        val rightLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightLp.rightMargin = dip2px(this, 15f)
        addBtn.layoutParams = rightLp
        // The same target activity is opened from three screens that differ only in this value: 1
        // here, 0 from ComplaintManageActivity and 2 from ConsultingServiceManageActivity.
        addBtn.setOnClickListener {
            startActivity(Intent(this,CommonCreateOrderActivity::class.java).putExtra("type",1))
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(addBtn)
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
        // One list per tab title in the next line, in the same order; the 全部 list is empty.
        val types = arrayListOf<ArrayList<Int>> (arrayListOf(14), arrayListOf())
        findViewById<ViewPager>(R.id.vp_container).adapter = CommonComplaintPagerAdapter(supportFragmentManager, arrayListOf("未回复", "全部"), types, 4)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun setTitle(): String = "表扬管理"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
