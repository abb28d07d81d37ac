/*
 * Shows paid work orders as a pool under a scrollable tab strip, with five tabs, each built from a
 * list of status codes, and one pager page per tab. It shares its layout and search flow with
 * FeeWorkOrderFixActivity but defines its own tabs and adapter argument. On search, the trimmed
 * text is first written to this activity's intent under searchStr, and then a sticky BaseResponse
 * with fixed data is posted on EventBus.
 */
package com.dz.module_work_order.view.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.adapter.WorkOrderPagerAdapter
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

class FeeWorkOrderPoolActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null
    override fun getLayoutId(): Int = R.layout.activity_module_work_order_fee

    override fun createViewModule(): BaseViewModel? {

        return null
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_more_condition).visibility = View.GONE
        // List order is tab order, and each tab starts with a zero count.
        val titles = arrayListOf<WorkOrderTab>(
            WorkOrderTab(arrayListOf(1, 10), "待派遣", 0)
        )
        // This tab groups five status codes, with 16 listed first.
        titles.add(WorkOrderTab(arrayListOf(16, 2, 3, 6, 17), "处理中", 0))
        titles.add(WorkOrderTab(arrayListOf(7), "待付款", 0))
        // This tab is not present in FeeWorkOrderFixActivity.
        titles.add(WorkOrderTab(arrayListOf(18), "待结单", 0))
        titles.add(WorkOrderTab(arrayListOf(), "全部", 0))
        mWorkOrderPagerAdapter =
            WorkOrderPagerAdapter(supportFragmentManager, titles, 8)
        findViewById<ViewPager>(R.id.vp_container).adapter = mWorkOrderPagerAdapter
        // The tabs take their labels from the pager adapter set just above.
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE

        findViewById<Button>(R.id.tv_search).setOnClickListener(this)
    }

    private fun search() {
        // The intent is written before the event is posted, so the text is in place when delivery
        // happens.
        intent.putExtra("searchStr", findViewById<EditText>(R.id.et_search_bar).text.toString().trim())
        val r = BaseResponse<String>()
        r.data = "10000"

        // Sticky events stay stored in EventBus and reach subscribers that register later.
        EventBus.getDefault().postSticky(r)
    }


    override fun initData() {

    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "有偿工单池"

    override fun onClick(v: View?) {
        // Only tv_search triggers an action.
        when (v?.id) {

            R.id.tv_search -> {
                search()
            }
        }

    }
}
