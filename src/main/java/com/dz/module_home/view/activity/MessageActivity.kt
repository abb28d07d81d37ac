/*
 * Shows paged message records in a RecyclerView, with pull-to-refresh, load-more on scroll and
 * three filter tabs. Every load goes through MessageViewModel.pushRecordQuery with a page size of
 * 10. isRefresh is set just before each call, so that when messageList emits, the adapter can tell
 * whether to replace or append. The observers registered in initData clear the refresh spinner and
 * the loading views on both success and failure. A title-bar button asks for confirmation before
 * calling updatePushRecordStatus.
 */
package com.dz.module_home.view.activity

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_home.view.adapter.MessageListAdapter
import com.dz.module_home.viewModel.MessageViewModel
import com.google.android.material.tabs.TabLayout
import com.zh.module_home.R

class MessageActivity : BaseActivity<MessageViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    private var ifHaveInit = false

    private var mMessageListAdapter: MessageListAdapter? = null

    override fun createViewModule(): MessageViewModel {
        return ViewModelProvider(this)[MessageViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_message
    }

    override fun initView() {
        val re_container = findViewById<RecyclerView>(R.id.re_container)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val tab_title = findViewById<TabLayout>(R.id.tab_title)
        re_container.layoutManager = LinearLayoutManager(this)
        mMessageListAdapter = MessageListAdapter(this)
        re_container.adapter = mMessageListAdapter
        swipeRefreshLayout.setOnRefreshListener(this)
        re_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        // The order in which the tabs are added fixes their positions, and onTabSelected maps
        // those positions to pushType values.
        tab_title.addTab(tab_title.newTab().setText("全部"))
        tab_title.addTab(tab_title.newTab().setText("工单"))
        tab_title.addTab(tab_title.newTab().setText("区域"))
        tab_title.addOnTabSelectedListener(OnTabSelectedListener())
    }

    /**
     * Registers the observers and adds the title button. No query is issued here, so data arrives
     * only after a refresh, a tab selection or a scroll.
     */
    override fun initData() {
        showLoadingView()
        observeMessageList()
        observeFailureMessage()
        addReadAll()
    }

    private fun addReadAll() {
        val tv_right = TextView(this)
        tv_right.text = "全部已读"
        tv_right.textSize = 16f
        tv_right.gravity = Gravity.CENTER
        tv_right.setTextColor(0xff333333.toInt())
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The 14 dp margin is converted to pixels for the current display density.
        params.rightMargin = dip2px(this, 14f)
        tv_right.layoutParams = params
        tv_right.setOnClickListener {
            // The view model is called only if the user confirms in the dialog.
            CommonTagDialog(this).show("您要全部标记为已读么？").setOnSureClickListener { mViewModel?.updatePushRecordStatus() }
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(tv_right)
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            normal()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    private fun observeMessageList() {
        mViewModel?.messageList?.observe(this) {
            normal()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // Whether the adapter replaces or appends its rows depends on the isRefresh flag set
            // by whichever action issued the query.
            mMessageListAdapter?.setDataList(it, mViewModel?.isRefresh!!)
            // The check runs after the list is set, so a first page that arrives empty shows the
            // no-data view, while an empty later page leaves the existing rows.
            if (mMessageListAdapter?.ifHaveData() == false) showNoDataView()
        }
    }

    /**
     * Pull-to-refresh reloads page 1 using the currently selected pushType.
     */
    override fun onRefresh() {
        mViewModel?.isRefresh = true
        mViewModel?.pushRecordQuery(1, 10)
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            // When haveMore is set, the next page is current + 1; for example, current 2 requests
            // page 3. If current is null, no request is sent.
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                val page = mViewModel?.current?.plus(1)
                if (page != null) mViewModel?.pushRecordQuery(page, 10)
            }
        }
    }

    private inner class OnTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Position 0 sets pushType 4, position 1 sets 2 and position 2 sets 3. Any other
            // position keeps the previous pushType, and page 1 is still reloaded.
            when (tab?.position) {
                0 -> mViewModel?.pushType = 4
                1 -> mViewModel?.pushType = 2
                2 -> mViewModel?.pushType = 3
            }
            mViewModel?.isRefresh = true
            mViewModel?.pushRecordQuery(1, 10)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "消息"
    }
}
