/*
 * Shows the current user's supervision tasks in four tabs, with pull-to-refresh, load-more and
 * per-row action buttons. Selecting a tab writes its position into the view model's tabSelectLive,
 * whose observer calls onRefresh, and the taskList observer then stops the spinner and hands the
 * list to fliterData for display. Row actions open dialogs whose confirm handlers call view-model
 * operations; resultLive, a RefreshSuperviorTask event or a tab change reloads the list. Because
 * LiveData delivers its latest value to an observer once it becomes active, the 0 set when the tab
 * listener is built triggers a first load even though the observers are registered separately in
 * initListence.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.events.RefreshSuperviorTask
import com.evlevia.module_equipment_management.view.adapter.MySupervisorAdaper
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.MySuperviorTaskViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_equipment_management/MySuperviorTaskActivity")
class MySuperviorTaskActivity : BaseActivity<MySuperviorTaskViewModel>() {

    /**
     * Tab labels in position order; positions 0 and 1 never page in OnSwipeRefreshLayoutScroller,
     * so reordering changes paging behaviour.
     */
    private val titles = arrayOf("待办", "待开启", "已超期", "待审核")

    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_my_supervior
    }

    override fun initView() {

        // Needed for reciverRefreshSuperviorTask to receive events; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)

        setTitleBarColor("#3D68FF", "#ffffff")

        addAddBtn()

        // Clears any tabs already in the layout so the four labels below are not appended after
        // them.
        findViewById<TabLayout>(R.id.tab_myTask).removeAllTabs()

        titles.forEach {
            findViewById<TabLayout>(R.id.tab_myTask).addTab(
                findViewById<TabLayout>(R.id.tab_myTask).newTab().setText(it)
            )
        }

        // Constructing the listener runs its init block, which resets tabSelectLive to 0.
        findViewById<TabLayout>(R.id.tab_myTask).addOnTabSelectedListener(OnTabSelectedListener())

        adapter = MySupervisorAdaper()

        findViewById<RecyclerView>(R.id.reccycler_myTask).adapter = adapter

        // Pages further results through OnSwipeRefreshLayoutScroller when the list is scrolled
        // toward its end.
        findViewById<RecyclerView>(R.id.reccycler_myTask).setOnScrollListener(
            OnSwipeRefreshLayoutScroller()
        )

        // Swipe reload skips the loading dialog that onRefresh shows; the spinner is cleared by
        // the taskList or failureMessage observers.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_myTask).setOnRefreshListener({
            mViewModel?.loadSupervior()
        })

        // Guards the click: an empty list or an index past the data size only shows a snackbar,
        // and only SupervisorTask rows open the detail screen with their id.
        adapter.setOnItemClickListener { _, _, i ->

            if (adapter.data.isNullOrEmpty()) {

                snackBar("没有数据")

                return@setOnItemClickListener
            }

            if (adapter.data.size > i) {

                val task = adapter.data[i]

                if (task is SupervisorTask) {

                    val intent = Intent(this@MySuperviorTaskActivity, SuperviorDetailActivity::class.java)

                    intent.putExtra("id", task.id)

                    startActivity(intent)
                }
            } else {

                snackBar("$i 错误")
            }
        }

        adapter.setActionListener { type, task, _ ->

            actionButton(type, task)
        }
    }

    /**
     * Maps adapter button codes to actions: 5 return, 6 execute, 7 forward, 9 apply to close, 10
     * withdraw the application; any other code does nothing.
     */
    fun actionButton(type: Int, task: SupervisorTask) {

        XLog.i("okhttp EquipmentMyTaskActivity ", "actionButton type: $type")

        when (type) {

            5 -> {

                returnSuperviorTask(task)
            }

            6 -> {

                val intent = Intent(this@MySuperviorTaskActivity, SuperviorTaskExecuteActivity::class.java)

                intent.putExtra("id", task.id)
                intent.putExtra("taskName", task.taskName)
                intent.putExtra("taskType", "督导任务")
                // Remaining-time text is computed at click time and passed as a ready string.
                intent.putExtra("surplusTime", getSurplusTime(task))

                startActivity(intent)
            }

            7 -> {

                forwardSupervisorTask(task)
            }

            9 -> {

                applyClose(task)
            }

            10 -> {

                cancelApply(task)
            }
        }

    }

    /**
     * Status 5 and 7 return fixed labels; otherwise the time left is split into days, hours and
     * minutes. Example: 93,780,000 ms left gives s0 93780, s1 1563, s2 26, so day 1, hour 2, min 3
     * and the text 1天2小时3分钟.
     */
    fun getSurplusTime(it: SupervisorTask): String {

        if (it.taskStatus == 5) {

            return "已完成"
        }

        return if (it.taskStatus == 7) {

            "已超时"

        } else {

            val endTime = getTimeTwo(it.taskLimitEndTime)

            val nowTime = System.currentTimeMillis()

            val deTime = endTime - nowTime

            // s
            val s0 = deTime / 1000

            // min
            val s1 = s0 / 60

            // hour
            val s2 = s1 / 60

            // day
            val day = s2 / 24

            // hour
            val hour = s2 % 24

            // min
            val min = s1 % 60

            val array = arrayOf(day, hour, min)

            val arrayStr = arrayOf("天", "小时", "分钟")

            var str = ""

            for (index in array.indices) {

                val item = array[index]

                // Zero parts are dropped, so exactly two hours yields only 2小时, and under a minute
                // left yields an empty string.
                if (item != 0L) {

                    str = str + item + arrayStr[index]
                }
            }

            val str1 = "已超时"

            // Only the sign of the raw difference picks the overdue label, since the truncated
            // parts can be zero either side of the deadline.
            if (deTime >= 0) str else str1
        }
    }

    fun applyClose(task: SupervisorTask) {

        // The reason prompt depends on whether the task is in status 7.
        val recip = (if (task.taskStatus == 7) "超期原因" else "关闭备注")

        val dialog = ActionDialog(this@MySuperviorTaskActivity, null, "申请关闭")

        // The reason typed in the dialog goes to closeSuperviorTask; the list reloads when
        // resultLive fires.
        dialog.changeReason(recip).show()
            .setOnSureClickListener { _, reason, _, _ ->

                showLoadingDialog()

                mViewModel?.closeSuperviorTask(task, reason)
            }
    }

    /**
     * Asks for confirmation, then withdraws the pending application through the view model.
     */
    private fun cancelApply(task: SupervisorTask) {

        val dialog = CommonTagDialog(this@MySuperviorTaskActivity)

        dialog.show("撤回申请").setOnSureClickListener {

            showLoadingDialog()

            mViewModel?.withdrawSupervisorTask(task)
        }
    }


    /**
     * Holds the forward dialog so onActivityResult can pass it the staff member picked; it is
     * assigned only in forwardSupervisorTask.
     */
    var actionDialog: ActionDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Request code 2 is the staff picker launched from forwardSupervisorTask; other results
        // only reach super.
        when (requestCode) {

            2 -> {

                val newList = data?.extras?.getSerializable("selectedStaff")

                if (newList is ArrayList<*>) {

                    if (newList.size > 0) {

                        actionDialog?.let {

                            val gson = Gson()

                            // Serializing the first element to JSON and reading it back converts
                            // whatever element type the picker returned into Staff; later elements
                            // are ignored.
                            val result = gson.toJson(newList[0])

                            val staff = gson.fromJson(result, Staff::class.java)

                            it.setSelectedStaff(staff)
                        }
                    }
                }
            }
        }
    }

    fun forwardSupervisorTask(task: SupervisorTask) {

        actionDialog = ActionDialog(this@MySuperviorTaskActivity, null, "转单").show()
            .setOnSelectedPeopleListener {
                // LogisticsCenter.completion resolves the route's destination class, so an
                // explicit Intent can be started for a result.
                val postcard = ARouter
                    .getInstance()
                    .build("/module_work_order/StaffSelectedActivity")

                LogisticsCenter.completion(postcard)

                val intent = Intent(this, postcard.destination)

                intent.putExtra("type", 10)
                intent.putExtra("projectId", task.projectId.toString())
                intent.putExtra("taskId", task.id.toString())
                // Asks the picker for one person, matching onActivityResult reading only the first
                // element.
                intent.putExtra("max", 1)
                startActivityForResult(intent, 2)
            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { intent, i ->

                startActivityForResult(intent, i)
            }
            .setOnSureClickListener { staff, reason, _, _ ->

                val userId = PreferenceManager.getUserId()

                val mobilePhone = PreferenceManager.getAccount()

                // Blocks forwarding when both the picked staff id and phone match the stored user
                // id and account.
                if (staff!!.id == userId && staff.mobilePhone.equals(mobilePhone)) {

                    snackBar("任务不可以转发给自己")

                    return@setOnSureClickListener
                }


                showLoadingDialog()

                mViewModel?.forwardSupervisorTask(task.id.toString(), reason, staff)
            }
    }

    private fun returnSuperviorTask(task: SupervisorTask) {

        // Sends the task back only after confirmation; cancel does nothing.
        CenterDialog(this@MySuperviorTaskActivity, "退回任务", "任务将会被退回任务池", object : CenterDialog.CenterDialogListence {
            override fun sure() {

                showLoadingDialog()

                mViewModel?.returnSupervisorTask(task)
            }

            override fun cancel() {
            }

        })
    }

    override fun initData() {

        initListence()
    }


    fun initListence() {

        // Tab changes and completed actions both reload through onRefresh, which does not pass the
        // tab position itself.
        mViewModel?.tabSelectLive?.observe(this@MySuperviorTaskActivity, Observer {

            this.onRefresh()
        })

        // fliterData reads taskList.value again instead of using the observer argument.
        mViewModel?.taskList?.observe(this@MySuperviorTaskActivity, Observer {

            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_myTask).isRefreshing = false

            fliterData()
        })

        // On failure the loading UI is cleared while the displayed list stays unchanged.
        mViewModel?.failureMessage?.observe(this@MySuperviorTaskActivity, Observer {

            dismissLoadingDialog()

            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_myTask).isRefreshing = false
        })

        mViewModel?.resultLive?.observe(this@MySuperviorTaskActivity, Observer {

            this.onRefresh()
        })
    }

    // Remaining time until the task deadline, or "已超时" once it has passed
    private fun setSurplusTime(it: SupervisorTask): String {

        // Same breakdown as getSurplusTime's last branch but with no status checks.
        val deTime = getTimeTwo(it.taskLimitEndTime) - System.currentTimeMillis()

        // s
        val s0 = deTime / 1000

        // min
        val s1 = s0 / 60

        // hour
        val s2 = s1 / 60

        val array = arrayOf(s2 / 24, s2 % 24, s1 % 60)

        val arrayStr = arrayOf("天", "小时", "分钟")

        var str = ""

        for (index in array.indices) {

            val item = array[index]

            if (item != 0L) {

                str = str + item + arrayStr[index]
            }
        }

        return if (deTime < 0) "已超时" else str
    }

    /**
     * Assigned in initView; the click handlers and fliterData need it assigned before they run.
     */
    lateinit var adapter: MySupervisorAdaper

    inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

        init {

            mViewModel?.tabSelectLive?.value = 0
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {

            // Writing the position triggers the tabSelectLive observer and a full reload.
            mViewModel?.tabSelectLive?.value = tab!!.position
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }


    /**
     * MAIN delivery keeps onRefresh's dialog and view-model call on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverRefreshSuperviorTask(event:RefreshSuperviorTask){

        this.onRefresh()
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        override fun onLoading(countItem: Int, lastItem: Int) {

            val pos = findViewById<TabLayout>(R.id.tab_myTask).selectedTabPosition

            // Only the tabs at positions 2 and 3 page, and only while hasMoreLive is true.
            if (pos != 0 && pos != 1) {

                if (mViewModel?.hasMoreLive!!.value == true) {

                    mViewModel?.loadMoreSupvior()
                }
            }
        }
    }

    fun onRefresh() {

        this@MySuperviorTaskActivity.showLoadingDialog()

        mViewModel?.loadSupervior()
    }

    /**
     * A null or empty list shows the no-data view and clears the adapter; otherwise the normal
     * view returns and the view model's list is set directly.
     */
    fun fliterData() {

        dismissLoadingDialog()

        val list = mViewModel?.taskList?.value

        if (list.isNullOrEmpty()) {

            showNoDataView()

            adapter.setNewInstance(ArrayList<SupervisorTask>())

            return
        }

        normal()

        adapter.setNewInstance(mViewModel?.taskList?.value)
    }

    /**
     * Adds a text button to the title bar's right area that opens the history screen.
     */
    private fun addAddBtn() {

        val mText_right = TextView(this)

        mText_right.text = "历史任务"
        mText_right.textSize = 16f
        mText_right.gravity = Gravity.CENTER
        mText_right.setTextColor(Color.WHITE)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT ,
        )
        // Converts a 15 dp margin to pixels for the screen density.
        layoutParams.rightMargin = this.dip2px(15f)
        mText_right.layoutParams = layoutParams

        findViewById<LinearLayout>(R.id.title_bar_right).addView(mText_right)

        mText_right.setOnClickListener {

            startActivity(Intent(this@MySuperviorTaskActivity, SuperviorHistoryTaskActivity::class.java))
        }
    }

    override fun setTitle(): String {

        return "督导任务"
    }

    override fun isHaveStatus(): Boolean {

        return true
    }

    override fun isHaveTitles(): Boolean {

        return true
    }

    override fun onDestroy() {

        // Unregisters before super so no event reaches this activity while it is being destroyed.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }
}
