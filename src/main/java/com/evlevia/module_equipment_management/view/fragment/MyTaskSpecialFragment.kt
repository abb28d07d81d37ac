/*
 * Shows a tabbed, paged list of tasks and the actions available on each row. Picking a tab sets
 * the view model's page and status filter, then reloads; the view model's taskList LiveData
 * refills the adapter, toggles the empty view and asks the activity-scoped
 * EquipmentMyTaskViewModel to refresh its counts. Row buttons either open another screen through
 * detailRegister, which reloads on RESULT_OK, or show a dialog that calls a view model action. The
 * failureMessage and isResponseSuccess observers stop the pull-to-refresh spinner and the loading
 * dialog whichever way a request ends.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_database.equipment.Task
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.activity.MyTaskSubmitActivity
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity
import com.evlevia.module_equipment_management.view.adapter.MyTaskSpecialAdapter
import com.evlevia.module_equipment_management.view.dialog.ApplyDelayDialog
import com.evlevia.module_equipment_management.viewModel.EquipmentMyTaskViewModel
import com.evlevia.module_equipment_management.viewModel.MyTaskSpecialVM

/**
* @description 我的任务Fragment - 专项检
*/
class MyTaskSpecialFragment : BaseFragment<MyTaskSpecialVM>() {

    private var mMyTaskSpecialAdapter: MyTaskSpecialAdapter? = null
    /**
     * Makes initView run its setup only once, so a repeated call adds no second set of tabs,
     * listeners or observers.
     */
    private var mHasInit = false

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; both the detail and submit screens are launched through it.
     */
    private val detailRegister =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) mViewModel?.load()
        }

    override fun isHaveStatus() = false

    override fun isHaveTitles() = false

    override fun setTitle() = ""

    override fun getLayoutId() = R.layout.fragment_my_task_special

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        if (mHasInit) return
        mHasInit = true

        // The tabs are rebuilt from the status labels, and the listener is attached only
        // afterwards, so the automatic selection of the first added tab does not trigger a load.
        requireView().findViewById<TabLayout>(R.id.tab_fmts_status).apply {
            removeAllTabs()
            status.forEach {
                addTab(newTab().setText(it))
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The page goes back to 1 before the filter changes so a new status list
                    // starts from its first page; for example, position 4 sends statuses [5, 10],
                    // and any other position sends an empty array.
                    mViewModel?.page = 1
                    tab?.position?.let {
                        mViewModel?.taskStatus = when (it) {
                            0 -> arrayOf(2, 3, 4) // 待办
                            1 -> arrayOf(1) // 待开启
                            2 -> arrayOf(7) // 超期
                            3 -> arrayOf(4) // 待审核
                            4 -> arrayOf(5, 10) // 完成
                            else -> arrayOf<Int>()
                        }
                    }
                    mViewModel?.load()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
        }

        // 实例化adapter并且监听
        mMyTaskSpecialAdapter = MyTaskSpecialAdapter().apply {
            // Only Task rows open the detail screen; fragmentType 5 is the same value the submit
            // screen receives.
            setOnItemClickListener { _, _, position ->
                val item = data[position]
                if (item is Task) {
                    activity?.let { act ->
                        detailRegister.launch(
                            Intent(act, TaskDetailActivity::class.java).apply {
                                putExtra("id", item.id)
                                putExtra("fragmentType", 5)
                            })
                    }
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view_fmts).adapter =
            mMyTaskSpecialAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view_fmts).setOnScrollListener(
            object : OnLoadMoreListener() {
                override fun onLoading(countItem: Int, lastItem: Int) {
                    XLog.d(TAG, "刷新onLoading")
                    // Paging stops when hasMoreLive is false or not yet set.
                    if (mViewModel?.hasMoreLive?.value == true) mViewModel?.loadMore()
                }
            })

        mMyTaskSpecialAdapter?.apply {
            addChildClickViewIds(
                R.id.tv_execute,
                R.id.tv_return_task,
                R.id.tv_apply_delay,
                R.id.tv_withdraw,
            )
            // The row is read from the view model's taskList, not from the adapter's data, which
            // matches because the taskList observer feeds that same list to the adapter.
            setOnItemChildClickListener { _, view, position ->
                val item = mViewModel?.taskList?.value?.get(position)
                item?.let {
                    when (view.id) {
                        R.id.tv_execute -> {
                            activity?.let { act ->
                                detailRegister.launch(
                                    Intent(act, MyTaskSubmitActivity::class.java).apply {
                                        putExtra("taskId", item.id)
                                        // The non-null assertion throws if the task has no
                                        // projectId.
                                        putExtra("projectId", item.projectId!!)
                                        putExtra("fragmentType", 5)
                                        putExtra("planType", item.specialCategoryName)
                                        putExtra("taskName", item.taskName)
                                        putExtra("surplusTime", getSurplusTime(item))
                                        putExtra("workContent", item.taskWorkContent)
                                    }
                                )
                            }

                        }
                        R.id.tv_return_task -> {
                            returnTask(item)
                        }
                        R.id.tv_apply_delay -> {
                            applyDelay(item)
                        }
                        R.id.tv_withdraw -> {
                            withdraw(item)
                        }
                    }
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_fmts)
            ?.setOnRefreshListener {
                //刷新时调用下拉刷新的方法
                mViewModel?.load()
            }

        observe()
    }

    /**
     * Treats the task end time as epoch milliseconds and splits what remains into whole days,
     * hours and minutes, dropping zero parts and seconds. For example, 90,060,000 ms left gives 1
     * day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute, so "1天1小时1分钟"; exactly two hours gives
     * "2小时"; under a minute gives an empty string; a negative time gives "已超时".
     */
    fun getSurplusTime(task: Task): String {
        val time = getTimeTwo(task.taskLimitEndTime) - System.currentTimeMillis()
        val list = mutableListOf(
            (time / 1000) / 60 / 60 / 24,
            ((time / 1000) / 60 / 60) % 24,
            ((time / 1000) / 60) % 60,
        )
        var result = ""
        list.forEachIndexed { index, i ->
            if (i != 0L) {
                result += "${i}${listOf("天", "小时", "分钟")[index]}"
            }
        }
        return if (time < 0) "已超时" else result
    }

    /**
     * The fragment itself is the lifecycle owner, so these observers stay active until the
     * fragment is destroyed.
     */
    private fun observe() {
        mViewModel?.failureMessage?.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_fmts).isRefreshing =
                false
            dismissLoadingDialog()
        }
        mViewModel?.isResponseSuccess?.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_fmts).isRefreshing =
                false
            dismissLoadingDialog()
        }
        mViewModel?.taskList?.observe(this) {
            // setNewInstance replaces the whole list, so a first-page load and a later page both
            // show whatever list the view model publishes.
            mMyTaskSpecialAdapter?.setNewInstance(it)
            if (it.isNullOrEmpty()) {
                showNoDataView()
            } else {
                normal()
            }

            // ViewModelProvider(activity) returns the activity-scoped instance shared with the
            // host, so each list update also refreshes the task counts kept there.
            activity?.let { act ->
                ViewModelProvider(act).get(EquipmentMyTaskViewModel::class.java).getTaskCount()
            }
        }
    }

    /**
     * The dialog stays open until doApplyDelay calls back; only then is it dismissed and the list
     * reloaded.
     */
    private fun applyDelay(item: Task) {
        activity?.let { act ->
            ApplyDelayDialog(act, item).setOnSureClickListener { dialog, auditor, delay, reason ->
                showLoadingDialog()
                mViewModel?.doApplyDelay(item, auditor, delay, reason) {
                    dialog?.dismiss()
                    mViewModel?.load()
                }
            }.show()
        }
    }

    /**
     * Reloads using whatever tab filter and page the view model currently holds.
     */
    fun refresh() {
        mViewModel?.load()
    }

    /**
     * Asks for confirmation first; no reload is requested here, and the loading dialog is
     * dismissed only by the observers in observe().
     */
    private fun returnTask(item: Task) {
        activity?.let { act ->
            CenterDialog(
                act,
                "退回任务",
                "任务将会被退回任务池",
                object : CenterDialog.CenterDialogListence {
                    override fun cancel() {
                    }

                    override fun sure() {
                        showLoadingDialog()
                        mViewModel?.doReturn(item)
                    }
                },
            )
        }
    }

    override fun initData() {
    }

    /**
     * Same confirmation pattern as returnTask; the loading dialog is cleared only by the observers
     * in observe().
     */
    private fun withdraw(task: Task) {
        activity?.let {
            CommonTagDialog(it).show("撤回申请").setOnSureClickListener {
                showLoadingDialog()
                mViewModel?.doWithDraw(task)
            }
        }
    }

    companion object {
        private const val TAG = "MyTaskSpecialFragment"
        /**
         * The order of these labels must match the position-to-status mapping in the tab listener.
         */
        private val status = arrayOf("待办", "待开启", "已超期", "待审核", "已完成")

        @JvmStatic
        fun newInstance() = MyTaskSpecialFragment()
    }
}
