/*
 * Shows the user's followed list in a RecyclerView backed by MyFollowViewModel. initView loads
 * data only if the view model holds none yet, and it wires up pull-to-refresh, scroll-driven
 * paging and the cancel-follow button. initData observes the failure, list and removal LiveData.
 * Each list update stops the refresh spinner, closes the loading dialog, replaces the adapter
 * contents and posts a RefreshFollowEvent with the current count. A successful removal triggers a
 * full reload.
 */
package com.evlevia.module_workcircle.fragments

import androidx.lifecycle.Observer
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.MyFollowAdapter
import com.evlevia.module_workcircle.events.RefreshFollowEvent
import com.evlevia.module_workcircle.viewmodel.MyFollowViewModel
import kotlinx.android.synthetic.main.fragment_follow.*
import org.greenrobot.eventbus.EventBus

class MyFollowFragment : BaseFragment<MyFollowViewModel>() {

    /**
     * Created in initView and null before that, so every use goes through a safe call.
     */
    var adapter: MyFollowAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    override fun initView() {
        //首次加载数据
        if (mViewModel?.dataLive?.value.isNullOrEmpty()) {
            // Fetch only when dataLive is null or empty, so a list the view model already holds is
            // not requested again.
            mViewModel?.load()
        }
        //实例化适配器
        adapter = MyFollowAdapter()
        recycler_follow.adapter = adapter
        recycler_follow.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        //下拉刷新
        swipeRefresh_follow.isRefreshing = false
        swipeRefresh_follow.setOnRefreshListener {
            mViewModel?.load()
        }
        adapter?.apply {
            //添加子布局点击
            addChildClickViewIds(R.id.btn_cancel_follow)
            //item子布局点击监听
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.btn_cancel_follow -> {
                        // The position is looked up in dataLive's current list, which the adapter
                        // mirrors because every dataLive change is passed to setNewInstance.
                        mViewModel?.dataLive?.value?.get(position)?.let {
                            //取消关注
                            mViewModel?.removeFollow(it.followId)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        //失败
        mViewModel?.failureMessage?.observe(this, Observer<String> {
            //关闭刷新动画
            swipeRefresh_follow.isRefreshing = false
            //关闭加载dialog
            dismissLoadingDialog()
        })
        //数据改变
        mViewModel?.dataLive?.observe(this, Observer {
            //关闭刷新动画
            swipeRefresh_follow.isRefreshing = false
            //关闭加载dialog
            dismissLoadingDialog()
            //刷新数据
            adapter?.setNewInstance(it)
            //通过eventbus 修改关注数量
            val follow = RefreshFollowEvent()
            // A null or empty list posts a count of 0 and shows the empty view. Otherwise the
            // count is the list size, so three items post 3.
            if (it == null || it.isEmpty()) {
                //显示无数据布局
                showNoDataView()
                //关注0人
                follow.follows = 0
                EventBus.getDefault().post(follow)
            } else {
                //展示布局正常
                normal()
                //修改关注数量
                follow.follows = it.size
                EventBus.getDefault().post(follow)
            }
        })
        //取消关注
        mViewModel?.removeFollowLive?.observe(this, Observer<Boolean> {
            //关闭加载dialog
            dismissLoadingDialog()
            // Only a true result reloads the list; false or null just closes the dialog.
            if (it == true) {
                //重新载入我的关注列表
                mViewModel?.load()
            }
        })
    }

    //上拉加载
    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            //判断是否有下一页
            if (mViewModel?.hasMoreLive!!.value == true) {
                // Paging runs only while hasMoreLive is true; otherwise scroll-triggered load
                // requests are ignored.
                mViewModel?.loadMore()
            }
        }
    }
}
