/*
 * Runs an approval screen with three modes, chosen by the view model's taskType: 1 shows a paged
 * daily-task list, 2 shows a paged supervisor audio-review list, and 3 swaps both lists for a
 * SpecialTaskFragment. The status tabs write auditStatus and reload whichever list is active, and
 * the right-hand drawer stores a selectedProject filter that is applied only when confirmed. Pass
 * and reject buttons open an ActionDialog whose confirmation calls the view model, and the
 * auditTaskSuccess observer then reloads the list. The LiveData observers registered in initData
 * write into the adapters created in initView, so initView has to run before any data arrives. The
 * EventBus registration made in initView is removed in onDestroy.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_database.equipment.Task
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.events.RefreshSuperviorManagerTask
import com.evlevia.module_equipment_management.view.adapter.EquipmentTaskManagerAdapter
import com.evlevia.module_equipment_management.view.adapter.SupervisorAudioAdaper
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.view.dialog.ProjectSelectedDialog
import com.evlevia.module_equipment_management.view.fragment.SpecialTaskFragment
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskManageViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ARouter path lets other modules open this screen by its string route without a compile-time
 * reference to the class.
 */
@Route(path = "/module_equipment_management/EquipmentTaskManageActivity")
class EquipmentTaskManageActivity : BaseActivity<EquipmentTaskManageViewModel>(), View.OnClickListener {

    /**
     * The order of these titles matters: the selected tab's position (0, 1 or 2) is copied
     * straight into auditStatus, so reordering them changes which audit status each tab queries.
     */
    private val titles = arrayOf("待审批", "通过", "驳回")
    /**
     * Holds the daily-task list (taskType 1), filled from taskList and paged by loadMore.
     */
    lateinit var adapter: EquipmentTaskManagerAdapter
    /**
     * Created only on the first switch to taskType 3 and afterwards just shown or hidden, so its
     * state survives mode switches; it is cleared in onDestroy.
     */
    private var specialTaskFragment: SpecialTaskFragment? = null
    /**
     * Holds the supervisor audio-review list (taskType 2), filled from superviorList and paged by
     * loadSuperviorMore.
     */
    lateinit var superviorAdaper: SupervisorAudioAdaper

