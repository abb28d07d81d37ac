/*
 * Shows the app's menu entries as one flat list of group headers and their items, with a
 * scrollable tab per group, and lets the user turn each entry on or off. Data comes from the view
 * model: each list update refills the adapter with both the flat list and the group list and
 * rebuilds the tabs. Selecting a tab scrolls the list to that group's header, and scrolling the
 * list moves the tab indicator to the group on screen. When a toggle is saved and the response
 * code is "200", an event is posted on the default EventBus. mToPosition and mShouldScroll carry a
 * scroll that must finish in two passes across scroll-state callbacks.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.adapter.ApplicationSettingAdapter
import com.dz.module_home.viewModel.MyAppSettingViewModel
import com.google.android.material.tabs.TabLayout
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_app_setting.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_home/MyAppSettingActivity")
class MyAppSettingActivity : BaseActivity<MyAppSettingViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Target row kept between the first scroll and its follow-up; it is only read when
     * mShouldScroll is true.
     */
    private var mToPosition = 0
    private var mShouldScroll: Boolean = false
    private lateinit var applicationSettingAdapter: ApplicationSettingAdapter
    /**
     * The first onTabSelected call is skipped and sets this flag, because adding the first tab to
     * an empty TabLayout selects it; the flag is never reset, so later tab rebuilds after a
     * refresh do scroll.
     */
    private var ifInit = false
    override fun setTitle(): String {
        return "模块管理"
    }

    override fun createViewModule(): MyAppSettingViewModel {
        return ViewModelProvider(this).get(MyAppSettingViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_app_setting
    }

    override fun initView() {
        rl_content.layoutManager = LinearLayoutManager(this)
        applicationSettingAdapter = ApplicationSettingAdapter(this)
        rl_content.adapter = applicationSettingAdapter
        rl_content.addOnScrollListener(ApplicationScrollListener())
        applicationSettingAdapter.setOnAppSwitchListener { b, bean ->
            appSwitchListener(b,bean)
        }
        tab_title.addOnTabSelectedListener(OnTabSelectedListener())
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        refresh_view.setOnRefreshListener(this)
    }

    override fun initData() {
        mViewModel?.getAppFromNative()
        observeFailureMessage()
        observeApplicationList()
        observeIfResponseSucceed()
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // The code is compared as a string, so only the exact text "200" posts the event.
            if (it.code.equals("200")){
                var putData: BaseResponse<String> = BaseResponse()
                putData.data = "80000"
                EventBus.getDefault().post(putData)
            }
        })
    }

    override fun onRefresh() {
        mViewModel?.getAppFromNative()
    }

    private fun observeApplicationList() {
        mViewModel?.applicationList?.observe(this, Observer {
            dismissLoadingDialog()
            normal()
            refresh_view.isRefreshing = false
            // applicationGroupList must already be set when the list arrives, or the !! throws;
            // tab i is built from group i, which the tab and scroll listeners rely on.
            applicationSettingAdapter.setData(it,mViewModel?.applicationGroupList!!)
            tab_title.removeAllTabs()
            for (i in mViewModel?.applicationGroupList!!){
                tab_title.addTab(tab_title.newTab().setText(i.name))
            }

        })
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
            normal()
            refresh_view.isRefreshing = false
            // On failure, rows already shown stay visible; the empty view appears only when the
            // adapter has no rows.
            if (applicationSettingAdapter.getDataList().size<=0){
                showNoDataView()
            }
        })
    }

    /**
     * b is the new switch state; an id that is not numeric makes toInt throw, and a null id skips
     * save or remove, but the selected state is still updated.
     */
    fun appSwitchListener(b:Boolean,menuBean:MenuBean){
        if (b){
            menuBean.id?.toInt()?.let { mViewModel?.saveMenuActives(it) }
        }else{
            menuBean.id?.toInt()?.let {
                mViewModel?.removeMenuActives(it)
            }
        }
        mViewModel?.upDataAppSelectedState(menuBean)
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    /**** 用于tab选择与列表的联动 ****/
    private inner class OnTabSelectedListener : TabLayout.OnTabSelectedListener{
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (!ifInit){
                ifInit = true
                return
            }
            tab?.run {
                // The tab's group object is looked up in the adapter's flat list, so the group
                // headers must be the same objects as the entries of applicationGroupList.
                smoothMoveToPosition(applicationSettingAdapter.getDataList().indexOf( mViewModel?.applicationGroupList!![this.position]))
            }

        }
    }
    /**** 用于列表滚动时与tab的联动 ****/
    private inner class ApplicationScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisi = layoutManager.findFirstVisibleItemPosition()
            val lastVisi = layoutManager.findLastVisibleItemPosition()
            // Guards against an empty or not yet loaded list, where the first visible position is
            // -1 or out of range.
            if (firstVisi !in applicationSettingAdapter.getDataList().indices || mViewModel?.applicationGroupList.isNullOrEmpty()) return
            var firstGroup = applicationSettingAdapter.getDataList()[firstVisi]
            // Size of the last group's children, used to find its header. For example, 20 rows
            // with 4 children in the last group give 20 - 4 - 1 = 15, the header row.
            var lastSize = mViewModel?.applicationGroupList!![(mViewModel?.applicationGroupList!!).lastIndex].children?.size?:0
            // When that header is the last visible row, the last tab is highlighted, even though
            // that header may never reach the top.
            if (lastVisi == applicationSettingAdapter.itemCount-lastSize-1){
                tab_title.setScrollPosition(mViewModel?.applicationGroupList!!.size-1,0f,true)

            }else{
                // Only a header at the top changes the tab; when an item row is on top, the tab
                // stays where it is.
                if (mViewModel?.applicationGroupList!!.contains(firstGroup)){
                    tab_title.setScrollPosition(mViewModel?.applicationGroupList!!.indexOf(firstGroup),0f,true)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 滚动停止
            if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                mShouldScroll = false
                smoothMoveToPosition(mToPosition)
            }
        }
    }

    /**
     * Brings a row to the top in one of three ways, with visible rows 5 to 12 as the example.
     * Target 2 is above, and smoothScrollToPosition lands it at the top. Target 8 is on screen, so
     * the list scrolls by the top of child 8 - 5 = 3. Target 20 is below, and the first scroll
     * only brings it into view at the bottom, so it is recorded for the follow-up pass.
     */
    private fun smoothMoveToPosition(position: Int) {
        val firstItem = (rl_content.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastItem = (rl_content.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        when {
            position < firstItem -> rl_content.smoothScrollToPosition(position)
            position <= lastItem -> {
                val movePosition = position - firstItem
                if (movePosition in 0 until (rl_content.childCount)) {
                    val top: Int = rl_content.getChildAt(movePosition).top
                    // smoothScrollBy 带滑动动画 平滑移动
                    // scrollBy 直接移动
                    rl_content.smoothScrollBy(0, top)
                }
            }
            else -> {
                rl_content.smoothScrollToPosition(position)
                mToPosition = position
                mShouldScroll = true
            }
        }
    }
}
