/*
 * Shows the paged message list, reloading it each time the screen resumes. Each delivered page
 * goes to the adapter and is followed by a readRecord call on the ViewModel. Tapping a message
 * that has a taskId opens MessageDetailActivity. A scroll listener requests more pages while the
 * ViewModel reports that more exist.
 */
package com.evlevia.module_workcircle.activity

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.MessageAdapter
import com.evlevia.module_workcircle.viewmodel.MessageViewModel

class WorkCircleMessageActivity : BaseActivity<MessageViewModel>() {
    val TAG = "WorkCircleMessageActivity"
    override fun getLayoutId(): Int {
        return R.layout.activity_messsage
    }

    var adapter: MessageAdapter? = null

    override fun initView() {
        adapter = MessageAdapter()
        findViewById<RecyclerView>(R.id.recycler_message).adapter=adapter
        adapter?.setOnItemClickListener { adapter, view, position ->
            val messageListBean = mViewModel?.dataLive?.value?.get(position)
            if (null != messageListBean){
                val taskId = messageListBean.taskId
                // Messages without a taskId have no detail screen, so the tap is ignored.
                if (taskId.isNullOrEmpty())return@setOnItemClickListener
                val intent = Intent(this, MessageDetailActivity::class.java)
                // 设置传递的内容
                intent.putExtra("taskId", messageListBean.taskId)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_message).setOnScrollListener(OnSwipeRefreshLayoutScroller())
    }

    override fun initData() {
        mViewModel?.dataLive?.observe(this){
            dismissLoadingDialog()

            adapter?.setNewInstance(it)
            // readRecord runs after every delivery of the list, not just the first one.
            mViewModel?.readRecord()
        }
        mViewModel?.failureMessage?.observe(this){
            dismissLoadingDialog()
        }
    }

    /**
     * Reloading in onResume refreshes the list on first show and again after returning from the
     * detail screen.
     */
    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        load()
    }

    fun load(){
        showLoadingDialog()
        mViewModel?.load()
    }
    override fun setTitle(): String {
        return "消息"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    inner class OnSwipeRefreshLayoutScroller() : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            // More pages are requested only when hasMoreLive is explicitly true. A false or null
            // value stops paging.
            if (mViewModel?.hasMoreLive!!.value == true) {
                mViewModel?.loadMore()
            }
        }
    }
}
