/*
 * Shows a staff ranking ordered by work hours, with pull-to-refresh. initData and onRefresh both
 * ask the view model for the ranking. The result comes back only through the two LiveData
 * observers, and both of them clear the refresh spinner. Requesting before observing is fine,
 * because LiveData hands the latest value to an observer when it is added while the activity is
 * active. If getMViewModel returns null, no request is made and nothing is observed.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.view.adapter.StaffRankingListAdapter
import com.dz.module_home.viewModel.StaffRankingViewModel
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_staff_ranking.*

@Route(path = "/module_home/StaffRankingActivity")
class StaffRankingActivity: BaseActivity<StaffRankingViewModel>(),SwipeRefreshLayout.OnRefreshListener{

    // Created in initView; the observers push data into it.
    private var adapter:StaffRankingListAdapter?=null

    override fun createViewModule(): StaffRankingViewModel? {
        return ViewModelProvider(this).get(StaffRankingViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_staff_ranking
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "员工排行榜"
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun initView() {
        re_container.layoutManager = LinearLayoutManager(this@StaffRankingActivity)
        adapter = StaffRankingListAdapter(this@StaffRankingActivity)
        re_container.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener(this)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.subtitle = "排行榜"
    }

    override fun initData() {
        getMViewModel()?.getStaffRankByWorkHour()
        observeStaffList()
        observeFailureMessage()
    }

    private fun observeStaffList(){
        // The activity is the lifecycle owner, so updates stop once it is destroyed. Each emission
        // passes the whole list to the adapter.
        getMViewModel()?.staffList?.let {
            it.observe(this@StaffRankingActivity, Observer {
                swipeRefreshLayout.isRefreshing = false
                adapter?.setData(it,true)
            })
        }
    }

    private fun observeFailureMessage(){
        getMViewModel()?.failureMessage?.let {
            // The message text itself is not shown. A failure only clears the spinner and the
            // loading dialog and then calls normal.
            it.observe(this@StaffRankingActivity, Observer {
                swipeRefreshLayout.isRefreshing = false
                dismissLoadingDialog()
                normal()
            })
        }
    }

    // The result arrives through the observers registered in initData, and they clear the spinner.
    override fun onRefresh() {
        getMViewModel()?.getStaffRankByWorkHour()
    }
}
