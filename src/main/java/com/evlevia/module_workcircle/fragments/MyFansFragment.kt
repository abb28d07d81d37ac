/*
 * Lists the items held by MyFansViewModel in a RecyclerView with pull-to-refresh and scroll-to-end
 * paging. initView starts the first load only when dataLive is null or empty, wires refresh to
 * load and wires the scroll listener to loadMore. The observers in initData stop the spinner and
 * the loading dialog on both new data and failure.
 */
package com.evlevia.module_workcircle.fragments

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.FansAdapter
import com.evlevia.module_workcircle.viewmodel.MyFansViewModel

// 粉丝
class MyFansFragment : BaseFragment<MyFansViewModel>() {
    var adapter: FansAdapter? = null

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fans
    }

    override fun initView() {
        // 首次加载数据
        if (getMViewModel()?.dataLive?.getValue() == null || getMViewModel()?.dataLive?.getValue()!!.isEmpty()) {
            getMViewModel()?.load()
        }
        adapter = FansAdapter()
        view!!.findViewById<RecyclerView>(R.id.recycler_fans).adapter = adapter
        //滑动监听  滑到底 加载更多
        view!!.findViewById<RecyclerView>(R.id.recycler_fans).setOnScrollListener(OnSwipeRefreshLayoutScroller())
        // 关闭下拉刷新动画
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_fans).isRefreshing = false
        //下刷
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_fans).setOnRefreshListener {
            //调用刷新
            getMViewModel()?.load()
        }
    }

    override fun initData() {
        // 监听失败信息
        getMViewModel()?.failureMessage?.observe(this) {
            // 关闭下拉刷新动画
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_fans).isRefreshing =
                    false
            dismissLoadingDialog()
        }
        getMViewModel()?.dataLive?.observe(this)
        {
            // 关闭下拉刷新动画
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_fans).isRefreshing =
                    false
            dismissLoadingDialog()
            // The adapter list is replaced on every emission, so dataLive must carry all loaded
            // pages; a null or empty list shows the no-data view.
            adapter?.setNewInstance(it)
            if (it == null || it.isEmpty()) {
                showNoDataView()
            } else {
                normal()
            }
        }

    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            // loadMore is called only while hasMoreLive is true.
            if (getMViewModel()?.hasMoreLive!!.value == true) {
                getMViewModel()?.loadMore()
            }
        }
    }
}
