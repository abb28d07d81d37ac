/*
 * Runs the equipment task-pool screen, which offers four task types: daily (1), special (2),
 * temporary (3) and supervisor (4). The selected type lives in the view model's taskType LiveData.
 * Its observer in initData swaps between the daily list, two fragments that are created on first
 * use inside a container, and the supervisor list. Filters from the right-hand drawer, the grid
 * and the search box are written into view-model LiveData, followed by load() or search(). Results
 * come back through the observers registered in initData, which refill the adapters, switch the
 * empty view and update the title count. Assignment works in steps: an ActionDialog opens a staff
 * picker for a result, and onActivityResult puts the chosen staff back into that same dialog.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.adapter.LoadMoreView
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_database.equipment.Task
import com.dz.module_database.home.Project
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.utils.TaskHttp
import com.evlevia.module_equipment_management.view.adapter.EquipmentDayAdapter
import com.evlevia.module_equipment_management.view.adapter.EquipmentTaskpoolAdapter
import com.evlevia.module_equipment_management.view.adapter.SupervisorPoolAdaper
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.view.dialog.ProjectSelectedDialog
import com.evlevia.module_equipment_management.view.fragment.SpecialTaskPoolFragment
import com.evlevia.module_equipment_management.view.fragment.TemporaryTaskPoolFragment
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskPoolViewModel

@Route(path = "/module_equipment_management/EquipmentTaskPoolActivity")
class EquipmentTaskPoolActivity :
    BaseActivity<EquipmentTaskPoolViewModel>(),
    View.OnClickListener {

    /**
     * Created lazily the first time type 2 is selected, then kept and only shown or hidden. The
     * type 3 fragment below follows the same pattern. Both references are dropped in onDestroy.
     */
    private var specialTaskPoolFragment: SpecialTaskPoolFragment? = null
    private var temporaryTaskPoolFragment: TemporaryTaskPoolFragment? = null
    /**
     * Project picked in the drawer dialog. It only reaches the view model when conditionSure runs,
     * and resetData sets it back to null.
     */
    var selectProject: Project? = null
    /** The filter drawer: the task cards have views of the same ids (tv_begin_time, tv_end_time). */
    private val drawer: View get() = findViewById(R.id.ll_drawer)
    /**
     * Adapter for the daily list. It is lateinit and assigned in initView, so it must exist before
     * the taskList or failureMessage observers deliver anything.
     */
    lateinit var adapter: EquipmentTaskpoolAdapter
    /**
     * Adapter for the supervisor list. Its child-click handler reads items from
     * supervisorrTaskLive rather than from the adapter, which depends on the observer keeping both
     * lists identical.
     */
    lateinit var superAdapter: SupervisorPoolAdaper


    /**
     * Adds an image button to the title bar's right container; -2 and -1 are WRAP_CONTENT width
     * and MATCH_PARENT height. A tap opens EquipmentTimeoutActivity without expecting a result.
     */
    private fun addAddBtn() {
        val textView = ImageView(this)
        textView.setImageResource(R.mipmap.ic_timeout)
        val param = LinearLayout.LayoutParams(-2, -1)
        param.rightMargin = dip2px(this, 15.toFloat())
        textView.layoutParams = param
        findViewById<LinearLayout>(R.id.title_bar_right).addView(textView)
        textView.setOnClickListener {
            startActivity(Intent(this, EquipmentTimeoutActivity::class.java))
        }
    }


    /**
     * ViewModelProvider(this) scopes the model to this activity, so one instance holds all filter,
     * paging and type state for the screen.
     */
    override fun createViewModule(): EquipmentTaskPoolViewModel? {
        return ViewModelProvider(this).get(EquipmentTaskPoolViewModel::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_task_pool
    }

    /**
     * Wires every filter and tab click to onClick, sets up both lists with their paging and
     * refresh hooks, and finally selects type 1. The LiveData keeps that value, so the taskType
     * observer receives it once it is registered and the activity is active.
     */
    override fun initView() {
        addAddBtn()
        //选项点击
        findViewById<TextView>(R.id.tv_project).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_begin_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        //类型点击
        findViewById<TextView>(R.id.tv_type_daily).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_type_supervisor).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_pool_special_project).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_pool_temp_task).setOnClickListener(this)

        //设备 - 任务池recycleView
        adapter = EquipmentTaskpoolAdapter()
        // Load-more is on, but is not triggered while the list is shorter than one screen. The
        // actual page requests come from OnSwipeRefreshLayoutScroller, not from this module.
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.loadMoreView = LoadMoreView(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).setOnScrollListener(
            OnSwipeRefreshLayoutScroller()
        )
        //设备 - 任务池 筛选
        val equipmentDayAdapter = EquipmentDayAdapter(this)
        findViewById<GridView>(R.id.gridview_sift).adapter = equipmentDayAdapter
        // The callback receives the selected grid items. Their ids become filterLive and the daily
        // list reloads at once. An empty selection sends an empty id list and still reloads.
        equipmentDayAdapter.setItemListence {
            XLog.i("TAG", it.toString())
            val ids = ArrayList<Int>()
            it.forEach {
                ids.add(it.id)
            }
            mViewModel?.filterLive?.value = ids
            mViewModel?.load()
        }
        //搜索
        findViewById<EditText>(R.id.tv_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Each text change only stores the text in searchLive; nothing is fetched until
                // tv_search calls search(). The !! throws if the view model has no searchLive.
                mViewModel?.searchLive!!.value = p0.toString()
            }

        })
        // Pull-to-refresh resets page to 1 before load(), so a refresh starts again from the first
        // page.
        findViewById<SwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener {

            mViewModel?.page = 1
            mViewModel?.load()
        }
        //按钮点击
        adapter.addChildClickViewIds(R.id.tv_one, R.id.tv_two, R.id.tv_three)
        // Only tv_one, tv_two and tv_three were registered above, so only those three ids reach
        // this listener.
        adapter.setOnItemChildClickListener { adapter, view, position ->

            val item = adapter.getItem(position)
            // The is-check smart-casts the row to Task; any other item type is ignored. tv_one
            // asks for confirmation and claims the task through receiveTask on sure (cancel does
            // nothing), tv_two assigns it and tv_three asks to close it.
            if (item is Task)
                when (view.id) {
                    R.id.tv_one -> {
                        CenterDialog(this, "", "是否确定领取任务？", object :
                            CenterDialog.CenterDialogListence {

                            override fun sure() {
                                mViewModel?.receiveTask(item.id)
                            }

                            override fun cancel() {

                            }
                        })
                    }
                    R.id.tv_two -> {
                        appointTo(item)
                    }
                    R.id.tv_three -> {
                        applyClose(item)
                    }
                }

        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is Task) {
                // fragmentType 1 marks the detail as opened from the pool. Request code 291 makes
                // onActivityResult reload the daily list when the detail screen returns.
                val intent = Intent(this, TaskDetailActivity::class.java)
                intent.putExtra("id", item.id)
                intent.putExtra("fragmentType", 1)//携带任务池类型
                startActivityIfNeeded(intent, 291)
            }

        }
        //默认日常任务
        mViewModel?.taskType?.value = 1

        // The supervisor list has no load-more module settings; paging comes only from
        // OnSuperRefreshLayoutScroller.
        superAdapter = SupervisorPoolAdaper()

        findViewById<RecyclerView>(R.id.recycler_view_supervisor).adapter = superAdapter
        findViewById<RecyclerView>(R.id.recycler_view_supervisor).setOnScrollListener(
            OnSuperRefreshLayoutScroller()
        )
        // Unlike the daily refresh, this calls loadSuper() without touching a page counter here.
        findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).setOnRefreshListener {

            mViewModel?.loadSuper()
        }
        superAdapter.addChildClickViewIds(R.id.tv_one_supervior, R.id.tv_two_supervior)
        superAdapter.setOnItemChildClickListener { adapter, view, position ->

            val item = mViewModel?.supervisorrTaskLive?.value?.get(position)
            // A null list or a missing position yields null, and nothing happens. tv_one_supervior
            // claims the task directly without a confirmation dialog, unlike the daily claim.
            item?.let {
                if (view.id == R.id.tv_one_supervior) {
                    mViewModel?.receiverSuperviorTask(item.id)
                } else if (view.id == R.id.tv_two_supervior) {
                    appointToSupervior(item)
                }
            }
        }
        superAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = superAdapter.getItem(position)
            // The from extra names this screen for the detail activity. Request code 273 reloads
            // the supervisor list on return.
            val intent = Intent(this, SuperviorDetailActivity::class.java)
            intent.putExtra("id", item.id)
            intent.putExtra("from", "EquipmentTaskPoolActivity")
            startActivityIfNeeded(intent, 273)
        }

    }

    /**
     * Holds the dialog of the assignment in progress so onActivityResult can hand it the picked
     * staff. Each appointTo or appointToSupervior call replaces it; applyClose does not store its
     * dialog here.
     */
    var actionDialog: ActionDialog? = null

    /**
     * Request codes 1 (daily assign) and 2 (supervisor assign) are handled identically, and 273
     * and 291 reload a list. None of the branches checks resultCode, so the 273 and 291 reloads
     * also run after a cancelled return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When the picker returns no data, selected is null, fails the ArrayList check and is
        // skipped.
        val selected = data?.extras?.getSerializable("selectedStaff")
        when (requestCode) {
            1 -> {

                // Only the first element is used, matching the max of 1 sent to the picker. An
                // empty list, or no open dialog, leaves the dialog's staff unchanged.
                if (selected is ArrayList<*>) {
                    if (selected.size > 0) {
                        actionDialog?.let {
                            // The element type of the returned list is unknown (ArrayList<*>). A
                            // Gson round trip, object to JSON to Staff, maps it onto Staff by
                            // field name.
                            val gson = Gson()
                            val json = gson.toJson(selected[0])
                            val staff = gson.fromJson(json, Staff::class.java)
                            it.setSelectedStaff(staff)
                        }
                    }
                }
            }
            2 -> {

                if (selected is ArrayList<*>) {
                    if (selected.size > 0) {

                        actionDialog?.let {
                            val gson = Gson()
                            val json = gson.toJson(selected[0])
                            val staff = gson.fromJson(json, Staff::class.java)
                            it.setSelectedStaff(staff)
                        }
                    }
                }
            }
            // Supervisor detail closed: refresh the supervisor list in case its state changed
            // there.
            273 //督察作业详情
            -> {

                mViewModel?.loadSuper()
            }
            // Daily task detail closed: reload the daily pool.
            291 //任务详情返回后刷新任务池
            -> {
                mViewModel?.load()
            }
        }
    }


    /**
     * Opens an assignment dialog that needs a person and no image. Picking a person starts the
     * staff picker for result code 1. Sure rejects self-assignment, otherwise shows the loading
     * dialog and calls assignTask; that dialog is dismissed by the isResponseSucceed or
     * failureMessage observer.
     */
    private fun appointTo(task: Task) {
        actionDialog = ActionDialog(this, null, "指派").show().setOnSelectedPeopleListener {
            //进入人员列表
            ARouter.getInstance().build("/module_work_order/StaffSelectedActivity").let {
                // completion resolves the route so the postcard's destination class is filled in.
                // That lets a plain Intent with startActivityForResult be used, which delivers the
                // result to this activity.
                LogisticsCenter.completion(it)
                startActivityForResult(
                    Intent(
                        this,
                        it.destination
                    ).apply {
                        // type 11 with an empty taskId for daily tasks, and max 1 limits the
                        // picker to one person.
                        putExtra("type", 11)
                        putExtra("projectId", task.projectId.toString())
                        putExtra("taskId", "")
                        putExtra("max", 1)
                    }, 1
                )
            }
        }.setIfNeedImage(false).setIfNeedPeople(true).setOnOpenGraffitiListener { intent, code ->

            startActivityForResult(intent, code)

        }.setOnSureClickListener { staff, desc, images, fileId ->
            if (staff!!.id == PreferenceManager.getUserId() && staff.mobilePhone.equals(PreferenceManager.account)) {
                // Reached only when the picked staff matches the current user on both id and
                // account phone; if just one of them matches, the assignment goes ahead. The
                // staff!! above requires a person to have been picked before sure.
                snackBar("任务不可以指派给自己")
                return@setOnSureClickListener
            }
            showLoadingDialog()
            mViewModel?.assignTask(task.id.toString(), desc, staff)

        }


    }

    fun applyClose(task: Task) {
        // taskStatus 7 switches the reason label to the overdue wording. Null or any other status
        // uses the close-note label.
        val title =
            if (task.taskStatus == null || task.taskStatus != 7) "关闭备注" else "超期原因"
        ActionDialog(this, null, "申请关闭").changeReason(title).show()
            .setOnSureClickListener { staff, desc, images, fileId ->

                showLoadingDialog()
                // Unlike the other actions, this goes straight to TaskHttp rather than the view
                // model. Success dismisses the loader and reloads the daily list; failure only
                // dismisses the loader.
                TaskHttp().applyCloseTask(task.id.toString(), desc, object : TaskHttp.HttpCallBack {
                    override fun fail(any: Any?) {
                        dismissLoadingDialog()
                    }

                    override fun success(any: Any?) {
                        dismissLoadingDialog()
                        mViewModel?.load()
                    }
                })
            }
    }

    /**
     * Same flow as appointTo, but with picker type 10, the real task id, request code 2 and
     * assignSupervisorTask.
     */
    private fun appointToSupervior(task: SupervisorTask) {
        actionDialog =
            ActionDialog(this, null, "指派").show().setOnSelectedPeopleListener {
                //进入人员列表
                ARouter.getInstance().build("/module_work_order/StaffSelectedActivity").let {
                    LogisticsCenter.completion(it)
                    startActivityForResult(
                        Intent(
                            this,
                            it.destination
                        ).apply {
                            putExtra("type", 10)
                            putExtra("projectId", task.projectId.toString())
                            putExtra("taskId", task.id.toString())
                            putExtra("max", 1)
                        }, 2
                    )
                }
            }.setIfNeedImage(false).setIfNeedPeople(true).setOnOpenGraffitiListener { intent, code ->

                startActivityForResult(intent, code)

            }.setOnSureClickListener { staff, desc, images, fileId ->

                if (staff!!.id == PreferenceManager.getUserId() && staff.mobilePhone.equals(PreferenceManager.account)) {
                    snackBar("任务不可以指派给自己")
                    return@setOnSureClickListener
                }

                showLoadingDialog()
                mViewModel?.assignSupervisorTask(task.id.toString(), desc, staff)

            }

    }


    /**
     * Registers every observer on the shared view model. They are bound to this activity's
     * lifecycle, so a value set before registration, such as the initial taskType, is still
     * delivered.
     */
    override fun initData() {

        mViewModel?.let {
            //项目
            it.projectList?.observe(this@EquipmentTaskPoolActivity) {

            }
            // The observer above does nothing. The tv_project click reads projectList.value
            // directly, so until this load finishes the project click has no effect.
            it.loadProjectList()
            //任务池数据
            it.taskList?.observe(this@EquipmentTaskPoolActivity) {
                // Every taskList delivery ends load-more with the end view hidden, stops the
                // refresh spinner and redraws through filterData.
                adapter.loadMoreModule.loadMoreEnd(true)
                findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
                filterData()
            }
            //实时监听 请求失败返回
            it.failureMessage?.observe(this@EquipmentTaskPoolActivity) {
                // loadMoreEnd is called only if a page request was in progress. Both refresh
                // spinners are stopped because the failure may come from either list.
                if (adapter.loadMoreModule.isLoading) {
                    adapter.loadMoreModule.loadMoreEnd()
                }
                dismissLoadingDialog()
                findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).isRefreshing = false
            }
            //操作结果
            it.isResponseSucceed?.observe(this@EquipmentTaskPoolActivity) {

                // Any successful operation reloads the daily pool, whichever type is showing.
                dismissLoadingDialog()

                mViewModel?.load()
            }
            //实时监听 请求总条数
            it.totalCount?.observe(this@EquipmentTaskPoolActivity) {

                // Overrides the static title from setTitle with the current count, e.g. a
                // totalCount of 12 shows the title followed by (12).
                setToolTvTitle("任务池 ($it)")
            }
            //小红点
            it.tasksCount?.observe(this@EquipmentTaskPoolActivity) {
                // A non-null count object shows all four badges with their numbers, e.g. a
                // dailyTodoNumber of 3 shows 3 on the daily badge. A null value hides all four.
                it?.let {
                    findViewById<TextView>(R.id.count_daily).text =
                        it.dailyTodoNumber.toString()
                    findViewById<TextView>(R.id.count_daily).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.count_special).text =
                        it.specialTodoNumber.toString()
                    findViewById<TextView>(R.id.count_special).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.count_temp).text =
                        it.tempTodoNumber.toString()
                    findViewById<TextView>(R.id.count_temp).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.count_supervisor).text =
                        it.supervisionTodoNumber.toString()
                    findViewById<TextView>(R.id.count_supervisor).visibility = View.VISIBLE
                } ?: kotlin.run {
                    findViewById<TextView>(R.id.count_daily).visibility = View.GONE
                    findViewById<TextView>(R.id.count_special).visibility = View.GONE
                    findViewById<TextView>(R.id.count_temp).visibility = View.GONE
                    findViewById<TextView>(R.id.count_supervisor).visibility = View.GONE
                }

            }
            // 1:日常任务 2:专项任务 3:临时任务 4:督察任务
            it.taskType?.observe(this@EquipmentTaskPoolActivity) {
                // Each branch colours the chosen tab blue_two and the other three black_one, then
                // adjusts the fragments and containers for that type.
                when (it) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_type_daily).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.blue_two
                            )
                        )
                        findViewById<TextView>(R.id.tv_type_supervisor).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_special_project).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_temp_task).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )

                        // Hides only fragments that are currently visible. Fragments never created
                        // are still null and are skipped.
                        val beginTransaction = supportFragmentManager.beginTransaction()

                        //隐藏其他项
                        if (specialTaskPoolFragment != null && specialTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(specialTaskPoolFragment!!)
                        }
                        if (temporaryTaskPoolFragment != null && temporaryTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(temporaryTaskPoolFragment!!)
                        }

                        beginTransaction.commit()
                        // executePendingTransactions applies the commit synchronously, so the
                        // fragment state is settled before the container visibility changes below.
                        supportFragmentManager.executePendingTransactions()

                        findViewById<FrameLayout>(R.id.fl_task_pool_container).visibility =
                            View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_task_pool).visibility =
                            View.VISIBLE

                        findViewById<GridView>(R.id.gridview_sift).visibility = View.VISIBLE

                        findViewById<SwipeRefreshLayout>(R.id.refresh_view).visibility =
                            View.VISIBLE
                        findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).visibility =
                            View.GONE
                        // The title count is taken from the rows already in the adapter so it
                        // shows immediately, e.g. 12 cached rows give 12. The load() that follows
                        // then refreshes the list.
                        if (adapter.data.isNullOrEmpty()) {
                            mViewModel?.totalCount?.value = 0
                            showNoDataView()
                        } else {
                            mViewModel?.totalCount?.value = adapter.data.size
                            normal()
                        }
                        mViewModel?.load()
                    }
                    2 -> {

                        findViewById<TextView>(R.id.tv_type_daily).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_type_supervisor).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_special_project).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.blue_two
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_temp_task).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        // Clears any empty view left from another type before the fragment
                        // container is shown.
                        normal()
                        findViewById<FrameLayout>(R.id.fl_task_pool_container).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_task_pool).visibility = View.GONE

                        val beginTransaction = supportFragmentManager.beginTransaction()

                        //隐藏其他项
                        if (temporaryTaskPoolFragment != null && temporaryTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(temporaryTaskPoolFragment!!)
                        }
                        // On the first visit the fragment is added. On later visits it is shown
                        // again and its own total is copied into totalCount, so the title matches
                        // the visible list.
                        if (specialTaskPoolFragment == null) {

                            specialTaskPoolFragment = SpecialTaskPoolFragment.newInstance()
                            beginTransaction.add(R.id.fl_task_pool_container, specialTaskPoolFragment!!)
                        } else {
                            beginTransaction.show(specialTaskPoolFragment!!)
                            mViewModel?.totalCount?.value = specialTaskPoolFragment!!.getTotalCount()
                        }

                        beginTransaction.commit()
                        supportFragmentManager.executePendingTransactions()

                    }
                    3 -> {
                        findViewById<TextView>(R.id.tv_type_daily).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_type_supervisor).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_special_project).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_temp_task).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.blue_two
                            )
                        )
                        normal()
                        findViewById<FrameLayout>(R.id.fl_task_pool_container).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_task_pool).visibility = View.GONE

                        val beginTransaction = supportFragmentManager.beginTransaction()

                        //隐藏其他项
                        if (specialTaskPoolFragment != null && specialTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(specialTaskPoolFragment!!)
                        }
                        if (temporaryTaskPoolFragment == null) {

                            temporaryTaskPoolFragment = TemporaryTaskPoolFragment.newInstance()
                            beginTransaction.add(R.id.fl_task_pool_container, temporaryTaskPoolFragment!!)

                        } else {
                            beginTransaction.show(temporaryTaskPoolFragment!!)
                            mViewModel?.totalCount?.value = temporaryTaskPoolFragment!!.getTotalCount()
                        }

                        beginTransaction.commit()
                        supportFragmentManager.executePendingTransactions()
                    }
                    4 -> {

                        findViewById<TextView>(R.id.tv_type_daily).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_type_supervisor).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.blue_two
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_special_project).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )
                        findViewById<TextView>(R.id.tv_task_pool_temp_task).setTextColor(
                            ContextCompat.getColor(
                                this@EquipmentTaskPoolActivity,
                                R.color.black_one
                            )
                        )

                        val beginTransaction = supportFragmentManager.beginTransaction()

                        //隐藏其他项
                        if (specialTaskPoolFragment != null && specialTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(specialTaskPoolFragment!!)
                        }
                        if (temporaryTaskPoolFragment != null && temporaryTaskPoolFragment!!.isVisible) {
                            beginTransaction.hide(temporaryTaskPoolFragment!!)
                        }

                        beginTransaction.commit()
                        supportFragmentManager.executePendingTransactions()
                        findViewById<FrameLayout>(R.id.fl_task_pool_container).visibility =
                            View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_task_pool).visibility =
                            View.VISIBLE

                        // The grid filter feeds filterLive for the daily list only, so it is
                        // hidden for supervisor tasks.
                        findViewById<GridView>(R.id.gridview_sift).visibility = View.GONE

                        findViewById<SwipeRefreshLayout>(R.id.refresh_view).visibility =
                            View.GONE
                        findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).visibility =
                            View.VISIBLE

                        // The empty view is decided from the current adapter rows before loadSuper
                        // returns. The supervisorrTaskLive observer corrects it when the data
                        // arrives.
                        mViewModel?.loadSuper()
                        if (superAdapter.data.isNullOrEmpty()) {
                            mViewModel?.totalCount?.value = 0
                            showNoDataView()
                        } else {
                            mViewModel?.totalCount?.value = superAdapter.data.size
                            normal()
                        }
                    }
                }
            }
            it.supervisorrTaskLive?.observe(this@EquipmentTaskPoolActivity) {
                dismissLoadingDialog()
                findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).isRefreshing = false
                // The supervisor list can arrive while another type is selected. It sets the empty
                // view only while type 4 is selected.
                if (mViewModel?.taskType?.value == 4) { //类型是督察时显示暂无数据
                    // A null or empty list shows the empty view, and any rows restore the normal
                    // view.
                    if (it.isNullOrEmpty()) { //没有数据显示空view
                        showNoDataView()
                    } else {
                        normal()
                    }
                }
                // The adapter is refilled whatever the selected type, so the list is already
                // current when the user switches to it.
                superAdapter.setNewInstance(it)
                superAdapter.notifyDataSetChanged()
            }
            //实时监听 督察结果 刷新页面
            it.superviorResult?.observe(this@EquipmentTaskPoolActivity) {

                // A supervisor action result shows the loader and reloads. The loader is dismissed
                // by the supervisorrTaskLive or failureMessage observer.
                showLoadingDialog()
                mViewModel?.loadSuper()
            }

        }

    }

    /**
     * Shared by both daily-pool paths. The daily list sets the empty view only while type 1 is
     * selected.
     */
    fun filterData() {
        // Same rule as the supervisor observer: only type 1 may toggle the empty view, so a late
        // daily result does not cover another type's screen.
        if (mViewModel?.taskType?.value == 1) { //类型是日常时显示暂无数据
            if (mViewModel?.taskList?.value.isNullOrEmpty()) { //没有数据显示空view
                showNoDataView()
            } else {
                normal()
            }
        }

        // The adapter is refilled whatever the selected type. A null taskList leaves the adapter
        // empty.
        adapter.setNewInstance(mViewModel?.taskList?.value)
        adapter.notifyDataSetChanged()
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        /**
         * Called by the scroll listener near the list end. The next page is requested only while
         * hasMoreLive is true, and the !! requires hasMoreLive to exist.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasMoreLive!!.value == true)
                mViewModel?.loadMore()

        }
    }

    inner class OnSuperRefreshLayoutScroller : OnLoadMoreListener() {

        /**
         * Same rule for the supervisor list, gated by hasSuperMoreLive.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasSuperMoreLive!!.value == true) {
                mViewModel?.loadMoreSuper()
            }


        }
    }

    /**
     * 点击事件：筛选条件与任务类型切换
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_project -> {
                // The dialog opens only once loadProjectList has filled projectList. The chosen
                // project is only shown and stored until tv_sure is pressed.
                mViewModel?.projectList?.value?.let {
                    ProjectSelectedDialog(this, it).show().setOnProjectSelectedListener {

                        selectProject = it
                        findViewById<TextView>(R.id.tv_project).text = it.name
                    }
                }

            }
            R.id.tv_begin_time -> {//选择开始时间
                MinuteSelectedDialog(this).show().setOnSureClickListener { year, month, day, hour, minute ->

                    val year_str = year.subSequence(0, year.length - 1).toString()
                    // Each picked part arrives with one trailing unit character, which subSequence
                    // drops. Month and day are padded to two digits, e.g. a month of 3 followed by
                    // its unit becomes 03. The year is used unpadded, and only year-MM-dd is
                    // written into the field.
                    val month_str = month.subSequence(0, month.length - 1).toString()
                    val day_str = day.subSequence(0, day.length - 1).toString()
                    val hour_str = hour.subSequence(0, hour.length - 1).toString()
                    val minute_str = minute.subSequence(0, minute.length - 1).toString()
                    val day_temp = if (day_str.length == 1) "0$day_str" else day_str

                    val selectTime = "$year_str-${
                        if (month_str.length == 1) "0$month_str" else month_str
                    }-$day_temp"
                    drawer.findViewById<TextView>(R.id.tv_begin_time).text = selectTime

                }
            }
            R.id.tv_end_time -> {//选择结束时间
                MinuteSelectedDialog(this).show().setOnSureClickListener { year, month, day, hour, minute ->

                    val year_str = year.subSequence(0, year.length - 1).toString()
                    // Same trimming and padding as for the begin time, written into the drawer's
                    // end-time field.
                    val month_str = month.subSequence(0, month.length - 1).toString()
                    val day_str = day.subSequence(0, day.length - 1).toString()
                    val hour_str = hour.subSequence(0, hour.length - 1).toString()
                    val minute_str = minute.subSequence(0, minute.length - 1).toString()
                    val day_temp = if (day_str.length == 1) "0$day_str" else day_str

                    val selectTime =
                        "$year_str-${if (month_str.length == 1) "0$month_str" else month_str}-$day_temp"
                    drawer.findViewById<TextView>(R.id.tv_end_time).text = selectTime

                }
            }
            // Closes the drawer, copies the drawer filters into the view model, then reloads the
            // daily list.
            R.id.tv_sure -> {//筛选确定
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
                conditionSure()
                mViewModel?.load()
            }
            R.id.tv_reset -> {//重置
                // Only clears the fields and filter values; the list is not reloaded until tv_sure
                // or another load.
                resetData()
            }
            R.id.tv_search -> {
                // Uses the text that the watcher has already stored in searchLive.
                mViewModel?.search()
            }
            R.id.tv_type_daily -> {//切换到日常任务数据 1
                // The guard avoids setting the same value again, which would notify the observer
                // and rerun the branch with its reload. The other three tabs use the same guard.
                if (mViewModel?.taskType?.value != 1)
                    mViewModel?.taskType?.value = 1


            }
            R.id.tv_task_pool_special_project -> {//切换到专项任务 2
                if (mViewModel?.taskType?.value != 2)
                    mViewModel?.taskType?.value = 2


            }
            R.id.tv_task_pool_temp_task -> {//切换到临时任务 3
                if (mViewModel?.taskType?.value != 3)
                    mViewModel?.taskType?.value = 3

            }
            R.id.tv_type_supervisor -> {//督察作业 4

                if (mViewModel?.taskType?.value != 4) {
                    mViewModel?.taskType?.value = 4
                }
            }
        }
    }

    private fun conditionSure() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)

        // Only a non-null project is copied, and dates are copied only when non-empty. A blank
        // field therefore leaves the earlier view-model value in place, which resetData is what
        // clears.
        if (selectProject != null) {
            mViewModel?.selectedProject?.value = selectProject
        }
        // An empty field gives "". Otherwise the shown "yyyy-MM-dd" is taken as it is.
        val begintime = if (TextUtils.isEmpty(drawer.findViewById<TextView>(R.id.tv_begin_time).text))
            "" else drawer.findViewById<TextView>(R.id.tv_begin_time).text.toString()
        val endtime = if (TextUtils.isEmpty(drawer.findViewById<TextView>(R.id.tv_end_time).text))
            "" else drawer.findViewById<TextView>(R.id.tv_end_time).text.toString()
        // The dates are passed on as the text the picker wrote, e.g. year-MM-dd.
        if (begintime.isNotEmpty())
            mViewModel?.beginLive?.value = begintime
        if (endtime.isNotEmpty())
            mViewModel?.endLive?.value = endtime
    }

    // 重置
    private fun resetData() {
        findViewById<TextView>(R.id.tv_project).text = ""

        drawer.findViewById<TextView>(R.id.tv_end_time).text = ""


        drawer.findViewById<TextView>(R.id.tv_begin_time).text = ""

        selectProject = null

        // The !! requires selectedProject to exist in the view model; the other two fields are
        // nulled with safe calls.
        mViewModel?.selectedProject!!.value = null
        mViewModel?.beginLive?.value = null
        mViewModel?.endLive?.value = null
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the fragment references so a later type switch cannot reuse fragments from a
        // destroyed activity.
        specialTaskPoolFragment = null
        temporaryTaskPoolFragment = null
    }

    /**
     * Hooks for the base activity: a status bar and a title bar are used, and setTitle gives the
     * first title text before the count observer replaces it.
     */
    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "任务池"
}
