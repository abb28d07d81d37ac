/*
 * Lists the items held by MyDynamicViewModel in a RecyclerView with pull-to-refresh and
 * scroll-to-end paging. initView starts the first load, attaches the adapter, hooks refresh to
 * load and hooks the scroll listener to loadMore. initData observes dataLive and failureMessage,
 * and both observers stop the refresh spinner and the loading dialog. Rows can expand in place
 * through a flag kept on each bean.
 */
package com.evlevia.module_workcircle.fragments

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.DynamicAdapter
import com.evlevia.module_workcircle.bean.Img
import com.evlevia.module_workcircle.viewmodel.MyDynamicViewModel

// 动态
class MyDynamicFragment : BaseFragment<MyDynamicViewModel>() {
    var adapter: DynamicAdapter? = null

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
        return R.layout.fragment_dynamic
    }

    override fun initView() {
        // 首次加载数据
        if (getMViewModel()?.dataLive?.getValue() == null || getMViewModel()?.dataLive?.getValue()!!.isEmpty()) {
            getMViewModel()?.load()
        }
        adapter = DynamicAdapter()
        view!!.findViewById<RecyclerView>(R.id.recycler_dynamic).adapter = adapter
        //滑动监听  滑到底 加载更多
        view!!.findViewById<RecyclerView>(R.id.recycler_dynamic).setOnScrollListener(OnSwipeRefreshLayoutScroller())
        // 关闭下拉刷新动画
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_dynamic).isRefreshing = false
        //下刷
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_dynamic).setOnRefreshListener {
            //调用刷新
            getMViewModel()?.load()
        }
        //item子控件的点击事件
        adapter?.run {
            addChildClickViewIds(R.id.ll_expend_dynamic)
            setOnItemChildClickListener { _, v, position ->
                Log.i("TAG", "position: " + position)
                // Returns when the adapter or its data is null, so the click does nothing.
                val bean = adapter?.data?.get(position) ?: return@setOnItemChildClickListener
                when (v.id) {
                    // 展开
                    R.id.ll_expend_dynamic -> {
                        // The expand state is kept on the bean, and notifyItemChanged rebinds only
                        // this row to show it.
                        bean.expand = !bean.expand
                        adapter?.notifyItemChanged(position)
                    }

                }

            }
        }
    }

    /**
     * Joins image URLs with commas, skipping any that end in mp4 in any letter case; i counts only
     * kept URLs, so the first one gets no leading comma. For [a.jpg, b.MP4, c.png] it returns
     * a.jpg,c.png.
     */
    fun getDataStr(data: ArrayList<Img>): String {
        var i = 0
        var imgurl = ""
        data.forEach {
            if (it.imgUrl.endsWith("mp4", true)) {
                return@forEach
            }
            if (i == 0) {
                imgurl += it.imgUrl
            } else {
                imgurl += ("," + it.imgUrl)
            }
            i++
        }
        return imgurl
    }

    override fun initData() {
        // 监听失败信息
        getMViewModel()?.failureMessage?.observe(this) {
            // 关闭下拉刷新动画
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_dynamic).isRefreshing =
                    false
            dismissLoadingDialog()
        }
        getMViewModel()?.dataLive?.observe(this)
        {
            // 关闭下拉刷新动画
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_dynamic).isRefreshing =
                    false
            dismissLoadingDialog()
            // Each emission replaces the whole adapter list, so pages added by loadMore stay
            // visible only if dataLive also carries the earlier items.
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
            // More items are requested only while hasMoreLive is true; a false or unset value ends
            // paging.
            if (getMViewModel()?.hasMoreLive!!.value == true) {
                getMViewModel()?.loadMore()
            }
        }
    }
}
