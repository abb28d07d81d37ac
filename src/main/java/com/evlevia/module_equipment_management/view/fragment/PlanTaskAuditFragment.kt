/*
 * Shows plan tasks awaiting audit as a paged list, filtered by a three-tab status bar. Picking a
 * tab puts its position into the activity-scoped SpecialTaskViewModel, maps it to a status code on
 * this fragment's view model and reloads. Observers on the view model's LiveData fill the adapter
 * and stop the refresh spinner and loading dialog. Tapping a row opens PlanAuditDetailActivity,
 * and an OK result reloads the list; the parent calls refresh() when it shows this fragment again.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.PlanTaskInfo
import com.evlevia.module_equipment_management.view.activity.PlanAuditDetailActivity
import com.evlevia.module_equipment_management.view.adapter.PlanTaskAuditAdapter
import com.evlevia.module_equipment_management.viewModel.PlanTaskAuditVM
import com.evlevia.module_equipment_management.viewModel.SpecialTaskViewModel

/**
 * 计划任务审批
 */
class PlanTaskAuditFragment :  BaseFragment<PlanTaskAuditVM>() {

    companion object {

        /**
         * Tab labels in display order; an index here is the position that the when block in
         * onTabSelected turns into a plan status code.
         */
        private val status = arrayOf("待审批", "通过", "驳回")

        @JvmStatic
        fun newInstance() = PlanTaskAuditFragment()
    }


    /**
     * Stops initView from registering tabs, listeners and observers a second time on the same
     * instance.
     */
    private var mHasInit = false
    private var mSpecialAdapter: PlanTaskAuditAdapter? = null

    override fun isHaveTitles() = false

    override fun setTitle() = ""

    override fun isHaveStatus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.fragment_plan_task_audit

    override fun initData() {
    }

    override fun initView() {
        if (!mHasInit) {
            mHasInit = true

            // Clears any tabs already in the layout so the loop below does not add a second set.
            requireView().findViewById<TabLayout>(R.id.tab_task_status).removeAllTabs()
            status.forEach {
                requireView().findViewById<TabLayout>(R.id.tab_task_status).addTab(
                    requireView().findViewById<TabLayout>(
                        R.id.tab_task_status
                    ).newTab().setText(it)
                )
            }
            // Attached after the tabs are added, so the first tab's automatic selection does not
            // reach this listener; the first load at the end of initView uses whatever planStatus
            // the view model already holds.
            requireView().findViewById<TabLayout>(R.id.tab_task_status).addOnTabSelectedListener(
                object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tab?.let {
                            // Setting auditStatus fires the observer in observe(), which selects
                            // the tab at the same position; TabLayout reports that as a
                            // reselection, and the empty onTabReselected ends the cycle.
                            activity?.let { act ->
                                ViewModelProvider(act).get(SpecialTaskViewModel::class.java)
                                    .auditStatus.value = it.position
                            }
                            // tab position -> plan status code
                            mViewModel?.planStatus = (
                                when (it.position) {
                                    // Position 0 gives status 5, 1 gives 1, 2 gives 6, and any
                                    // other position gives 0.
                                    0 -> 5
                                    1 -> 1
                                    2 -> 6
                                    else -> 0
                                }
                            )
                        }
                        // A fragment hidden by its parent is not visible, so it skips the load
                        // here and reloads through refresh() when shown again.
                        if (isVisible)
                            mViewModel?.load()
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                }
            )
            mSpecialAdapter = PlanTaskAuditAdapter()
            requireView().findViewById<RecyclerView>(R.id.recycler_view_plan_task).adapter =
                mSpecialAdapter
            // Loads the next page only when hasMoreLive is true; a null value counts as no more
            // pages.
            requireView().findViewById<RecyclerView>(R.id.recycler_view_plan_task).setOnScrollListener(object :
                OnLoadMoreListener() {
                override fun onLoading(countItem: Int, lastItem: Int) {
                    XLog.d("SpecialTaskFragment", "刷新onLoading")
                    if (mViewModel?.hasMoreLive?.value == true)
                        mViewModel?.loadMore()
                }
            })
            // The item is cast to PlanTaskInfo, and only its id is passed to the detail screen,
            // under the "id" extra.
            mSpecialAdapter?.setOnItemClickListener { adapter, view, i ->
                val bean = adapter.getItem(i) as PlanTaskInfo
                val intent = Intent(activity, PlanAuditDetailActivity::class.java).apply {
                    putExtra("id", bean.id)
                }
                // registerDetail is a property, so it is registered when the fragment is
                // constructed, which the Activity Result API requires before the fragment starts.
                registerDetail.launch(intent)
            }


            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_plan_task)?.apply {
                setOnRefreshListener {
                    mViewModel?.load()
                }
            }

            // Observers are attached before the first load, so its results reach the adapter.
            observe()

            mViewModel?.load()
        }
    }

    private fun observe() {
        // Failures and successes both end the pull-to-refresh spinner and close the loading
        // dialog.
        mViewModel?.failureMessage?.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_plan_task).isRefreshing =
                false
            dismissLoadingDialog()
        }

        mViewModel?.isResponseSuccess?.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_plan_task).isRefreshing =
                false
            dismissLoadingDialog()
        }

        mViewModel?.taskList?.observe(this) {
            // Replaces the whole adapter list. A null or empty list shows the no-data view; any
            // other list restores the normal view.
            mSpecialAdapter?.setNewInstance(it)
            if (it.isNullOrEmpty()) {
                showNoDataView()
            } else {
                normal()
            }
        }
        activity?.let {
            // Observed with this fragment as owner; a position set by another fragment still
            // moves this tab bar.
            ViewModelProvider(it).get(SpecialTaskViewModel::class.java).auditStatus.observe(this@PlanTaskAuditFragment) {
                requireView().findViewById<TabLayout>(R.id.tab_task_status).selectTab(
                    requireView().findViewById<TabLayout>(
                        R.id.tab_task_status
                    ).getTabAt(it)
                )
            }
        }

    }


    /**
     * A RESULT_OK from the detail screen reloads the list with the current status filter. Any
     * other result leaves it as it was.
     */
    private val registerDetail: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            mViewModel?.load()
        }
    }

    /**
     * SpecialTaskFragment calls this each time it shows this fragment again.
     */
    fun refresh(){
        mViewModel?.load()
    }
}
