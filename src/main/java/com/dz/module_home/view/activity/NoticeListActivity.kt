/*
 * Shows notices in a paged list with pull-to-refresh and scroll-triggered loading of further
 * pages. Pages of ten come from the view model's noticeList. The isRefresh flag is set just before
 * each request and tells the adapter whether to replace or append the incoming page. A failure
 * emission only clears the refresh spinner and loading state, leaving the shown list as it was.
 */
package com.dz.module_home.view.activity

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_home.view.adapter.NoticeListAdapter
import com.dz.module_home.viewModel.NoticeListViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_notice_list.*

/**
 *@describe 公告列表
 */
class NoticeListActivity : BaseActivity<NoticeListViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {
    private var mNoticeListAdapter: NoticeListAdapter? = null
    // True when the next list emission should replace the adapter data; onRefresh sets it and
    // loading more clears it.
    private var isRefresh = true

    override fun setTitle(): String {
        return "公告"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun createViewModule(): NoticeListViewModel {
        return ViewModelProvider(this).get(NoticeListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_notice_list
    }

    override fun initView() {
        re_container.layoutManager = LinearLayoutManager(this)
        mNoticeListAdapter = NoticeListAdapter(this)
        re_container.adapter = mNoticeListAdapter
        //设置监听
        swipeRefreshLayout.setOnRefreshListener(this)
        // The listener's onLoading callback drives paging from scrolling, separately from the
        // pull-down gesture.
        re_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        //公告列表数据观察
        observeNoticeList()
        //请求失败
        observeFailureMessage()

    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, {
            swipeRefreshLayout.isRefreshing = false
            dismissLoadingDialog()
            normal()
        })
    }

    override fun initData() {

    }


    private fun observeNoticeList() {
        mViewModel?.noticeList?.observe(this, {
            swipeRefreshLayout.isRefreshing = false
            // noticeUrl must already be set when a page arrives, or the !! throws a
            // NullPointerException.
            mNoticeListAdapter?.setDataList(it, isRefresh, mViewModel?.noticeUrl!!)
        })
    }

    override fun onRefresh() {
        isRefresh = true
        mViewModel?.getNoticeList(1, 10)
    }


    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            if(mViewModel?.haveMore == true){
                isRefresh = false
                // Asks for the page after current, e.g. page 3 when current is 2; nothing is
                // requested while haveMore is false or null.
                mViewModel?.current?.let { mViewModel?.getNoticeList(it + 1, 10) }
            }
        }
    }

}
