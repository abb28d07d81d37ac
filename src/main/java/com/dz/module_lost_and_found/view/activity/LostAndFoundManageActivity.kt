/*
 * Shows the lost-and-found list as scrollable tabs over a ViewPager, one tab per status filter.
 * The user's comma-separated permissions, read once when the activity is built, decide whether an
 * add button goes into the title bar; that button opens CreateLostAndFoundOrderActivity. A search
 * tap writes the trimmed query onto this activity's own intent, then posts a sticky event.
 */
package com.dz.module_lost_and_found.view.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.view.adapter.LostAndFoundPageAdapter
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

@Route(path = "/module_lost_and_found/LostAndFoundManageActivity")
class LostAndFoundManageActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    /**
     * Split into whole tokens, so the contains check below needs an exact code match, not a
     * substring.
     */
    private val powers = PreferenceManager.workOrderPower.split(",")

    override fun getLayoutId(): Int {
        return R.layout.activity_module_lost_and_found_manage
    }

    override fun initView() {
        // Each tab is a map holding a title and the status codes for its page: the first tab gets
        // an empty list, the others one code each (1, 2, 3).
        val list = ArrayList<HashMap<String, Any>>()
        list.add(hashMapOf("name" to "全部", "status" to arrayListOf<Int>()))
        list.add(hashMapOf("name" to "待认领", "status" to arrayListOf(1)))
        list.add(hashMapOf("name" to "已认领", "status" to arrayListOf(2)))
        list.add(hashMapOf("name" to "已下架", "status" to arrayListOf(3)))

        findViewById<ViewPager>(R.id.vp_container).adapter = LostAndFoundPageAdapter(supportFragmentManager, list)
        // setupWithViewPager builds the tabs from the pager adapter's page titles, so the adapter
        // has to be set first, as on the line above.
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container)) //将TabLayout和ViewPager关联起来。
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE // 设置tab为可滚动模式

        findViewById<Button>(R.id.tv_search).setOnClickListener(this)
    }

    override fun initData() {
        // Only users whose permission list holds this exact code get the add button.
        if (powers.contains("lostAndFoundAdd")) {
            addAddBtn()
        }
    }

    private fun addAddBtn() {
        val view = TextView(this)
        view.text = "新增"
        view.textSize = 14f
        view.gravity = Gravity.CENTER
        view.setTextColor(0xff333333.toInt())
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.rightMargin = dip2px(this, 15f)
        view.layoutParams = params
        view.setOnClickListener {
            val intent = Intent(this, CreateLostAndFoundOrderActivity::class.java)
            // The creation screen receives type 0 from this entry point.
            intent.putExtra("type", 0)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(view)
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "失物招领"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_search -> {
                // The query goes onto this activity's own intent, not into the event; the event
                // carries only the fixed string set below.
                intent.putExtra("searchStr", findViewById<EditText>(R.id.et_search_bar).text.toString().trim())
                val resp = BaseResponse<String>()
                resp.data = "60000"
                // postSticky keeps the last event of this type in EventBus, so a subscriber that
                // registers later still receives it.
                EventBus.getDefault().postSticky(resp)
            }
        }
    }
}
