/*
 * Shows a paged message list with three filter tabs, pull-to-refresh, scroll-triggered loading and
 * a mark-all-read action, all driven through MessageViewModel. Every load goes through
 * pushRecordQuery with a page size of 10. The fragment sets isRefresh on the view model first, and
 * the messageList observer reads that flag back when results arrive, so the flag must be set
 * before each query. Tab selection writes pushType before reloading page one, while failures only
 * reset the loading and refresh indicators.
 */
package com.dz.module_home.view.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_home.view.adapter.MessageListAdapter
import com.dz.module_home.viewModel.MessageViewModel
import com.google.android.material.tabs.TabLayout
import com.zh.module_home.R

class MessageFragment : BaseFragment<MessageViewModel>(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {
    /**
     * Created in the guarded part of initView and fed by observeMessageList; it stays null until
     * initView has run.
     */
    private var mMessageListAdapter: MessageListAdapter? = null

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    override fun initView() {
        // The ifHaveInit guard limits adapter creation, listener wiring and tab insertion to one
        // pass, so a repeated initView does not add the three tabs again; the loading view,
        // observer registration and read-all click listener below run on every call.
        if (!ifHaveInit) {
            ifHaveInit = true

            requireView().findViewById<RecyclerView>(R.id.re_container).layoutManager = LinearLayoutManager(requireActivity())
            mMessageListAdapter = MessageListAdapter(requireActivity())
            requireView().findViewById<RecyclerView>(R.id.re_container).adapter = mMessageListAdapter
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
            requireView().findViewById<RecyclerView>(R.id.re_container).setOnScrollListener(OnSwipeRefreshLayoutScroller())
            requireView().findViewById<TabLayout>(R.id.tab_title).addTab(requireView().findViewById<TabLayout>(R.id.tab_title).newTab().setText("全部"))
            requireView().findViewById<TabLayout>(R.id.tab_title).addTab(requireView().findViewById<TabLayout>(R.id.tab_title).newTab().setText("工单"))
            requireView().findViewById<TabLayout>(R.id.tab_title).addTab(requireView().findViewById<TabLayout>(R.id.tab_title).newTab().setText("区域"))
            requireView().findViewById<TabLayout>(R.id.tab_title).addOnTabSelectedListener(OnTabSelectedListener())

        }
        showLoadingView()
        observeMessageList()
        observeFailureMessage()

        requireView().findViewById<TextView>(R.id.tv_read_all).setOnClickListener(this@MessageFragment)
    }

    private var ifHaveInit = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_message
    }

    override fun createViewModule(): MessageViewModel {
        return ViewModelProvider(this).get(MessageViewModel::class.java)
    }

    override fun initData() {

    }

    private fun observeFailureMessage() {
        // On failure the loading dialog and the swipe spinner are cleared, so the screen does not
        // stay in a loading state after an error.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        })
    }

    private fun observeMessageList() {
        mViewModel?.messageList?.observe(this, Observer {
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            mMessageListAdapter?.setDataList(it, mViewModel?.isRefresh!!)
            // After the data is handed to the adapter, an adapter reporting no data switches to
            // the empty view, so an empty first page shows the no-data state instead of a blank
            // list.
            if (mMessageListAdapter?.ifHaveData() == false) {
                showNoDataView()
            }
        })
    }

    /**
     * Pull-to-refresh always restarts from page 1 with isRefresh true and keeps whatever pushType
     * the current tab set.
     */
    override fun onRefresh() {
        mViewModel?.isRefresh = true
        mViewModel?.pushRecordQuery(1, 10)
    }


    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        /**
         * Requests the next page only while haveMore is true: with current at 2 it asks for page 3
         * of size 10 with isRefresh false. If current is null, nothing is requested.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                mViewModel?.current?.let {
                    mViewModel?.pushRecordQuery(
                        it + 1,
                        10
                    )
                }
            }

        }
    }

    private inner class OnTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Positions map to pushType as 0 to 4, 1 to 2 and 2 to 3; a null or other position
            // leaves pushType unchanged but still reloads. For example, selecting position 1 sets
            // pushType 2 and queries page 1.
            when (tab?.position) {
                0 -> {
                    mViewModel?.pushType = 4
                }
                1 -> {
                    mViewModel?.pushType = 2
                }
                2 -> {
                    mViewModel?.pushType = 3
                }
            }
            mViewModel?.isRefresh = true
            mViewModel?.pushRecordQuery(1, 10)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_read_all -> {
                // The mark-all-read request is sent only from the dialog's confirm listener, so
                // dismissing the dialog changes nothing.
                val dialog = CommonTagDialog(requireContext())
                dialog.show("您要全部标记为已读么？").setOnSureClickListener {
                    mViewModel?.updatePushRecordStatus()
                }
            }
        }
    }
}
