/*
 * Hosts a scrollable tab row over a pager whose pages are described by maps of a name and a status
 * list, plus a search box. Searching stores the trimmed query on the activity's intent under
 * "searchStr" and posts a sticky event, so subscribers that register later still receive it.
 */
package com.evlevia.module_xiao_xing.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.view.adapter.XiaoXingPagerAdapter
import kotlinx.android.synthetic.main.activity_module_xiao_xing_main.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/module_xiao_xing/XiaoXingActivity")
class XiaoXingActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_module_xiao_xing_main
    }

    override fun initView() {
        // Each map carries a tab "name" and a "status" list; the first tab's list is empty, and
        // each of the others holds one status.
        val list = ArrayList<HashMap<String, Any>>()
        list.add(hashMapOf("name" to "全部", "status" to arrayListOf<Int>()))
        list.add(hashMapOf("name" to "待支付", "status" to arrayListOf(1)))
        list.add(hashMapOf("name" to "待确认", "status" to arrayListOf(2)))
        list.add(hashMapOf("name" to "待检查", "status" to arrayListOf(3)))
        list.add(hashMapOf("name" to "待完成", "status" to arrayListOf(4)))
        list.add(hashMapOf("name" to "待评价", "status" to arrayListOf(5)))

        vp_container.adapter = XiaoXingPagerAdapter(supportFragmentManager, list)
        // Tab titles come from the pager adapter, so the tabs are bound after the adapter is set.
        tab_title.setupWithViewPager(vp_container)
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        tv_search.setOnClickListener(this)
    }

    /**
     * This screen creates no view model.
     */
    override fun createViewModule(): BaseViewModel? = null

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_search -> {
                search()
            }
        }
    }

    private fun search() {
        // Writes to the activity's own launching intent rather than a new one, so readers reach it
        // through getIntent.
        intent.putExtra("searchStr", et_search_bar.text.toString().trim())
        val baseResponse = BaseResponse<Any>()
        baseResponse.data = "20000"
        // postSticky keeps the latest event of this type cached in the default EventBus, so it
        // reaches current subscribers and any that register afterwards.
        EventBus.getDefault().postSticky(baseResponse)
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "公寓家政清洁预约"
    }
}
