/*
 * Shows the complaints-and-suggestions screen: tabs over a ViewPager filled by
 * ComplaintSuggestionPagerAdapter and, only when the stored work-order permissions include
 * complainCreate, a 新增 title-bar button that opens CreateComplaintSuggestionOrderActivity. The
 * adapter is kept in a field so activity results can be handed on to whichever fragment it reports
 * as current.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.ComplaintSuggestionPagerAdapter

/**
 * 投诉与建议
 */
@Route(path = "/module_customer_service/ComplaintSuggestionActivity")
class ComplaintSuggestionActivity : BaseActivity<Nothing>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_complaint_suggestion
    /**
     * Null until initView runs; onActivityResult relies on the safe call to skip forwarding before
     * then.
     */
    private var pagerAdapter: ComplaintSuggestionPagerAdapter? = null
    /**
     * Read once when the activity is constructed, so permission changes take effect only for a new
     * instance; entries are matched whole, so a token with surrounding spaces would not equal
     * complainCreate.
     */
    private var powers: List<String> = PreferenceManager.getWorkOrderPower().split(",")

    override fun initData() {
        if (powers.contains("complainCreate")){
            addShareBar()
        }
    }
    private fun addShareBar() {
        val shareBtn = TextView(this)
        shareBtn.text = "新增"
        shareBtn.textSize = 18f
        shareBtn.gravity = Gravity.CENTER
        shareBtn.setTextColor(0xff333333.toInt())
        val rightLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightLp.rightMargin = dip2px(this, 15f)
        shareBtn.layoutParams = rightLp
        shareBtn.setOnClickListener {
            startActivity(Intent(this, CreateComplaintSuggestionOrderActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(shareBtn)
    }
    override fun initView() {
        pagerAdapter = ComplaintSuggestionPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_container).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))

        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
    }

    /**
     * Hands the result to the adapter's current fragment first, then to normal activity handling;
     * with no adapter or no current fragment only super runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pagerAdapter?.currentFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun createViewModule(): Nothing? = null

    override fun setTitle(): String = "投诉建议"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true


}
