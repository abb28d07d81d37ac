/*
 * Shows one task's details and the actions a user may take on it, based on the mode number read
 * from the intent extra "fragmentType". initData registers LiveData observers on
 * TaskDetailViewModel and then loads the task and its flow records. In mode 3 the task is read
 * from the local store first, and otherwise it comes from the network. Each taskDetail emission
 * runs setViews, which fills the fields, adjusts the status, picks colours, builds the bottom
 * buttons and fills the lists. Buttons carry OnBtnClick listeners that open dialogs or other
 * screens and call view-model operations; a reported success posts a sticky event and closes the
 * screen. Results from child screens come back through onActivityResult, which branches on the
 * request code.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.overTime
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Standard
import com.dz.module_database.equipment.Task
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.events.MyTaskEvent
import com.evlevia.module_equipment_management.utils.ButtonPower
import com.evlevia.module_equipment_management.utils.TaskHttp
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.adapter.TaskPointListAdapter
import com.evlevia.module_equipment_management.view.adapter.TaskProgressListAdapter
import com.evlevia.module_equipment_management.view.adapter.TaskTypeListAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.TaskDetailViewModel
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

/**
 * The activity is itself the click listener for the fixed views wired in initView (copy code,
 * expand, collapse, submit). The changeable action buttons tv_one to tv_four get fresh OnBtnClick
 * listeners each time setViews runs.
 */
class TaskDetailActivity : BaseActivity<TaskDetailViewModel>(), View.OnClickListener {


    /**
     * These are lateinit and assigned in initView. Touching one before initView has run throws
     * UninitializedPropertyAccessException, and initData and setViews both use them.
     */
    private lateinit var taskPointListAdapter: TaskPointListAdapter
    private lateinit var progressListAdapter: TaskProgressListAdapter
    private lateinit var taskTypeListAdapter: TaskTypeListAdapter

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        // Each list has nested scrolling turned off, so the RecyclerView does not act as a nested
        // scroller of its own.
        findViewById<RecyclerView>(R.id.task_point_container).layoutManager = LinearLayoutManager(this)
        taskPointListAdapter = TaskPointListAdapter(this)
        findViewById<RecyclerView>(R.id.task_point_container).adapter = taskPointListAdapter
        findViewById<RecyclerView>(R.id.task_point_container).isNestedScrollingEnabled = false

