/*
 * Shows release orders as three tabs (all, pending review and pending release), each one a page
 * from ReleasePageAdapter that receives a name and a status list. A scan button added to the title
 * bar opens the scan screen, and a successful result is opened as an id in ReleaseDetailActivity.
 * The search button stores the trimmed query in this activity's intent and then posts a sticky
 * EventBus event.
 */
package com.dz.module_release_management.view.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_release_management.R
import com.dz.module_release_management.view.adapter.ReleasePageAdapter
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus

/**
 * description: 放行管理列表
 */
@Route(path = "/module_release_management/ReleaseManagementActivity")
class ReleaseManagementActivity: BaseActivity<BaseViewModel>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_module_release_management_manage
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "放行管理"
    }

    override fun initView() {
        // Each entry gives a tab title under "name" and the order statuses for that tab under
        // "status"; the 全部 tab gets an empty status list.
        val vpList = ArrayList<HashMap<String, Any>>()
        vpList.add(hashMapOf("name" to "全部", "status" to arrayListOf<Int>()))
        vpList.add(hashMapOf("name" to "待审核", "status" to arrayListOf<Int>(1)))
        vpList.add(hashMapOf("name" to "待放行", "status" to arrayListOf<Int>(2)))
        findViewById<ViewPager>(R.id.vp_container).adapter = ReleasePageAdapter(supportFragmentManager, vpList)
        // Once linked, the TabLayout takes its tab titles from the adapter's page titles, and
        // scrollable mode lets the tabs scroll sideways.
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
        findViewById<Button>(R.id.tv_search).setOnClickListener(this)
    }

    override fun initData() {
        addAddBtn()
    }

    /**
     * Builds the title-bar scan button in code and appends it to the title_bar_right container.
     */
    private fun addAddBtn() {
        val tv = TextView(this)
        tv.text = "扫码"
        tv.textSize = 14f
        tv.gravity = Gravity.CENTER
        tv.setTextColor(0xFF333333.toInt())
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.rightMargin = dip2px(this, 15f)
        tv.layoutParams = params
        // Opens the scan screen by route with scanType "normal" and request code 1, so its result
        // comes back through onActivityResult.
        tv.setOnClickListener {
            // 启动扫描，并返回扫码结果
            ARouter.getInstance().build("/hms_scan/CaptureActivity").withString("scanType", "normal")
                .navigation(this, 1)
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(tv)
    }

    /**
     * 接收扫码页面的回调，此处返回扫码结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The scanned text is used unchanged as the detail id; it is null if the result has no
            // extras, and it is passed on either way.
            val id: String? = data?.extras?.getString("resultString")
            val intent = Intent(this, ReleaseDetailActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
    }


    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_search -> {
                // The query is stored on this activity's intent, not in the event; the event
                // itself only carries "70000" as its data.
                intent.putExtra("searchStr", findViewById<EditText>(R.id.et_search_bar).text.toString().trim())
                // Because the event is posted as sticky, EventBus keeps it, and subscribers that
                // register later still receive the latest one.
                EventBus.getDefault().postSticky(BaseResponse<String>().apply { this.data = "70000" })
            }
        }
    }
}
