/*
 * Overtime approval screen: four status tabs drive a pager of lists, and a search box sends the
 * query out. A tap on search puts the trimmed text into this activity's intent. It then posts a
 * sticky EventBus event, which subscribers read to reload. The view model is created through
 * ViewModelProvider, so it lasts across configuration changes.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.OvertimeApprovePagerAdapter
import com.dz.module_work_order.viewModel.OvertimeApproveViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_module_work_order_overtime_approve.*
import org.greenrobot.eventbus.EventBus

/**
 * 延时审批
 */
@Route(path = "/module_work_order/OvertimeApproveActivity")
class OvertimeApproveActivity : BaseActivity<OvertimeApproveViewModel>(), View.OnClickListener {
    override fun setTitle() = "延时审批"

    override fun isHaveTitles() = true

    override fun isHaveStatus() = true

    override fun createViewModule() = ViewModelProvider(this).get(OvertimeApproveViewModel::class.java)

    override fun getLayoutId() = R.layout.activity_module_work_order_overtime_approve

    override fun initView() {
        // Each tab is a map with a "name" title and a "status" list. For example "待审批" filters on
        // [1], and "全部" passes an empty list.
        val lists = arrayListOf<HashMap<String, Any>>()
        lists.add(hashMapOf("name" to "全部", "status" to arrayListOf<Int>()))
        lists.add(hashMapOf("name" to "待审批", "status" to arrayListOf(1)))
        lists.add(hashMapOf("name" to "已通过", "status" to arrayListOf(3)))
        lists.add(hashMapOf("name" to "未通过", "status" to arrayListOf(2)))
        val overtimeApprovePagerAdapter = OvertimeApprovePagerAdapter(
            fragmentManager = supportFragmentManager,
            tabs = lists
        )
        vp_container.run {
            adapter = overtimeApprovePagerAdapter
        }
        tab_title.run {
            // Tabs are bound after the pager has its adapter, so titles come from the adapter's
            // four entries.
            setupWithViewPager(vp_container)
            this.tabMode = TabLayout.MODE_SCROLLABLE
        }
        tv_search.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_search -> {
                // The query is written to the intent before posting, so a receiver that reads the
                // intent gets the new text.
                intent.putExtra("searchStr", et_search_bar.text.toString().trim())
                // postSticky keeps this event as the latest one, so subscribers that register
                // later still get it.
                EventBus.getDefault().postSticky(BaseResponse<Any>().apply {
                    data = "90000"
                })
            }
        }
    }
}
