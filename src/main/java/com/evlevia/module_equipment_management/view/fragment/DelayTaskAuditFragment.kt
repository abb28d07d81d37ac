/*
 * Shows delay-task requests in a tabbed, paged list and lets the user approve or reject each one
 * through a confirmation dialog. initView builds the status tabs, adapter, paging and
 * pull-to-refresh, then wires the LiveData observers through observe() before starting the first
 * load. Tab choice is shared with an activity-scoped SpecialTaskViewModel in both directions:
 * selecting a tab publishes its position there, and positions published there select the matching
 * tab here. The first list result may also scroll to a task id held by the activity-scoped
 * EquipmentTaskManageViewModel.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.DelayTaskInfo
import com.evlevia.module_equipment_management.view.adapter.DelayTaskAuditAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.DelayTaskAuditVM
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskManageViewModel
import com.evlevia.module_equipment_management.viewModel.SpecialTaskViewModel
import kotlinx.android.synthetic.main.fragment_delay_task_audit.*

class DelayTaskAuditFragment : BaseFragment<DelayTaskAuditVM>() {


    private var mDelayAdapter: DelayTaskAuditAdapter? = null
    // Set on the first initView so tab, adapter and listener setup runs only once per fragment
    // instance.
    private var mHasInit = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_delay_task_audit
    }

    // Stays true until the first taskList emission, so the jump to pushTaskId is tried at most
    // once.
    private var mPushFlag = true
    override fun initView() {
        if (mHasInit)
            return
        mHasInit = true
        // Tabs are cleared and re-added in the order of status, so tab positions 0 to 2 line up
        // with the position-to-code mapping below.
        tab_delay_task_status.removeAllTabs()
        status.forEach {
            tab_delay_task_status.addTab(tab_delay_task_status.newTab().setText(it))
        }
        tab_delay_task_status.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    activity?.let { activity ->
                        val specialTaskViewModel = ViewModelProvider(activity)
                            .get(SpecialTaskViewModel::class.java)
                        // The observer in observe() answers this by calling selectTab on the same
                        // tab; TabLayout reports that as a reselection, which is ignored, so the
                        // round trip stops there.
                        specialTaskViewModel.auditStatus.value = tab.position
                    }
                    // 待审批 / 通过 / 驳回 对应的审核状态码
                    mViewModel?.auditStatus = (
                        when (tab.position) {
                            // For example, tab 1 sets auditStatus to 11, and any position past 2
                            // falls back to 0.
                            0 -> 10
                            1 -> 11
                            2 -> 12
                            else -> 0
                        }
                    )
                }
                // While hidden, the fragment only records the new status; the list is fetched
                // later through refresh() or a swipe.
                if (isVisible)
                    mViewModel?.load()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {


            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })


        mDelayAdapter = DelayTaskAuditAdapter()
        recycler_view_delay_task.adapter = mDelayAdapter
        recycler_view_delay_task.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                XLog.d("SpecialTaskFragment", "刷新onLoading")
                // A null hasMoreLive value counts as false, so no further page is requested until
                // a load has reported one.
                val hasMoreLive = mViewModel?.hasMoreLive?.value
                hasMoreLive?.let {
                    if (hasMoreLive) {
                        mViewModel?.loadMore()
                    }
                }
            }
        })

        // The child click listener only fires for ids registered here.
        mDelayAdapter?.addChildClickViewIds(R.id.tv_reject, R.id.tv_pass)
        mDelayAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is DelayTaskInfo) {
                when (view.id) {
                    R.id.tv_pass -> {
                        passTask(item)
                    }
                    R.id.tv_reject -> {
                        rejectTask(item)
                    }
                }
            }
        }

        swipe_refresh_delay_task?.apply {
            setOnRefreshListener {
                mViewModel?.load()
            }
        }
        observe()
        mViewModel?.load()
    }

    companion object {
        private val TAG = "DelayTaskAuditFragment" //日志标签
        private val status = arrayOf("待审批", "通过", "驳回")

        @JvmStatic
        fun newInstance(): DelayTaskAuditFragment {
            return DelayTaskAuditFragment()
        }
    }

    //驳回任务
    private fun rejectTask(task: DelayTaskInfo) {
        XLog.d(TAG, "rejectTask: $task")
        activity?.let {
            // The opinion typed into the edit field is passed with the task to doReject; the
            // loading dialog shown on confirm is closed by the observers in observe().
            ActionDialog(it, null, "审核-驳回")
                .changeReason("申请延期时间：${task.delayDays}天\n延期理由：${task.delayReason}")
                .setPositiveText(getString(R.string.sure))
                .setEditHint(getString(R.string.hint_input_reject_opinion))
                .setOnSureClickListener { _, opinion, _, _ ->
                    showLoadingDialog()
                    mViewModel?.doReject(task, opinion)
                }.show()
        }
    }

    //审批通过
    private fun passTask(task: DelayTaskInfo) {
        XLog.d(TAG, "passTask: $task")
        activity?.let {
            // Approval hides the edit field, so only the task itself goes to doPass.
            ActionDialog(it, null, "审批-通过")
                .changeReason("申请延期时间：${task.delayDays}天\n延期理由：${task.delayReason}")
                .setPositiveText(getString(R.string.sure))
                .hideEdit()
                .setOnSureClickListener { _, _, _, _ ->
                    showLoadingDialog()
                    mViewModel?.doPass(task)
                }.show()
        }
    }

    // Lets callers outside this fragment reload the list with the current auditStatus.
    fun refresh() {
        mViewModel?.load()
    }

    private fun observe() {
        mViewModel?.apply {
            // Both failure and success stop the swipe spinner and close any loading dialog opened
            // by passTask or rejectTask.
            failureMessage?.observe(this@DelayTaskAuditFragment) {
                swipe_refresh_delay_task.isRefreshing = false
                dismissLoadingDialog()
            }
            isResponseSuccess
                ?.observe(this@DelayTaskAuditFragment) {
                    swipe_refresh_delay_task.isRefreshing = false
                    dismissLoadingDialog()
                }

            taskList?.observe(this@DelayTaskAuditFragment) { taskList ->
                mDelayAdapter?.setNewInstance(taskList)
                // A null or empty list shows the no-data view; otherwise normal() restores the
                // list.
                if (taskList.isNullOrEmpty())
                    showNoDataView()
                else
                    normal()
                if (mPushFlag) {
                    activity?.let { activity ->
                        val viewModel =
                            ViewModelProvider(activity).get(EquipmentTaskManageViewModel::class.java)
                        viewModel.pushTaskId?.run {
                            if (isNotEmpty()) {
                                val findLastIndex =
                                    taskList?.indexOfLast { it.id == viewModel.pushTaskId } ?: -1
                                if (findLastIndex > -1)
                                    recycler_view_delay_task.scrollToPosition(findLastIndex)
                            }
                        }
                    }
                }
                // Cleared even when nothing was scrolled, so later reloads keep the user's scroll
                // position.
                mPushFlag = false
            }
        }
        activity?.let {
            val specialTaskViewModel = ViewModelProvider(it).get(SpecialTaskViewModel::class.java)
            // This is bound to the fragment's lifecycle, so a tab chosen elsewhere in the activity
            // selects the same tab here.
            specialTaskViewModel.auditStatus.observe(this@DelayTaskAuditFragment) { position ->
                val tab = tab_delay_task_status.getTabAt(position)
                tab_delay_task_status.selectTab(tab)
            }
        }

    }

    override fun initData() {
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
}