        // A tap on a task point goes to pointActionListener, which ignores the action type and
        // always opens the space detail screen.
        taskPointListAdapter.setItemActionListener(::pointActionListener)
        findViewById<RecyclerView>(R.id.task_progress_container).layoutManager = LinearLayoutManager(this)
        progressListAdapter = TaskProgressListAdapter(this)
        findViewById<RecyclerView>(R.id.task_progress_container).adapter = progressListAdapter
        findViewById<RecyclerView>(R.id.task_progress_container).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.task_standard_type_container).layoutManager = LinearLayoutManager(this)
        taskTypeListAdapter = TaskTypeListAdapter(this)
        findViewById<RecyclerView>(R.id.task_standard_type_container).adapter = taskTypeListAdapter
        findViewById<RecyclerView>(R.id.task_standard_type_container).isNestedScrollingEnabled = false
        // A tap on any standard type opens ProjectStandardActivity with request code 7.
        // onActivityResult has no branch for 7, so that result only reaches super.
        taskTypeListAdapter.setItemClickListence {
            //项目标准
            showProjectStandard(7)
        }
        findViewById<ImageView>(R.id.iv_copy_code).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.image_pull).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.image_put).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // The page starts collapsed: the expand toggle is visible, and the bg_two and bg_three
        // sections and the collapse toggle are hidden. onClick switches these four views together,
        // and setViews resets them to this state on every task update.
        findViewById<LinearLayout>(R.id.image_pull).setVisibility(View.VISIBLE)
        findViewById<ConstraintLayout>(R.id.bg_two).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.bg_three).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.image_put).setVisibility(View.GONE)

    }

    override fun setTitle(): String {
        return "任务详情"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun createViewModule(): TaskDetailViewModel {
        return ViewModelProvider(this).get(TaskDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_task_detail
    }


    /**
     * Reads the task id and mode, registers every observer, then starts loading. The mode must be
     * known before any data arrives, because setViews and the adapters branch on it.
     */
    override fun initData() {
        // Bundle.getLong returns 0 for a missing key. So when extras exist but "id" does not, the
        // id is 0 rather than null, and the load still runs.
        val id = intent.extras?.getLong("id")
        // Bundle.getInt likewise returns 0 for a missing key. The fallback of 1 applies only when
        // the intent has no extras at all.
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType") ?: 1
        // The standard-type adapter receives the mode up front, so its rows can depend on it.
        mViewModel?.fragmentType?.let {
            taskTypeListAdapter.setFragmentType(it)
        }
        // All observers are registered before getDetailData starts the load. LiveData still
        // delivers a value set earlier once the activity becomes active.
        observeTaskDetail()
        observeFlowRecordList()
        observeIsResponseSucceed()
        observeFailureMessage()
        // The end of a post and a failure message both only close the loading dialog; neither
        // re-renders anything.
        mViewModel?.postEndLive?.observe(this) {
            dismissLoadingDialog()
        }
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }

        // id is null only when the intent carries no extras.
        if (id != null) {
            getDetailData(id)
        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    /**
     * In mode 3 the locally stored task is preferred and the network is used only when the store
     * has no row for the id. Every other mode always fetches from the network. Flow records are
     * always requested, whatever the mode. Setting taskDetail.value directly makes
     * observeTaskDetail render straight from the stored task.
     */
    private fun getDetailData(id: Long) {
        showLoadingDialog()
        if (mViewModel?.fragmentType == 3) {
            val task = TaskManager.queryTaskFromNative(id)
            if (task == null) {
                mViewModel?.getTaskDetailFormNet(id)
            } else {
                mViewModel?.taskDetail?.value = task
            }
        } else {
            mViewModel?.getTaskDetailFormNet(id)
        }
        mViewModel?.taskFlowRecordList(id)
    }

    /**
     * Any success reported by the view model closes the screen. Before that it posts a sticky
     * BaseResponse carrying the fixed code string, so a subscriber that registers later still
     * receives it. RESULT_OK is set only in modes 7 and 8. If mViewModel is null, contains(null)
     * is false, so no result is set.
     */
    private fun observeIsResponseSucceed() {
        mViewModel?.isResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            var response = BaseResponse<Any>()
            response.data = "21000"
            EventBus.getDefault().postSticky(response)
            if (arrayOf(7, 8).contains(mViewModel?.fragmentType)) {
                setResult(RESULT_OK)
            }
            finish()
        })
    }

    /**
     * The action type from the adapter is not used; every point action opens the same detail
     * screen.
     */
    fun pointActionListener(type: Int, space: Space) {
        goToAddressDetailActivity(space)
    }

    /**
     * Passes the task's identifiers and the remaining-time text exactly as it is shown on screen.
     * The Space object itself is attached only outside mode 3. isActive is true only when the
     * space was reached by scanning. Request code 3 brings control back to onActivityResult, which
     * reloads the task from the local store and reports progress.
     */
    private fun goToAddressDetailActivity(space: Space, isCodeScan: Boolean = false) {
        val intent = Intent(this, AddressDetailActivity::class.java)
        intent.putExtra("spaceId", space.buildSpaceId)
        intent.putExtra("taskId", mViewModel?.taskDetail?.value?.taskId)
        intent.putExtra("taskName", mViewModel?.taskDetail?.value?.taskName)
        intent.putExtra("businessTypeName", mViewModel?.taskDetail?.value?.businessTypeName)
        intent.putExtra("businessType", mViewModel?.taskDetail?.value?.businessType)
        intent.putExtra("surplusTime", findViewById<TextView>(R.id.tv_surplus_time).text.toString())
        intent.putExtra("fragmentType", mViewModel?.fragmentType)
        intent.putExtra("standardVersion", mViewModel?.taskDetail?.value?.standardVersion)
        if (mViewModel?.fragmentType != 3)
            intent.putExtra("space", space)

        intent.putExtra("isActive", isCodeScan)
        startActivityForResult(intent, 3)

    }

    /**
     * Request codes for the submit screen. onActivityResult treats both the same way: it passes
     * RESULT_OK up and closes this screen.
     */
    companion object {
        const val REQUEST_SPECIAL_TASK = 11
        const val REQUEST_TEMPORARY_TASK = 12
    }

    /**
     * Maps the mode to a request code: modes 5 and 7 give 11, modes 6 and 8 give 12, and anything
     * else gives -1. For example, mode 6 uses 12. With a negative request code Android starts the
     * screen without delivering a result back.
     */
    private fun jumpToMyTaskSubmitActivity(task: Task?) {
        if (task == null) {
            return
        }
        val requestCode = if (arrayOf(5, 7).contains(mViewModel?.fragmentType)) {
            REQUEST_SPECIAL_TASK
        } else if (arrayOf(6, 8).contains(mViewModel?.fragmentType)) {
            REQUEST_TEMPORARY_TASK
        } else {
            -1
        }
        ARouter.getInstance()
            .build("/module_equipment_management/MyTaskSubmitActivity")
            .withLong("taskId", task.id)
            .withInt("projectId", task.projectId)
            .withInt("fragmentType", mViewModel?.fragmentType ?: 3)
            .withString("planType", task.specialCategoryName)
            .withString("taskName", task.taskName)
            .withString("surplusTime", findViewById<TextView>(R.id.tv_surplus_time).text.toString())
            .withString("workContent", task.taskWorkContent)
            .navigation(this, requestCode)
    }

    /**
     * Flow records go straight into the progress list. The records come from the network in every
     * mode.
     */
    private fun observeFlowRecordList() {
        mViewModel?.flowRecordList?.observe(this, {
            dismissLoadingDialog()
            progressListAdapter.setData(it)
        })
    }

    /**
     * Every new task value re-renders the whole page, which also re-creates the button listeners
     * around the new Task object.
     */
    private fun observeTaskDetail() {
        mViewModel?.taskDetail?.observe(this, Observer {
            dismissLoadingDialog()
            setViews(it)
            normal()
        })
    }

    /**
     * The order of calls matters. checkTaskTime may change taskStatus in place, and
     * setSurplusTime, setButton and setStatus run after it, so they see the adjusted status.
     * setStatus also runs after setButton, so tv_status ends up showing taskStatusName even in
     * mode 2.
     */
    private fun setViews(task: Task) {
        findViewById<TextView>(R.id.tv_task_code).setText("${task.id}")
        findViewById<TextView>(R.id.tv_project).setText(task.projectName)
        findViewById<TextView>(R.id.tv_task_name).setText(task.taskName)
        findViewById<TextView>(R.id.tv_service_type).setText(task.serviceCategoryName)
        findViewById<TextView>(R.id.tv_task_type).setText(task.taskTypeName)
        // The service-company row is hidden when serverName is null or empty. Hiding both the
        // label and the value keeps the layout free of an empty row.
        if (task.serverName != null) {
            if (task.serverName.isNotEmpty()) {
                findViewById<TextView>(R.id.service_company).setText(task.serverName)
            } else {
                findViewById<TextView>(R.id.service_company_str).setVisibility(View.GONE)
                findViewById<TextView>(R.id.service_company).setVisibility(View.GONE)
            }
        } else {
            findViewById<TextView>(R.id.service_company_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.service_company).setVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.tv_business_type).setText(task.businessTypeName)
        findViewById<TextView>(R.id.tv_begin_time).setText(task.taskLimitStartTime)
        findViewById<TextView>(R.id.tv_end_time).setText(task.taskLimitEndTime)
        findViewById<TextView>(R.id.tv_is_order).setText(task.taskOperationOrderName)
        // Modes 5 and 7 swap the service, business, progress and work-content rows for the
        // plan-type row.
        if (arrayOf(5, 7).contains(mViewModel?.fragmentType)) {
            findViewById<TextView>(R.id.service_type_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_service_type).setVisibility(View.GONE)
            findViewById<TextView>(R.id.service_company_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.service_company).setVisibility(View.GONE)
            findViewById<TextView>(R.id.business_type_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_business_type).setVisibility(View.GONE)
            findViewById<TextView>(R.id.progress_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_progress).setVisibility(View.GONE)
            findViewById<TextView>(R.id.work_content_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_work_content).setVisibility(View.GONE)
            findViewById<TextView>(R.id.plan_type_str).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_plan_type).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_plan_type).setText(task.specialCategoryName)
        }
        // Modes 6 and 8 hide the same rows and the plan type, and show the work content instead.
        if (arrayOf(6, 8).contains(mViewModel?.fragmentType)) {
            findViewById<TextView>(R.id.service_type_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_service_type).setVisibility(View.GONE)
            findViewById<TextView>(R.id.service_company_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.service_company).setVisibility(View.GONE)
            findViewById<TextView>(R.id.business_type_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_business_type).setVisibility(View.GONE)
            findViewById<TextView>(R.id.progress_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_progress).setVisibility(View.GONE)
            findViewById<TextView>(R.id.plan_type_str).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_plan_type).setVisibility(View.GONE)
            findViewById<TextView>(R.id.work_content_str).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_work_content).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_work_content).setText(task.taskWorkContent)
        }
        setFrequency(task)
        checkTaskTime(task)
        // When taskWorkHour is null, the fixed-time field keeps whatever it showed before.
        task.taskWorkHour?.toInt()?.let {
            findViewById<TextView>(R.id.tv_changeless_time).setText(it.toString() + "分钟")
        }
        setSurplusTime(task)
        setProgress(task)
        setButton(task)
        setStandard(task)
        setTaskPoint(task)
        setStatus(task)
        // The expand and collapse state is reset on every update, so a re-render always leaves the
        // details collapsed.
        findViewById<LinearLayout>(R.id.image_pull).setVisibility(View.VISIBLE)
        findViewById<ConstraintLayout>(R.id.bg_two).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.bg_three).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.image_put).setVisibility(View.GONE)
    }

    /**
     * Frequency is shown only when it is non-empty and the mode is outside 5 to 8. Otherwise the
     * field is hidden, which also clears any earlier render.
     */
    private fun setFrequency(task: Task) {
        if (!TextUtils.isEmpty(task.frequency) && !arrayOf(5, 6, 7, 8).contains(mViewModel?.fragmentType)) {
            findViewById<TextView>(R.id.tv_frequency).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_frequency).setText(task.frequency)

        } else {
            findViewById<TextView>(R.id.tv_frequency).setVisibility(View.GONE)
        }
    }

    /**
     * Adjusts the in-memory status from the time window; nothing here writes it to the local
     * store. Status 1 becomes 2 when the current time lies strictly between the start and end
     * times, compared in milliseconds through getTimeTwo. For example, a window of 08:00 to 18:00
     * checked at 10:00 turns status 1 into 2. Status 2 or 3 becomes 7 once overTime reports the
     * end time as passed. A MyTaskEvent is then posted so that listeners can refresh the task.
     */
    private fun checkTaskTime(task: Task) {
        when (task.taskStatus) {
            1 -> {
                if ((System.currentTimeMillis() - task.taskLimitStartTime.getTimeTwo() > 0) && (System.currentTimeMillis() - task.taskLimitEndTime.getTimeTwo() < 0)) {
                    task.taskStatus = 2
                    task.taskStatusName = "待执行"
                }
            }
            2, 3 -> {
                if (task.taskLimitEndTime.overTime()) {
                    task.taskStatus = 7
                    task.taskStatusName = "已超期"
                    val event = MyTaskEvent()
                    event.taskId = task.id
                    event.source = "TaskDetailActivity"
                    event.desc = "refresh task"
                    EventBus.getDefault().post(event)
                }
            }
        }
    }

    /**
     * Reading standardList can throw when the Task entity is not attached to a GreenDAO session,
     * which happens for a lazily loaded relation on a detached entity. The catch attaches the
     * session for the current user and reads again. A second failure is not caught.
     */
    private fun setStandard(task: Task) {
        var standardList: List<Standard>? = null
        try {
            standardList = task.standardList
        } catch (e: Exception) {
            task.__setDaoSession(
                GreenDaoManager.getInstance(
                    BaseApplication.context,
                    PreferenceManager.getUserId()
                ).getSession()
            )
            standardList = task.standardList
        }

        // The view model receives the list in every mode, even when the section below stays
        // hidden.
        mViewModel?.standardListLive?.value = standardList
        XLog.i("okhttp", "standardList: $standardList")
        // Standards are grouped by type, and types 1 and 2 are left out. For example, types [1, 3,
        // 3, 4] give {3: two items, 4: one item}. HashMap gives no iteration order, so the adapter
        // receives the groups in no fixed order.
        if (!standardList.isNullOrEmpty() && !arrayOf(5, 6, 7, 8).contains(mViewModel?.fragmentType)) {
            findViewById<Group>(R.id.group_project_standard).setVisibility(View.VISIBLE)
            val map = HashMap<Int, ArrayList<Standard>>()
            for (standard in standardList) {
                if (standard.type == 1 || standard.type == 2) continue
                if (map[standard.type] == null) {
                    map[standard.type] = ArrayList()
                }
                map[standard.type]?.add(standard)

            }
            taskTypeListAdapter.setData(map)
        } else {
            findViewById<Group>(R.id.group_project_standard).setVisibility(View.GONE)
        }
    }

    /**
     * Modes 5 to 8 hide the point list. Other modes pass taskSpaceList as is, which may be empty.
     */
    private fun setTaskPoint(task: Task) {
        if (arrayOf(5, 6, 7, 8).contains(mViewModel?.fragmentType)) {
            findViewById<ConstraintLayout>(R.id.bg_four).setVisibility(View.GONE)
        } else {
            taskPointListAdapter.setData(task.taskSpaceList)
        }
    }

    /**
     * Holds the permission flags for the buttons and is created on the first setButton call. The
     * helpers below dereference it with !!, so they rely on being called from setButton.
     */
    var buttonPower: ButtonPower? = null
    private fun setButton(task: Task) {
        if (buttonPower == null) {
            buttonPower = ButtonPower()
        }
        findViewById<LinearLayout>(R.id.ll_button).setVisibility(View.VISIBLE)
        // Chooses the button layout by mode. Mode 4 hides the whole bar. Modes 5 and 6 show only
        // tv_submit, and only for status 3 or 4. The else branch hides tv_one to tv_three but
        // leaves tv_four and the bar as they were.
        when (mViewModel?.fragmentType) {
            //任务池
            1, 7, 8 -> {
                setTaskPoolButton(task)
            }
            //任务管理
            2 -> {
                setTaskManageButton(task)
            }

            //我的任务
            3 -> {
                setMyTaskButton(task)
            }
            4 -> {
                findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_button).setVisibility(View.GONE)

            }
            //专项检查  临时检查
            5, 6 -> {


                findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
                if (arrayOf(3, 4).contains(task.taskStatus)) {
                    findViewById<TextView>(R.id.tv_submit).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.tv_submit).setVisibility(View.GONE)
                }
            }

            else -> {
                findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
            }


        }

    }

    /**
     * With no audit status, no buttons are shown. Status 0 offers pass (3) and reject (4), each
     * gated by its permission flag, and any other status hides the bar. auditStatus indexes the
     * three colours directly, so it has to be 0, 1 or 2 to find a colour.
     */
    private fun setTaskManageButton(task: Task) {
        findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
        if (task.auditStatus == null) {
            findViewById<TextView>(R.id.tv_status).setText(task.auditStatusName)
            findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_button).setVisibility(View.GONE)
        } else {
            when (task.auditStatus) {
                0 -> {
                    findViewById<TextView>(R.id.tv_one).setText("通过")
                    findViewById<TextView>(R.id.tv_two).setText("驳回")
                    isGone(buttonPower!!.equipmentApproval, findViewById<TextView>(R.id.tv_one))
                    isGone(buttonPower!!.equipmentReject, findViewById<TextView>(R.id.tv_two))
                    findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(3, task))
                    findViewById<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(4, task))
                    findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.ll_button).setVisibility(View.GONE)
                }

            }

            findViewById<TextView>(R.id.tv_status).setText(task.auditStatusName)
            val statusColors = arrayListOf("#4B9BFF", "#6BC839", "#D55342")
            findViewById<TextView>(R.id.tv_status)
                .setTextColor(Color.parseColor(statusColors[task.auditStatus]))
        }
    }

    /**
     * A task that already has an executor gets no buttons. Otherwise tv_one is receive (1) and
     * tv_two is assign (2), each visible only when ButtonPower allows it.
     */
    private fun setTaskPoolButton(item: Task) {
        if (item.taskExecutorId != null) {
            findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
            return
        }
        findViewById<TextView>(R.id.tv_one).setText("领取")
        findViewById<TextView>(R.id.tv_two).setText("指派")
        isGone(buttonPower!!.equipmentReceive, findViewById<TextView>(R.id.tv_one))
        isGone(buttonPower!!.equipmentAssign, findViewById<TextView>(R.id.tv_two))
        findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(1, item))
        findViewById<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(2, item))
    }

    /**
     * All four buttons are first made visible, so that a button hidden by an earlier render does
     * not stay hidden. Each status then sets its texts, listeners and visibility. In status 1
     * there is return (5) on tv_one, transfer (7) on tv_three and apply-to-close (9) on tv_four,
     * whose text is not set here. When buttonFlag is 0, return and transfer are hidden whatever
     * the permission flags say.
     */
    private fun setMyTaskButton(item: Task) {
        findViewById<TextView>(R.id.tv_one).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_two).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_three).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_four).setVisibility(View.VISIBLE)
        when (item.taskStatus) {
            1 -> {
                findViewById<TextView>(R.id.tv_one).setText("退回")
                findViewById<TextView>(R.id.tv_three).setText("转单")
                findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(5, item))
                findViewById<TextView>(R.id.tv_three).setOnClickListener(OnBtnClick(7, item))
                findViewById<TextView>(R.id.tv_four).setOnClickListener(OnBtnClick(9, item))
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                if (item.buttonFlag == 0) {
                    //菜单不可点击
                    findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                } else {
                    isGone(
                        buttonPower!!.equipmentReback,
                        findViewById<TextView>(R.id.tv_one)
                    )
                    isGone(
                        buttonPower!!.equipmentChange,
                        findViewById<TextView>(R.id.tv_three)
                    )
                }
                isGone(
                    buttonPower!!.equipmentApplyClose,
                    findViewById<TextView>(R.id.tv_four)
                )
            }
            // In status 2 the buttons are scan (6), return (5), transfer (7) and apply-to-close
            // (9). As in status 1, buttonFlag 0 hides return and transfer, and tv_four keeps its
            // text from the layout.
            2 -> {
                findViewById<TextView>(R.id.tv_one).setText("扫码")
                findViewById<TextView>(R.id.tv_two).setText("退回")
                findViewById<TextView>(R.id.tv_three).setText("转单")
                findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(6, item))
                findViewById<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(5, item))
                findViewById<TextView>(R.id.tv_three).setOnClickListener(OnBtnClick(7, item))
                findViewById<TextView>(R.id.tv_four).setOnClickListener(OnBtnClick(9, item))
                if (item.buttonFlag == 0) {
                    //菜单不可点击
                    findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                } else {
                    isGone(
                        buttonPower!!.equipmentReback,
                        findViewById<TextView>(R.id.tv_two)
                    )
                    isGone(
                        buttonPower!!.equipmentChange,
                        findViewById<TextView>(R.id.tv_three)
                    )
                }
                isGone(
                    buttonPower!!.equipmentScan,
                    findViewById<TextView>(R.id.tv_one)
                )

            }
            // In status 3 only scan on tv_two remains visible, gated by the scan permission.
            3 -> {
                findViewById<TextView>(R.id.tv_one).setText("提交")
                findViewById<TextView>(R.id.tv_two).setText("扫码")
                findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(8, item))
                findViewById<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(6, item))
                findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
                isGone(
                    buttonPower!!.equipmentScan,
                    findViewById<TextView>(R.id.tv_two)
                )
            }
            // In status 4 the only action is withdraw (10) on tv_one.
            4 -> {
                findViewById<TextView>(R.id.tv_one).setText("撤回")
                findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(10, item))
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
                isGone(
                    buttonPower!!.equipmentCancel,
                    findViewById<TextView>(R.id.tv_one)
                )
            }
            //超时
            7 -> {
                // Overdue tasks (status 7) offer apply-to-close and scan. The close dialog then
                // asks for an overdue reason; see applyClose.
                findViewById<TextView>(R.id.tv_one).setText("申请关闭")
                findViewById<TextView>(R.id.tv_two).setText("扫码")
                findViewById<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(9, item))
                findViewById<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(6, item))
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
                isGone(
                    buttonPower!!.equipmentApplyClose,
                    findViewById<TextView>(R.id.tv_one)
                )
                isGone(
                    buttonPower!!.equipmentScan,
                    findViewById<TextView>(R.id.tv_two)
                )

            }
            else -> {
                // Any other status hides the bar and all four buttons.
                findViewById<LinearLayout>(R.id.ll_button).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_one).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_two).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_three).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_four).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Makes tv visible when the flag b is true and removes it from the layout (GONE) when it is
     * false.
     */
    fun isGone(b: Boolean, tv: TextView) {
        if (b)
            tv.setVisibility(View.VISIBLE)
        else
            tv.setVisibility(View.GONE)
    }

    /**
     * Progress is the share of spaces whose finishFlag is 1, rounded HALF_UP to two decimals. For
     * example, 1 of 3 finished gives 33.333… and shows "33.33%". An empty list gives 0/0.0 = NaN,
     * and BigDecimal(NaN) throws NumberFormatException, so the catch shows "0%". A null list fails
     * the same way.
     */
    private fun setProgress(task: Task) {
        var finishCount = 0
        try {
            for (space in task.taskSpaceList) {
                if (space.finishFlag == 1) {
                    finishCount++
                }
                space.photoNum
            }
            val progress = finishCount.toDouble() / task.taskSpaceList.size * 100
            val roundedProgress = BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
            findViewById<TextView>(R.id.tv_progress).setText("$roundedProgress%")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tv_progress).setText("0%")
        }
    }

    /**
     * Status 5 and status 7 get fixed texts. Otherwise the time left until the end is split into
     * days, hours % 24 and minutes % 60, and zero parts are skipped. For example, 93,900,000 ms is
     * 1565 minutes, which is 26 hours and 1 day, giving "1天2小时5分钟". Less than a minute left gives
     * an empty text, and a negative remainder shows the overdue text.
     */
    private fun setSurplusTime(task: Task) {
        when (task.taskStatus) {
            5 -> {
                findViewById<TextView>(R.id.tv_surplus_time).setText("已完成")
            }
            7 -> {
                findViewById<TextView>(R.id.tv_surplus_time).setText("已超时")
            }
            else -> {
                val remainMillis = task.taskLimitEndTime.getTimeTwo() - System.currentTimeMillis()
                val minutes = remainMillis / 1000 / 60
                val hours = minutes / 60
                val days = hours / 24
                // 按 天、小时、分钟 拼接，跳过为 0 的部分
                var surplusText = ""
                arrayListOf(days, hours % 24, minutes % 60).forEachIndexed { index, value ->
                    if (value != 0L) {
                        surplusText += value.toString() + arrayListOf("天", "小时", "分钟")[index]
                    }
                }
                findViewById<TextView>(R.id.tv_surplus_time)
                    .setText(if (remainMillis >= 0) surplusText else "已超时")
            }
        }
    }

    /**
     * Colours are indexed by taskStatus. Entry 0 is never used because only 1 to 7 are looked up.
     * A status outside that range keeps the previous text colour.
     */
    private fun setStatus(task: Task) {
        findViewById<TextView>(R.id.tv_status).setText(task.taskStatusName)
        val statusColors = arrayListOf(
            "", "#4B9BFF", "#888888", "#EFA900", "#D55342",
            "#6BC839", "#888888", "#D55342"
        )
        if (task.taskStatus != null && task.taskStatus in 1 until 8) {
            findViewById<TextView>(R.id.tv_status)
                .setTextColor(Color.parseColor(statusColors[task.taskStatus]))
        }
    }


    /**
     * One listener class serves every action button. type selects the action: 1 receive, 2 assign,
     * 3 pass, 4 reject, 5 return, 6 scan, 7 transfer, 8 submit, 9 apply to close, 10 withdraw. The
     * listener keeps the Task object it was built with, and a re-render replaces it.
     */
    inner class OnBtnClick(var type: Int, var task: Task) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (type) {
                //领取
                1 -> {
                    mViewModel?.receiveTask(task.id)
                }
                //指派
                2 -> {
                    appointTo(task)
                }
                //通过
                3 -> {
                    passTheOrder(task)
                }
                //驳回
                4 -> {
                    rejectTheOrder(task)
                }
                //退回
                5 -> {
                    cancelTheOrder(task)
                }
                //扫码
                6 -> {
                    // Scanning needs the CAMERA runtime permission. Once granted, the scan screen
                    // opens with request code 6. When denied permanently, the user is offered the
                    // app settings page, because the system will no longer prompt; a one-time
                    // denial only shows a toast.
                    AndPermission.with(this@TaskDetailActivity)
                        .runtime()
                        .permission("android.permission.CAMERA")
                        .onGranted {
                            ARouter.getInstance().build("/hms_scan/CaptureActivity")
                                .withString("scanType", "normal")
                                .navigation(this@TaskDetailActivity, 6)
                        }
                        .onDenied {
                            if (AndPermission.hasAlwaysDeniedPermission(this@TaskDetailActivity, it)) {
                                AlertDialog.Builder(this@TaskDetailActivity)
                                    .setTitle("权限获取失败")
                                    .setMessage("没有权限该功能不能使用，是否进入应用设置中进行权限中设置!")
                                    .setPositiveButton("好的") { dialog, _ ->
                                        val intent = Intent()
                                        // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:"
                                        // URI for this app opens its own settings page, where the
                                        // permission can be turned on.
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        val uri: Uri =
                                            Uri.fromParts("package", packageName, null)
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show()

                            } else {
                                Toast.makeText(this@TaskDetailActivity, "权限获取失败", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                        .start()


                }
                //转单
                7 -> {
                    turnTo(task)
                }
                //提交
                8 -> {
                    sendTask()
                }

                //申请关闭
                9 -> {
                    applyClose(task)
                }
                //取消申请
                10 -> {
                    cancelApply(task)
                }
                else -> {}
            }
        }


    }

    /**
     * Handles only the fixed views registered in initView. Any other view id falls through to an
     * empty branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_copy_code -> {
                //获取剪贴板管理器：
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the task id exactly as it appears in tv_task_code, so it copies whatever
                // was last rendered.
                cm.text = findViewById<TextView>(R.id.tv_task_code).text
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
            }
            // Expand shows both detail sections and swaps the expand toggle for the collapse
            // toggle.
            R.id.image_pull -> {
                findViewById<LinearLayout>(R.id.image_pull).visibility = View.GONE
                findViewById<LinearLayout>(R.id.image_put).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.bg_two).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.bg_three).visibility = View.VISIBLE
            }
            // Collapse reverses the expand branch exactly.
            R.id.image_put -> {
                findViewById<LinearLayout>(R.id.image_pull).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.image_put).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.bg_two).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.bg_three).visibility = View.GONE
            }
            // Submit opens the submit screen for the currently loaded task. Before the task loads
            // the value is null and nothing happens.
            R.id.tv_submit -> {
                val task = mViewModel?.taskDetail?.value
                jumpToMyTaskSubmitActivity(task)
            }
            else -> {}

        }
    }

    /**
     * Submitting is blocked only when checkIsAllFinished returns false. A null result does not
     * block it.
     */
    private fun sendTask() {
        val checkIsAllFinished = mViewModel?.checkIsAllFinished()
        if (checkIsAllFinished != null && !checkIsAllFinished) {
            snackBar("还有作业未完成")
            return
        }
        mViewModel?.send()

    }

    /**
     * Passes taskFinish as true when the finished count equals the space count, for example 4 of
     * 4. It dereferences taskDetail with !!, so it must only run after a task has been loaded.
     */
    private fun showProjectStandard(requestCode: Int) {
        val intent = Intent(this, ProjectStandardActivity::class.java)
        intent.putExtra("taskId", mViewModel?.taskDetail?.value?.taskId)
        intent.putExtra("fragmentType", mViewModel?.fragmentType)
        intent.putExtra(
            "taskFinish",
            mViewModel?.taskDetail?.value!!.taskFinishNum == mViewModel?.taskDetail?.value!!.taskSpaceNum
        )
        startActivityForResult(intent, requestCode)
    }

    /**
     * 撤回申请
     */
    private fun cancelApply(task: Task) {
        // After confirmation, the withdraw request is sent with the task id as a string. The
        // loading dialog stays up until postEndLive or a failure message arrives.
        CommonTagDialog(this).show("撤回申请")
            .setOnSureClickListener {
                showLoadingDialog()
                mViewModel?.withdrawTask(task.id.toString())
            }

    }

    /**
     * Holds the most recently opened ActionDialog. onActivityResult forwards staff picks (code 1),
     * photos (code 4) and image paths (code 5) to it, so opening a new dialog redirects those
     * results.
     */
    private var actionDialog: ActionDialog? = null
    private fun applyClose(task: Task) {
        // Overdue tasks (status 7) ask for an overdue reason, and every other status asks for a
        // close remark. Both send the same request.
        when (task.taskStatus) {
            7 -> {
                actionDialog = ActionDialog(this, null, "申请关闭")
                    .changeReason("超期原因")
                    .show()
            }
            else -> {
                actionDialog = ActionDialog(this, null, "申请关闭")
                    .changeReason("关闭备注")
                    .show()
            }
        }
        // Of the values the dialog returns, only the typed opinion is sent, as remarkInfo.
        actionDialog
            ?.setOnSureClickListener { staff, opinion, images, imageUrl ->
                showLoadingDialog()
                mViewModel?.applyCloseTask(
                    taskId = task.id.toString(),
                    remarkInfo = opinion
                )
            }

    }

    //通过订单
    private fun passTheOrder(task: Task) {
        // The dialog is told to ask for time. The fourth callback value is then sent as workHour
        // together with audit flag "1".
        actionDialog = ActionDialog(this, null, "通过该请求么？")
            .show()
            .setIfNeedTime(true, task)
            .setOnSureClickListener { staff, opinion, images, imageUrl ->
                showLoadingDialog()
                mViewModel?.auditTask(
                    taskId = task.id.toString(),
                    remarkInfo = opinion,
                    auditFlag = "1",
                    workHour = imageUrl
                )
            }
    }

    //拒绝订单
    private fun rejectTheOrder(task: Task) {
        // Rejection sends audit flag "2" with the opinion and no work hours.
        actionDialog = ActionDialog(this, null, "拒绝该请求么？")
            .show()
            .setOnSureClickListener { staff, opinion, images, imageUrl ->
                showLoadingDialog()
                mViewModel?.auditTask(
                    taskId = task.id.toString(),
                    remarkInfo = opinion,
                    auditFlag = "2"
                )
            }
    }

    //退回订单
    private fun cancelTheOrder(task: Task) {
        // On confirmation the task is returned through returnTask. Cancelling does nothing.
        CenterDialog(this@TaskDetailActivity, "退回任务", "任务将会被退回任务池",
            object : CenterDialog.CenterDialogListence {
                override fun sure() {
                    showLoadingDialog()
                    mViewModel?.returnTask(task.id)
                }

                override fun cancel() {
                }


            })
    }




    //指派订单
    private fun appointTo(task: Task) {
        // The staff picker route is resolved to a class so that a plain Intent can be started for
        // a result with request code 1. It passes type 5, the project id, the task id and at most
        // one person. The pick comes back in onActivityResult, which hands the first staff member
        // to this dialog, and confirming sends that staff with the opinion.
        actionDialog = ActionDialog(this, null, "指派")
            .show()
            .setOnSelectedPeopleListener {
                var postcard: Postcard = ARouter.getInstance()
                    .build("/module_work_order/StaffSelectedActivity")
                // LogisticsCenter.completion fills in postcard.destination from the ARouter route
                // table. Without it, destination would be null and the Intent could not be built.
                LogisticsCenter.completion(postcard)
                var intent = Intent(this, postcard.destination)
                intent.putExtra("type", 5)
                intent.putExtra("projectId", getProjectId())
                intent.putExtra("taskId", task.id.toString())
                intent.putExtra("max", 1)
                startActivityForResult(intent, 1)
            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { gIntent, requestCode ->
                startActivityForResult(
                    gIntent,
                    requestCode
                )
            }
            .setOnSureClickListener { staff, opinion, images, imageUrl ->
                showLoadingDialog()
                mViewModel?.assigzhipainTask(
                    taskId = task.id.toString(),
                    remarkInfo = opinion,
                    staff = staff
                )
            }
    }

    //转发订单
    private fun turnTo(task: Task) {
        // Works like appointTo, but the dialog can also start the camera for a result, and
        // confirming calls forwardTask.
        actionDialog = ActionDialog(this, null, "转发")
            .show()
            .setOnSelectedPeopleListener {
                var postcard: Postcard = ARouter.getInstance()
                    .build("/module_work_order/StaffSelectedActivity")
                LogisticsCenter.completion(postcard)
                var intent = Intent(this, postcard.destination)
                intent.putExtra("type", 5)
                intent.putExtra("projectId", getProjectId())
                intent.putExtra("taskId", task.id.toString())
                intent.putExtra("max", 1)
                startActivityForResult(intent, 1)
            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(
                    intent,
                    requestCode
                )
            }
            .setOnOpenGraffitiListener { gIntent, requestCode ->
                startActivityForResult(
                    gIntent,
                    requestCode
                )
            }
            .setOnSureClickListener { staff, opinion, images, imageUrl ->
                showLoadingDialog()
                mViewModel?.forwardTask(
                    taskId = task.id.toString(),
                    remarkInfo = opinion,
                    staff = staff
                )
            }
    }


    /**
     * When no task is loaded, Kotlin's null toString() gives the literal string "null".
     */
    private fun getProjectId(): String {
        return mViewModel?.taskDetail?.value?.projectId.toString()
    }

    /**
     * Only RESULT_OK results are handled, and the branch is chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                //指派人员回调
                1 -> {
                    // Only the first selected person is used. A Gson round trip turns that
                    // element, whose type the wildcard list does not carry, into a Staff object.
                    val selectedStaff = data?.extras?.getSerializable("selectedStaff") as ArrayList<*>
                    if (selectedStaff.size > 0) {
                        if (actionDialog != null) {
                            var gson = Gson()
                            var staff = gson.fromJson(gson.toJson(selectedStaff[0]), Staff::class.java)
                            actionDialog?.setSelectedStaff(staff)
                        }
                    }

                }
                //专项检查提交检查结果回调
                REQUEST_SPECIAL_TASK, REQUEST_TEMPORARY_TASK -> {
                    // The submit screen finished successfully, so the OK result is passed to this
                    // screen's caller and this screen closes.
                    setResult(RESULT_OK)
                    finish()
                }
                //照相回调
                4 -> {
                    actionDialog?.onPicTacked()
                }
                //处理地址空间的任务内容
                3 -> {
                    // Back from the space detail screen. The task is reloaded from the local
                    // store, and assigning it re-renders the page. If the space was reported
                    // finished, either all spaces or just this one are uploaded, depending on
                    // checkIsAllFinished. A MyTaskEvent then tells other screens to refresh.
                    val spaceId = data?.getStringExtra("spaceId")
                    val finishFlag = data?.getIntExtra("finishFlag", 0)
                    if (mViewModel?.taskDetail?.value == null) return
                    mViewModel!!.taskDetail.value = TaskManager.queryTaskFromNative(mViewModel!!.taskDetail.value!!.id)
                    if (finishFlag == 1) {
                        if (mViewModel?.checkIsAllFinished() == true) {
                            postAllSpace(mViewModel!!.taskDetail.value!!)
                        } else {
                            postSpace(spaceId, mViewModel!!.taskDetail.value)
                        }
                    }
                    val event = MyTaskEvent()
                    event.taskId = mViewModel?.taskDetail?.value!!.id
                    event.source = "TaskDetailViewModel"
                    event.desc = "refresh task"
                    EventBus.getDefault().post(event)
                }

                //图片回调
                5 -> {
                    // Without returned data there is no image path, so the branch stops.
                    val file = data ?: return
                    val path = file.getStringExtra("key_image_path")
                    actionDialog?.picCompressed(path)
                }

                //scan
                6 -> {
                    try {
                        // The scanned text is converted into a space id. ifHaseSpace checks that
                        // the id belongs to this task, and checkIsInOrder enforces the node order.
                        // The matching space is given the captured image from "path" and opened
                        // with isActive true. Any exception shows the same "space not found" toast
                        // as a miss.
                        var scanResultString = data?.getStringExtra("resultString")
                        val spaceId = if (data != null && scanResultString != null) {
                            parseScanResultToSpace(scanResultString)
                        } else {
                            null
                        }
                        val path = data?.getStringExtra("path")
                        if (mViewModel?.ifHaseSpace(spaceId) == true) {
                            if (!checkIsInOrder(spaceId)) {
                                snackBar("请按节点顺序执行任务")
                                return
                            }
                            if (mViewModel?.taskDetail?.value?.taskSpaceList != null) {
                                for (space in mViewModel?.taskDetail?.value?.taskSpaceList!!) {
                                    if (space.buildSpaceId.equals(spaceId)) {
                                        TaskManager.setShotCutImg(space, path)
                                        goToAddressDetailActivity(space, true)
                                        break
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, "未查询到相关空间", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, "未查询到相关空间", Toast.LENGTH_SHORT).show()
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 上报空间
     */
    private fun postSpace(spaceId: String?, task: Task?) {
        // Updates the local status before uploading. When every space is finished it becomes 5;
        // otherwise it becomes 3 unless it is already 3. Each change is saved with
        // TaskManager.updateTask. The single space is uploaded only when spaceId is not null, and
        // both callbacks just close the loading dialog.
        if (mViewModel?.checkIsAllFinished() == true) {
            task?.taskStatus = 5
            task?.taskStatusName = "已完成"
            TaskManager.updateTask(task!!)
        } else if (task?.taskStatus != 3) {
            task?.taskStatus = 3
            task?.taskStatusName = "执行中"
            TaskManager.updateTask(task!!)
        }
        val http = TaskHttp()
        if (spaceId != null)
            http.sendSpace(spaceId, task!!, object : TaskHttp.HttpCallBack {
                override fun fail(any: Any?) {
                    dismissLoadingDialog()
                }

                override fun success(data: Any?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Uploads every space of the currently loaded task in one request. The task argument is not
     * what gets sent.
     */
    private fun postAllSpace(task: Task) {
        val http = TaskHttp()
        http.sendAllSpaces(mViewModel?.taskDetail?.value!!, object : TaskHttp.HttpCallBack {
            override fun fail(data: Any?) {
                dismissLoadingDialog()
            }

            override fun success(data: Any?) {
                dismissLoadingDialog()
            }

        })
    }


    /**
     * 查看节点顺序
     */
    private fun checkIsInOrder(spaceId: String?): Boolean {

        // When taskOperationOrder is 1, a space may be opened only if it is first in the list or
        // the space just before it has finishFlag 1. For example, with [A done, B, C], B passes
        // and C fails. An id that is not in the list returns false. Any other order value allows
        // every space.
        if (mViewModel?.taskDetail?.value?.taskOperationOrder == 1) {
            val spaceList = mViewModel?.taskDetail?.value?.taskSpaceList!!
            var position = 0
            for (space: Space in spaceList) {
                // With duplicate ids the loop keeps searching after a failed match, so a later
                // duplicate entry can still pass.
                if (space.buildSpaceId == spaceId) {
                    if (position == 0) {
                        return true
                    }
                    if (position > 0) {
                        if (mViewModel?.taskDetail?.value?.taskSpaceList!![position - 1].finishFlag == 1) {
                            return true
                        }
                    }
                }
                position++
            }
            return false
        }
        return true
    }

}