    /**
     * The provider scopes the view model to this activity, so its LiveData and filters survive
     * configuration changes.
     */
    override fun createViewModule(): EquipmentTaskManageViewModel {
        return ViewModelProvider(this).get(EquipmentTaskManageViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_task_manage
    }

    override fun initView() {
        addAddBtn()
        // reciverRefreshSuperviorManagerTask only receives events while this registration lasts,
        // and it pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setTitleBarColor("#3D68FF", "#ffffff")
        // Clearing first makes the three titles the only tabs, which keeps tab positions aligned
        // with the titles array.
        findViewById<TabLayout>(R.id.tab_title).removeAllTabs()
        titles.forEach {
            findViewById<TabLayout>(R.id.tab_title).addTab(findViewById<TabLayout>(R.id.tab_title).newTab().setText(it));
        }
        findViewById<TabLayout>(R.id.tab_title).addOnTabSelectedListener(object :
            TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            // The status is always recorded, but only taskType 1 or 2 triggers a reload; in mode 3
            // the new status just waits for the next load of a list.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.run {
                    mViewModel?.auditStatus = position
                }
                if (mViewModel?.taskType?.value == 1) {
                    mViewModel?.load()
                } else if (mViewModel?.taskType?.value == 2) {
                    mViewModel?.loadSupervior()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Reselecting the current tab deliberately does nothing, so it does not reload the
            // list.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // Both time-range filter groups are hidden on this screen, leaving only the project filter
        // in the drawer.
        findViewById<Group>(R.id.group_end_time).visibility = View.GONE
        findViewById<Group>(R.id.group_begin_time).visibility = View.GONE
        findViewById<TextView>(R.id.tv_project).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_daily_manager).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_supervisor_manager).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_special_project).setOnClickListener(this)
        //日常巡检任务
        adapter = EquipmentTaskManagerAdapter()
        findViewById<RecyclerView>(R.id.reccycler_view).setAdapter(adapter)
        // The listener reports when scrolling nears the end; loadMore is called only while
        // hasMoreLive is true, so the view model stops paging by setting it to false.
        findViewById<RecyclerView>(R.id.reccycler_view).setOnScrollListener(object :
            OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                if (mViewModel?.hasMoreLive!!.value == true) {
                    mViewModel?.loadMore()
                }
            }
        })
        // Child clicks are delivered only for views registered here, so a new button in the item
        // layout also needs its id added.
        adapter.addChildClickViewIds(R.id.tv_one, R.id.tv_two)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            var item = adapter.getItem(position)
            // The type check filters out any item that is not a Task before the pass or reject
            // dialog is opened.
            if (item is Task) {
                when (view.id) {
                    R.id.tv_one -> {
                        passTheOrder(item)
                    }

                    R.id.tv_two -> {
                        rejectTheOrder(item)
                    }
                }
            }
        }
        // Tapping a row opens its detail screen; request code 257 makes onActivityResult reload
        // the daily list on return, whatever the result.
        adapter.setOnItemClickListener() { adapter, view, position ->
            var item = adapter.getItem(position)
            if (item is Task) {
                val intent = Intent(this, TaskDetailActivity::class.java)
                intent.putExtra("id", item.id)
                intent.putExtra(
                    "fragmentType",
                    2
                )
                startActivityIfNeeded(intent, 257)
            }
        }
        // Pull-to-refresh reloads from the first page; the spinner is stopped by the
        // isSuccessResponse or failureMessage observer.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_view).setOnRefreshListener {
            mViewModel?.load()
        }
        //主管音频审核
        superviorAdaper = SupervisorAudioAdaper()
        findViewById<RecyclerView>(R.id.recycler_supervior_manager).setAdapter(
            superviorAdaper
        )
        findViewById<RecyclerView>(R.id.recycler_supervior_manager).setOnScrollListener(
            OnSuperviorLayoutScroller()
        )
        superviorAdaper.addChildClickViewIds(
            R.id.tv_refuse_audioSupervior,
            R.id.tv_pass_audioSupervior
        )
        // getItem on this adapter already returns a SupervisorTask, so no type check is needed
        // before auditing.
        superviorAdaper.setOnItemChildClickListener { adapter, view, position ->
            val item = superviorAdaper.getItem(position)
            when (view.id) {
                R.id.tv_refuse_audioSupervior -> {
                    rejectTheOrderSupervior(item)
                }

                R.id.tv_pass_audioSupervior -> {
                    passTheOrderSupervior(item)
                }
            }
        }
        // Request code 258 makes onActivityResult reload the supervisor list when the detail
        // screen returns.
        superviorAdaper.setOnItemClickListener { adapter, view, position ->
            val item = superviorAdaper.getItem(position)
            val intent = Intent(this, SuperviorDetailActivity::class.java)
            intent.putExtra("id", item.id)
            intent.putExtra("from", "EquipmentTaskManageActivity")
            startActivityIfNeeded(intent, 258)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_supervior_manager).setOnRefreshListener {
            mViewModel?.loadSupervior()
        }
    }

    /**
     * Pages the supervisor list the same way the daily list is paged, gated on
     * hasSuperviorMoreLive instead of hasMoreLive.
     */
    inner class OnSuperviorLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasSuperviorMoreLive!!.value == true) {
                mViewModel?.loadSuperviorMore()
            }
        }
    }

    /**
     * Reads the push extras, then wires every LiveData observer that drives the lists, the empty
     * state and the mode switching.
     */
    override fun initData() {
        // A null extra simply leaves pushTaskId null in the view model.
        mViewModel?.pushTaskId = intent.extras?.getString("pushTaskId")
        val pushrecordId = intent.extras?.getString("pushRecordId")
        // The push record status is updated only when the screen was opened with a pushRecordId.
        pushrecordId?.let {
            mViewModel?.updatePushRecordStatus(pushrecordId)
        }
        // Any failure stops both refresh spinners and the loading dialog, since it cannot tell
        // which list failed.
        mViewModel?.failureMessage?.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_view).isRefreshing = false
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_supervior_manager).isRefreshing =
                false
            dismissLoadingDialog()
        }
        // Only the daily spinner is stopped here; the supervisor spinner is stopped when
        // superviorList emits.
        mViewModel?.isSuccessResponse?.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_view).isRefreshing = false
            dismissLoadingDialog()
        }
        // After an audit the list of the current task type is reloaded, so a handled task moves
        // out of the current status tab.
        mViewModel?.auditTaskSuccess?.observe(this) {
            dismissLoadingDialog()
            if (mViewModel?.taskType?.value == 2) mViewModel?.loadSupervior() else mViewModel?.load()
        }
        // setNewInstance replaces the whole list, so this emission has to carry the complete data
        // set rather than only a new page.
        mViewModel?.taskList?.observe(this) {
            adapter.setNewInstance(it)
            //任务类型为专项时只显示展开的fragment
            val isFragment = mViewModel?.taskType?.value == 3
            // An empty or null list shows the no-data view, except in mode 3, where the fragment
            // supplies the content.
            if (it.isNullOrEmpty() && !isFragment) {
                showNoDataView()
            } else {
                normal()
            }
        }
        mViewModel?.superviorList?.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_supervior_manager).isRefreshing =
                false
            // This applies the same empty-state rule as the daily list.
            superviorAdaper.setNewInstance(it)
            //任务类型为专项时只显示fragment
            val isFragment = mViewModel?.taskType?.value == 3
            if (it.isNullOrEmpty() && !isFragment) {
                showNoDataView()
            } else {
                normal()
            }
        }
        //监听任务类型的改变
        mViewModel?.taskType?.observe(this) {
            when (it) {
                1 -> {
                    findViewById<TextView>(R.id.tv_daily_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_two
                        )
                    )
                    findViewById<TextView>(R.id.tv_supervisor_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<TextView>(R.id.tv_special_project).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<FrameLayout>(R.id.fl_special_task).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.constraint_layout)?.visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_view).visibility =
                        View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_supervior_manager).visibility =
                        View.GONE
                    // The fragment is hidden only if it exists and is visible, so switching
                    // between modes 1 and 2 never touches the fragment manager.
                    specialTaskFragment?.run {
                        if (isVisible)
                            supportFragmentManager.beginTransaction().hide(this).commit()
                    }
                    normal()
                    // Selecting mode 1 always reloads, so the list reflects the current tab and
                    // project filter.
                    mViewModel?.load()
                }
                2 -> {
                    normal()
                    findViewById<TextView>(R.id.tv_daily_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<TextView>(R.id.tv_supervisor_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_two
                        )
                    )
                    findViewById<TextView>(R.id.tv_special_project).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<FrameLayout>(R.id.fl_special_task).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.constraint_layout)?.visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_view).visibility =
                        View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_supervior_manager).visibility =
                        View.VISIBLE
                    specialTaskFragment?.run {
                        if (isVisible)
                            supportFragmentManager.beginTransaction().hide(this).commit()
                    }
                    // Selecting mode 2 reloads the supervisor list using the current tab's
                    // auditStatus.
                    mViewModel?.loadSupervior()
                }
                3 -> {
                    normal()
                    findViewById<TextView>(R.id.tv_daily_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<TextView>(R.id.tv_supervisor_manager).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_one
                        )
                    )
                    findViewById<TextView>(R.id.tv_special_project).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_two
                        )
                    )
                    // Mode 3 hides the whole list area, so tabs and drawer results are not visible
                    // while the fragment is shown.
                    findViewById<ConstraintLayout>(R.id.constraint_layout)?.visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_special_task).visibility = View.VISIBLE
                    val beginTransaction = supportFragmentManager.beginTransaction()
                    // The first entry adds the fragment to fl_special_task; later entries only
                    // show the existing instance.
                    if (specialTaskFragment == null) {
                        specialTaskFragment = SpecialTaskFragment.newInstance()
                        beginTransaction.add(R.id.fl_special_task, specialTaskFragment!!)
                    } else {
                        beginTransaction.show(specialTaskFragment!!)
                    }
                    beginTransaction.commit()
                    // Running the pending transaction immediately makes the fragment visible
                    // before this observer returns.
                    supportFragmentManager.executePendingTransactions()
                }
            }
        }
    }

    /**
     * Adds a text button to the title bar that toggles the right-hand filter drawer.
     */
    private fun addAddBtn() {
        val textView = TextView(this)
        textView.text = "筛选"
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.WHITE)
        val layoutParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // dip2px turns the 15dp margin into pixels for the current screen density.
        layoutParam.rightMargin = dip2px(this, 15f)
        textView.layoutParams = layoutParam
        (findViewById<View>(R.id.title_bar_right) as LinearLayout).addView(textView)
        textView.setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
                // normal() is called only when the drawer opens, not when it closes.
                normal()
            }
        }
    }

    /**
     * Opens the pass dialog with a time picker enabled for this task and sends audit status "1"
     * together with the chosen time.
     */
    private fun passTheOrder(task: Task) {
        ActionDialog(this, null, "通过该请求么？").show().setIfNeedTime(true, task)
            .setOnSureClickListener { staff, reason, list, time ->
                showLoadingDialog()
                mViewModel?.auditTask(
                    task.id.toString(),
                    reason,
                    "1",
                    time
                )
            }
    }

    /**
     * Uses the same dialog as passing but sends status "2" and drops the list and time values the
     * dialog returns.
     */
    private fun rejectTheOrder(task: Task) {
        ActionDialog(this, null, "拒绝该请求么？").show().setIfNeedTime(true, task)
            .setOnSureClickListener { staff, reason, _, _ ->
                showLoadingDialog()
                mViewModel?.auditTask(
                    task.id.toString(),
                    reason,
                    "2"
                )
            }
    }

    /**
     * changeReason relabels the dialog's reason field; confirming sends status "1" for the
     * supervisor task.
     */
    private fun passTheOrderSupervior(task: SupervisorTask) {
        ActionDialog(this, null, "通过").changeReason("备注").show()
            .setOnSureClickListener { staff, reason, _, _ ->
                showLoadingDialog()
                mViewModel?.auditSuperviorTask(
                    task.id.toString(),
                    reason,
                    "1"
                )
            }
    }

    /**
     * Sends status "2" with the entered note for the supervisor task.
     */
    private fun rejectTheOrderSupervior(task: SupervisorTask) {
        ActionDialog(this, null, "驳回").changeReason("备注").show()
            .setOnSureClickListener { staff, reason, _, _ ->
                showLoadingDialog()
                mViewModel?.auditSuperviorTask(
                    task.id.toString(),
                    reason,
                    "2"
                )
            }
    }

    /**
     * The base activity uses these flags to decide whether it shows a title bar and a status bar.
     */
    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "审批"
    }

    /**
     * Handles the drawer controls and the three mode labels.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_project -> {
                // The project picker opens only after projectList has loaded; before that a tap
                // does nothing.
                mViewModel?.projectList?.value?.let {
                    ProjectSelectedDialog(this, it).show()
                        .setOnProjectSelectedListener { project ->
                            mViewModel?.selectedProject = project
                            findViewById<TextView>(R.id.tv_project).text = project.name
                        }
                }
            }
            R.id.tv_sure -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
                conditionSure()
            }
            R.id.tv_reset -> {
                resetData()
            }
            R.id.tv_daily_manager -> {
                // Setting taskType to the value it already has would fire the observer again and
                // reload, so the guard skips that.
                if (mViewModel?.taskType?.value != 1)
                    mViewModel?.taskType?.value = 1
            }
            R.id.tv_supervisor_manager -> {
                if (mViewModel?.taskType?.value != 2)
                    mViewModel?.taskType?.value = 2
            }

            R.id.tv_special_project -> {
                if (mViewModel?.taskType?.value != 3)
                    mViewModel?.taskType?.value = 3
            }
        }
    }

    /**
     * Applies the drawer filters by reloading the active list; mode 3 reloads nothing.
     */
    private fun conditionSure() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        if (mViewModel?.taskType?.value == 1) {
            mViewModel?.load()
        } else if (mViewModel?.taskType?.value == 2) {
            mViewModel?.loadSupervior()
        }
    }

    /**
     * Clears only the project filter and its label, with no reload until the filter is confirmed
     * again.
     */
    private fun resetData() {
        findViewById<TextView>(R.id.tv_project).text = ""
        mViewModel?.selectedProject = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each list is reloaded by its request code even when the detail screen was cancelled, so
        // an audit made there is always reflected.
        if (requestCode == 257) {
            mViewModel?.load()
        } else if (requestCode == 258) {
            mViewModel?.loadSupervior()
        }
    }

    /**
     * 收到刷新事件后刷新当前任务类型的列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverRefreshSuperviorManagerTask(event: RefreshSuperviorManagerTask) {
        // Mode 3 is ignored here, so the event refreshes neither list while the fragment is shown.
        if (mViewModel?.taskType?.value == 1) {
            mViewModel?.load()
        } else if (mViewModel?.taskType?.value == 2) {
            mViewModel?.loadSupervior()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here prevents the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this)
        specialTaskFragment = null
    }
}
