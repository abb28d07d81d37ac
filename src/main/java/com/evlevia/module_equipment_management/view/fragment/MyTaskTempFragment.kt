/*
 * A task list screen with status tabs, infinite scroll, swipe-to-refresh and per-row actions, all
 * driven by MyTaskTempVM. Selecting a tab resets the page, sets a status code on the view model
 * and calls load(). The fragment observes taskList to fill the adapter, and the view model's
 * success and failure signals to stop the spinners. Opening a task's detail or submit screen goes
 * through detailRegister, which reloads the list when that screen returns RESULT_OK. After every
 * list update, the host activity's EquipmentMyTaskViewModel is asked to refresh its task count.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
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
import com.evlevia.module_equipment_management.view.adapter.MyTaskTemplAdapter
import com.evlevia.module_equipment_management.viewModel.EquipmentMyTaskViewModel
import com.evlevia.module_equipment_management.viewModel.MyTaskTempVM
import kotlinx.android.synthetic.main.fragment_my_task_temp.*

class MyTaskTempFragment : BaseFragment<MyTaskTempVM>() {


    // Guards initView so tabs, listeners and observers are attached only once, even if initView is
    // called again.
    private var mHasInit = false
    private var mMyTaskTemplAdapter: MyTaskTemplAdapter? = null


    // Reloads the list when the detail or submit screen returns RESULT_OK
    private val detailRegister =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                mViewModel?.load()
            }
        }


    companion object {
        private const val TAG = "MyTaskTempFragment"
        /**
         * Tab positions follow this array's order, and onTabSelected maps each position to a
         * status code by that same order.
         */
        private val status = arrayOf("执行中", "待开启", "已超期", "已完成")

        @JvmStatic
        fun newInstance(): MyTaskTempFragment {
            return MyTaskTempFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_task_temp
    }

    override fun initData() {
    }

    override fun initView() {
        if (mHasInit) return
        mHasInit = true

        //状态Tab：执行中，待开启，已超期，已完成
        tab_fmtt_status.removeAllTabs()
        status.forEach {
            tab_fmtt_status.addTab(tab_fmtt_status.newTab().setText(it))
        }
        tab_fmtt_status.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Page goes back to 1 so the newly chosen status is fetched from its first page
                // rather than continuing the old paging.
                mViewModel?.page = 1
                tab?.apply {
                    // Maps tab position to the view model's status code, for example the third tab
                    // (position 2) sends 7; any other position sends -1.
                    mViewModel?.taskStatus = (
                        when (position) {
                            0 -> 3
                            1 -> 1
                            2 -> 7
                            3 -> 5
                            else -> -1
                        }
                    )
                }
                mViewModel?.load()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        mMyTaskTemplAdapter =
            MyTaskTemplAdapter()
        recycler_view_fmtt.adapter = mMyTaskTemplAdapter
        // 上拉加载更多
        recycler_view_fmtt.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                XLog.d(TAG, "刷新onLoading")
                // Paging stops unless hasMoreLive is exactly true, so a null value counts as no
                // more data.
                if (mViewModel?.hasMoreLive?.value == true) {
                    mViewModel?.loadMore()
                }
            }
        })

        mMyTaskTemplAdapter?.setOnItemClickListener { mAdapter, view, i ->
            (mAdapter.data[i] as? Task)?.apply {
                activity?.apply {
                    val intent = Intent(this, TaskDetailActivity::class.java).apply {
                        putExtra("id", id)
                        putExtra("fragmentType", 6)
                    }
                    detailRegister.launch(intent)
                }
            }
        }
        // Only these child ids are delivered to the child click listener below.
        mMyTaskTemplAdapter?.addChildClickViewIds(R.id.tv_execute,R.id.tv_return_task)

        mMyTaskTemplAdapter?.setOnItemChildClickListener { mAdapter, v, i ->
            val task = mViewModel?.taskList?.value?.get(i)
            task?.apply {
                when (v.id) {
                    R.id.tv_execute -> {
                        activity?.apply {
                            val intent = Intent(this, MyTaskSubmitActivity::class.java).apply {
                                putExtra("taskId", id)
                                putExtra("projectId", projectId)
                                putExtra("fragmentType", 6)
                                putExtra("planType", specialCategoryName)
                                putExtra("taskName", taskName)
                                // Remaining time is computed at click time and passed as text, so
                                // it does not update on the next screen.
                                putExtra("surplusTime", getSurplusTime(task))
                                putExtra("workContent", taskWorkContent)
                            }
                            detailRegister.launch(intent)
                        }}
                    R.id.tv_return_task ->{
                        returnTask(task)
                    }
                }
            }
        }
        swipe_refresh_fmtt?.setOnRefreshListener {
            mViewModel?.load()
        }
        observe()
    }
    // Splits the time left until taskLimitEndTime into days, hours (mod 24) and minutes (mod 60),
    // appending only non-zero parts with their unit. For example, 1 day and 30 minutes left gives
    // "1天30分钟". Under one minute left gives an empty string. Any negative remainder replaces the
    // whole result with the overdue label.
    fun getSurplusTime(task:Task):String{
        val mElapsedTime = getTimeTwo(task.taskLimitEndTime) - System.currentTimeMillis()
        val day = mElapsedTime / 1000 / 60 / 60 / 24
        val hour = mElapsedTime / 1000 / 60 / 60 % 24
        val minute = mElapsedTime / 1000 / 60 % 60
        var result = ""
        arrayListOf(day, hour, minute).forEachIndexed { index, time ->
            if (time != 0.toLong()) {
                val str = arrayListOf("天", "小时", "分钟")
                result += time.toString() + str[index]
            }
        }
        if (mElapsedTime < 0) {
            result = "已超时"
        }
        return result
    }
    private fun observe() {
        // Failure and success both end the pull-to-refresh spinner and close the loading dialog
        // opened by returnTask.
        mViewModel?.failureMessage?.observe(this) {
            swipe_refresh_fmtt.isRefreshing = false
            dismissLoadingDialog()
        }
        mViewModel?.isResponseSuccess?.observe(this) {
            swipe_refresh_fmtt.isRefreshing = false
            dismissLoadingDialog()
        }
        mViewModel?.taskList?.observe(this) { dataList ->
            mMyTaskTemplAdapter?.setNewInstance(dataList)
            // A null or empty list shows the no-data view instead of the list.
            if (dataList.isNullOrEmpty()) {
                showNoDataView()
            } else {
                normal()
            }
            activity?.also {
                // Uses the activity-scoped view model, so the count refresh reaches state shared
                // with the host screen.
                ViewModelProvider(it).get(EquipmentMyTaskViewModel::class.java).getTaskCount()
            }
        }
    }
    // Lets the host reload the current tab and status from outside the fragment.
    fun refresh(){
        mViewModel?.load()
    }
    private fun returnTask(task: Task){
        activity?.apply {
            // Confirming shows the loading dialog before doReturn; the dialog is closed only when
            // the observers above receive a response.
            CenterDialog(this,"退回任务","任务将会被退回任务池",object :CenterDialog.CenterDialogListence{
                override fun sure() {
                    showLoadingDialog()
                    mViewModel?.doReturn(task)
                }

                override fun cancel() {
                }
            })
        }
    }
    // Base-class hooks; this fragment shows no title bar or status bar area of its own.
    override fun isHaveTitles(): Boolean {
        return false
    }
    override fun isHaveStatus(): Boolean {
        return false
    }
    override fun setTitle(): String {
        return ""
    }
}
