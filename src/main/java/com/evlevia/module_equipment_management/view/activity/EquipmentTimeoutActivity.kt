/*
 * Shows timed-out tasks in two tabs: daily tasks when the view model's taskType is 1 and
 * supervisor tasks when it is 2. The activity writes filters, search text and tab choice into the
 * view model's LiveData, then calls load or loadSuper. It redraws both lists from the observers
 * set up in initData. Daily tasks are also filtered locally by the frequency names picked in the
 * grid. Assign actions open an ActionDialog that is kept in a field, so the staff picked in the
 * picker screen can be handed back to it in onActivityResult. Request codes 273 and 291 reload the
 * matching list when a detail screen returns.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.evlevia.module_equipment_management.viewModel.EquipmentTimeoutViewModel

/**
 * des：设备超时任务
 */
class EquipmentTimeoutActivity : BaseActivity<EquipmentTimeoutViewModel>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_module_equipment_task_pool

    /**
     * Adapter for the supervisor tab; its items are replaced wholesale by each supervisorrTaskLive
     * update.
     */
    lateinit var superAdapter: SupervisorPoolAdaper
    /**
     * Project chosen in the filter drawer; it reaches the view model only when conditionSure runs.
     */
    var selectProject: Project? = null
    lateinit var adapter: EquipmentTaskpoolAdapter
    /**
     * Dialog opened by the latest assign action; onActivityResult passes the picked staff into it,
     * and each new assign call replaces it.
     */
    var actionDialog: ActionDialog?=null

    override fun createViewModule() =
        ViewModelProvider(this).get(EquipmentTimeoutViewModel::class.java)

    override fun initView() {
        findViewById<TextView>(R.id.tv_project).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_begin_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_type_daily).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_type_supervisor).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_pool_special_project).visibility = View.GONE
        findViewById<TextView>(R.id.tv_task_pool_temp_task).visibility = View.GONE

        // Daily adapter: paging is driven by OnSwipeRefreshLayoutScroller, and load more does not
        // fire while the first page does not fill the screen.
        adapter = EquipmentTaskpoolAdapter()
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.loadMoreView = LoadMoreView(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view)
            .setOnScrollListener(OnSwipeRefreshLayoutScroller())
        val dayAdapter = EquipmentDayAdapter(this)
        findViewById<GridView>(R.id.gridview_sift).adapter = dayAdapter
        // The grid reports all currently selected items; their texts become the frequency filter,
        // and it is also stored in filterLive so later taskList updates reapply the same filter.
        dayAdapter.setItemListence { t ->
            XLog.i("TAG", t.toString())
            val list = ArrayList<String>()
            for (i in t) {
                list.add(i.text)
            }
            mViewModel?.filterLive?.value = list
            filterData(list)
        }
        findViewById<EditText>(R.id.tv_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every keystroke updates searchLive; the query itself runs only when tv_search is
                // clicked.
                mViewModel?.searchLive!!.value = s.toString()
            }
        })
        // Pull-to-refresh goes back to page 1 before loading, so the result replaces the list
        // instead of adding to it.
        findViewById<SwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener {
            mViewModel?.page = 1
            mViewModel?.load()
        }
        //子控件的点击方式
        adapter.addChildClickViewIds(
            R.id.tv_one,
            R.id.tv_two,
            R.id.tv_three
        )
        // Child buttons act only when the clicked item is a Task; any other item type is ignored.
        adapter.setOnItemChildClickListener { a, v, p ->
            val t = a.getItem(p)
            if (t is Task) {
                when (v.id) {
                    R.id.tv_one -> {
                        //接手
                        CenterDialog(
                            this,
                            "",
                            "是否确定领取任务？",
                            object : CenterDialog.CenterDialogListence {
                                override fun sure() {
                                    // Runs only after the user confirms in the center dialog;
                                    // cancel does nothing.
                                    mViewModel?.receiveTask(t.id)
                                }

                                override fun cancel() {}
                            })
                    }
                    R.id.tv_two -> {
                        //派给他人
                        appointTo(t)
                    }
                    R.id.tv_three -> {
                        //申请关闭
                        applyClose(t)
                    }
                    else -> {}
                }
            }
        }

        adapter.setOnItemClickListener { a, _, p ->
            val t = a.getItem(p)
            if (t is Task) {
                // Request code 291 makes onActivityResult reload the daily list when this detail
                // screen returns.
                val intent = Intent(this, TaskDetailActivity::class.java)
                intent.putExtra("id", t.id)
                intent.putExtra("fragmentType", 1)
                startActivityIfNeeded(intent, 291)
            }
        }

        // Set before the observers in initData are attached; LiveData hands this current value to
        // the taskType observer once it becomes active, so the daily tab is laid out first.
        mViewModel?.taskType?.value = 1

        superAdapter = SupervisorPoolAdaper()
        findViewById<RecyclerView>(R.id.recycler_view_supervisor).adapter = superAdapter
        findViewById<RecyclerView>(R.id.recycler_view_supervisor)
            .setOnScrollListener(OnSuperRefreshLayoutScroller())
        findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).setOnRefreshListener {
            mViewModel?.loadSuper()
        }

        superAdapter.addChildClickViewIds(
            R.id.tv_one_supervior,
            R.id.tv_two_supervior
        )
        // Reads the item from supervisorrTaskLive by position rather than from the adapter; the
        // two match because the observer gives the adapter that same list.
        superAdapter.setOnItemChildClickListener { _, v, p ->
            val t = mViewModel?.supervisorrTaskLive?.value?.get(p)
            if (t != null) {
                when (v.id) {
                    R.id.tv_one_supervior -> {
                        //接手
                        mViewModel?.receiverSuperviorTask(t.id)
                    }
                    R.id.tv_two_supervior -> {
                        //更改负责人
                        appointToSupervior(t)
                    }
                }
            }
        }

        superAdapter.setOnItemClickListener { _, _, p ->
            val t = superAdapter.getItem(p)
            // Request code 273 makes onActivityResult reload the supervisor list when the detail
            // screen returns.
            val intent = Intent(this, SuperviorDetailActivity::class.java)
            intent.putExtra("id", t.id)
            intent.putExtra("from", "EquipmentTaskPoolActivity")
            startActivityIfNeeded(intent, 273)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 1 and 2 are the staff pickers opened by appointTo and appointToSupervior. Only the
        // first chosen entry is used, and it is turned into a Staff by writing it to JSON and
        // parsing that back, whatever its element type. If no dialog is open or nothing was
        // picked, the result is dropped.
        if (requestCode == 1) {
            val s = (data?.extras?.getSerializable("selectedStaff") as? ArrayList<*>)
            if (s != null && s.size > 0 && actionDialog!=null) {
                val str = Gson().toJson(s[0])
                val staff = Gson().fromJson(str, Staff::class.java)
                actionDialog!!.setSelectedStaff(staff)
            }
        } else if (requestCode == 2) {
            val s =
                (data?.extras?.getSerializable("selectedStaff") as? ArrayList<*>)
            if (s != null && s.size > 0 && actionDialog!=null) {
                val str = Gson().toJson(s[0])
                val staff = Gson().fromJson(str, Staff::class.java)
                actionDialog!!.setSelectedStaff(staff)
            }
        } else if (requestCode == 273) {
            mViewModel?.loadSuper()
        } else if (requestCode == 291) {
            mViewModel?.load()
        }
    }

    //指派给他人
    private fun appointTo(task: Task) {
        // The staff picker is found through ARouter: completion fills in the postcard's
        // destination class, so a plain Intent can be started for a result. Type 11 with an empty
        // taskId and max 1 limits the pick to one person for the task's project.
        actionDialog = ActionDialog(this, null, "指派").show()
            .setOnSelectedPeopleListener {
                val dialogPath = "/module_work_order/StaffSelectedActivity"
                val postcard = ARouter.getInstance().build(dialogPath)
                LogisticsCenter.completion(postcard)
                val intent = Intent(this, postcard.destination)
                intent.putExtra("type", 11)
                intent.putExtra("projectId", task.projectId.toString())
                intent.putExtra("taskId", "")
                intent.putExtra("max", 1)
                startActivityForResult(intent, 1)
            }.setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }.setOnSureClickListener { t, sting, _, _ ->
                val id = PreferenceManager.getUserId()
                val phone = PreferenceManager.getAccount()
                if (t!!.id == id && t.mobilePhone == phone) {
                    snackBar("任务不可以指派给自己")
                    return@setOnSureClickListener
                }
                showLoadingDialog()
                mViewModel?.assignTask(task.id.toString(), sting, t)

            }
    }

    /**
     * Sends the close request through TaskHttp directly rather than the view model, so it handles
     * its own loading state and reloads the daily list itself on success. A failure only hides the
     * loading dialog.
     */
    fun applyClose(task: Task) {
        var tipString = "关闭备注"
        // Tasks with status 7 are asked for an overdue reason instead of a closing note; only the
        // prompt label changes.
        if (task.taskStatus == 7) {
            tipString = "超期原因"
        }
        ActionDialog(this, null, "申请关闭").changeReason(tipString).show()
            .setOnSureClickListener { t, sting, _, _ ->
                showLoadingDialog()
                val taskHttp = TaskHttp()
                taskHttp.applyCloseTask(task.id.toString(), sting, object : TaskHttp.HttpCallBack {
                    override fun success(any: Any?) {
                        dismissLoadingDialog()
                        mViewModel?.load()
                    }

                    override fun fail(any: Any?) {
                        dismissLoadingDialog()
                    }
                })

            }
    }

    /**
     * Same flow as appointTo, but for supervisor tasks: picker type 10 with the real task id,
     * result code 2, and the save goes through assignSupervisorTask.
     */
    private fun appointToSupervior(task: SupervisorTask) {
        actionDialog = ActionDialog(this, null, "指派").show()
            .setOnSelectedPeopleListener {
                val dialogPath = "/module_work_order/StaffSelectedActivity"
                val postcard = ARouter.getInstance().build(dialogPath)
                LogisticsCenter.completion(postcard)
                val intent = Intent(this, postcard.destination)
                intent.putExtra("type", 10)
                intent.putExtra("projectId", task.projectId.toString())
                intent.putExtra("taskId", task.id.toString())
                intent.putExtra("max", 1)
                startActivityForResult(intent, 2)
            }.setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }.setOnSureClickListener { t, sting, _, _ ->
                val id = PreferenceManager.getUserId()
                val phone = PreferenceManager.getAccount()
                if (t!!.id == id && t.mobilePhone == phone) {
                    snackBar("任务不可以指派给自己")
                    return@setOnSureClickListener
                }
                showLoadingDialog()
                mViewModel?.assignSupervisorTask(task.id.toString(), sting, t)
            }
    }

    override fun initData() {
        mViewModel?.projectList?.observe(this) {

        }
        // Each new daily list hides the load-more footer, stops the refresh spinner and reapplies
        // the stored frequency filter via filterData.
        mViewModel?.taskList?.observe(this) {
            adapter.loadMoreModule.loadMoreEnd(true)
            findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            filterData(mViewModel?.filterLive?.value)
        }

        // A failure from any request clears every progress indicator on both tabs, because the
        // message does not say which request failed.
        mViewModel?.failureMessage?.observe(this) {
            if (adapter.loadMoreModule.isLoading) {
                adapter.loadMoreModule.loadMoreEnd()
            }
            dismissLoadingDialog()
            findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).isRefreshing = false
        }

        // After a successful daily-task action, the daily list is reloaded; loading is hidden
        // first because the reload has its own spinner.
        mViewModel?.isResponseSucceed?.observe(this) {
            dismissLoadingDialog()
            mViewModel?.load()
        }

        // Switching to daily reuses what the adapter already holds and counts that for the title,
        // with no reload. Switching to supervisor always calls loadSuper, which is why onClick
        // does not set the same tab again.
        mViewModel?.taskType?.observe(this) {
            if (it == 1) {
                val tv = findViewById<TextView>(R.id.tv_type_daily)
                tv.setTextColor(ContextCompat.getColor(this, R.color.blue_two))
                findViewById<TextView>(R.id.tv_type_supervisor)
                    .setTextColor(ContextCompat.getColor(this, R.color.black_one))
                findViewById<GridView>(R.id.gridview_sift).visibility = View.VISIBLE
                findViewById<SwipeRefreshLayout>(R.id.refresh_view).visibility = View.VISIBLE
                findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).visibility = View.GONE
                if (adapter.data.isNullOrEmpty()) {
                    setToolTvTitle("超时任务 (0)")
                    showNoDataView()
                } else {
                    setToolTvTitle("超时任务 (${adapter.data.size})")
                    normal()
                }
            } else if (it == 2) {
                val tv = findViewById<TextView>(R.id.tv_type_daily)
                tv.setTextColor(ContextCompat.getColor(this, R.color.black_one))
                findViewById<TextView>(R.id.tv_type_supervisor)
                    .setTextColor(ContextCompat.getColor(this, R.color.blue_two))
                normal()
                findViewById<GridView>(R.id.gridview_sift).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.refresh_view).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).visibility =
                    View.VISIBLE
                mViewModel?.loadSuper()
            }
        }

        // Receiving the list also ends the loading started by superviorResult and by
        // pull-to-refresh; the title set last, from the list size, is the one shown.
        mViewModel?.supervisorrTaskLive?.observe(this) {
            dismissLoadingDialog()
            findViewById<SwipeRefreshLayout>(R.id.refresh_view_supervisor).isRefreshing = false
            if (it == null || it.isEmpty()) {
                setToolTvTitle("超时任务 (0)")
                showNoDataView()
            } else {
                normal()
            }
            setToolTvTitle("超时任务 (${it.size})")
            superAdapter.setNewInstance(it)
        }

        // Any supervisor action result shows loading and refetches the list; the loading is hidden
        // when supervisorrTaskLive delivers it.
        mViewModel?.superviorResult?.observe(this) {
            showLoadingDialog()
            mViewModel?.loadSuper()
        }

    }

    /**
     * The title counts the unfiltered list, while the adapter shows only the matches. With a
     * filter of ["A"] and five tasks whose frequency names are A, A, B, empty and C, two tasks are
     * shown and the title reads (5).
     */
    fun filterData(filter: ArrayList<String>?) {
        val rawData = mViewModel?.taskList?.value
        if (rawData.isNullOrEmpty()) {
            setToolTvTitle("超时任务 (0)")
        } else {
            setToolTvTitle("超时任务 (${mViewModel?.taskList?.value!!.size})")
        }

        if (rawData.isNullOrEmpty()) {
            showNoDataView()

            // rawData is null or empty here, so the adapter list is cleared.
            adapter.setNewInstance(rawData)
        } else {
            normal()
            // An empty or null filter shows every task; otherwise only tasks whose frequency name
            // is in the filter stay, and tasks with an empty name are always dropped.
            if (!filter.isNullOrEmpty()) {
                val newData = ArrayList<Task>()
                for (i in rawData) {
                    if (TextUtils.isEmpty(i.taskFrequencyTypeName)) {

                    } else if (filter.contains(i.taskFrequencyTypeName)) {
                        newData.add(i)
                    }
                }
                if (newData.isEmpty()) {
                    showNoDataView()
                } else {
                    normal()
                }
                adapter.setNewInstance(newData)

            } else {
                adapter.setNewInstance(rawData)
            }
        }
    }

    /**
     * Adds an icon to the right side of the title bar, with a 15dp right margin.
     */
    private fun addAddBtn() {
        val addImageView = ImageView(this)
        addImageView.setImageResource(R.mipmap.ic_timeout)

        //参数调整
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.rightMargin = dip2px(this, 15f)
        addImageView.layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.title_bar_right).addView(addImageView)
        addImageView?.setOnClickListener {

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_project -> {
                // The project dialog is not opened until the project list has been loaded.
                if (mViewModel?.projectList?.value == null) return
                ProjectSelectedDialog(this, mViewModel?.projectList!!.value!!).show()
                    .setOnProjectSelectedListener {
                        selectProject = it
                        findViewById<TextView>(R.id.tv_project).text = it.name
                    }
            }
            R.id.tv_begin_time -> {
                // The picker gives five parts, each with one trailing character, which is removed.
                // Month and day are padded with zeros, and hour and minute are padded with
                // padStart. For example, the part "9" plus its suffix becomes "09", and the text
                // ends up shaped as yyyy-MM-dd HH:mm.
                MinuteSelectedDialog(this).show().setOnSureClickListener { s1, s2, s3, s4, s5 ->
                    val temp1 = s1.subSequence(0, s1.length - 1).toString()
                    var temp2 = s2.subSequence(0, s2.length - 1).toString()
                    var temp3 = s3.subSequence(0, s3.length - 1).toString()
                    val temp4 = s4.subSequence(0, s4.length - 1).toString()
                    val temp5 = s5.subSequence(0, s5.length - 1).toString()
                    if (temp2.length == 1) {
                        temp2 = "0$temp2"
                    }
                    if (temp3.length == 1) {
                        temp3 = "0$temp3"
                    }
                    val output = "$temp1-$temp2-$temp3 ${temp4.padStart(2, '0')}:${temp5.padStart(2, '0')}"
                    findViewById<TextView>(R.id.tv_begin_time).text = output
                }
            }
            R.id.tv_end_time -> {
                // Same formatting as the begin time, written into the end-time field.
                MinuteSelectedDialog(this).show().setOnSureClickListener { s1, s2, s3, s4, s5 ->
                    val temp1 = s1.subSequence(0, s1.length - 1).toString()
                    var temp2 = s2.subSequence(0, s2.length - 1).toString()
                    var temp3 = s3.subSequence(0, s3.length - 1).toString()
                    val temp4 = s4.subSequence(0, s4.length - 1).toString()
                    val temp5 = s5.subSequence(0, s5.length - 1).toString()
                    if (temp2.length == 1) {
                        temp2 = "0$temp2"
                    }
                    if (temp3.length == 1) {
                        temp3 = "0$temp3"
                    }
                    val output = "$temp1-$temp2-$temp3 ${temp4.padStart(2, '0')}:${temp5.padStart(2, '0')}"
                    findViewById<TextView>(R.id.tv_end_time).text = output
                }
            }
            // The drawer filters are copied into the view model before load is called, so the
            // request uses them.
            R.id.tv_sure -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
                conditionSure()
                mViewModel?.load()
            }
            R.id.tv_reset -> {
                resetData()
            }
            R.id.tv_search -> {
                mViewModel?.search()
            }
            R.id.tv_type_daily -> {
                // The value is set only when it changes, because setting the same value would
                // still notify the taskType observer and, for the supervisor tab, reload the list.
                val state = mViewModel?.taskType?.value == 1
                if (!state) {
                    mViewModel?.taskType?.value = 1
                }
            }
            R.id.tv_type_supervisor -> {
                val state = mViewModel?.taskType?.value == 2
                if (!state) {
                    mViewModel?.taskType?.value = 2
                }
            }
        }
    }

    private fun conditionSure() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        // The project is pushed only when one was chosen; clearing it requires resetData.
        if (selectProject != null) mViewModel?.selectedProject?.value = selectProject

        var beginTime = ""
        var endTime = ""
        // ":00" adds seconds to the picked minute, so the view model gets yyyy-MM-dd HH:mm:ss.
        beginTime = if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_begin_time).text.toString())) {
            ""
        } else {
            findViewById<TextView>(R.id.tv_begin_time).text.toString() + ":00"
        }
        endTime = if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_end_time).text.toString())) {
            ""
        } else {
            findViewById<TextView>(R.id.tv_end_time).text.toString() + ":00"
        }
        // Empty fields leave the earlier view model values in place, so a blanked field does not
        // clear its filter unless resetData ran.
        if (beginTime.isNotEmpty()) {
            mViewModel?.beginLive?.value = beginTime
        }
        if (endTime.isNotEmpty()) {
            mViewModel?.endLive?.value = endTime
        }
    }

    /**
     * Clears the drawer fields and the matching view model values without reloading; the next
     * tv_sure load runs with no project or time filters.
     */
    private fun resetData() {
        findViewById<TextView>(R.id.tv_project).text = ""
        findViewById<TextView>(R.id.tv_end_time).text = ""
        findViewById<TextView>(R.id.tv_begin_time).text = ""
        selectProject = null
        // Uses !!, so the view model and its selectedProject must exist at this point.
        mViewModel?.selectedProject!!.value = null
        mViewModel?.beginLive?.value = null
        mViewModel?.endLive?.value = null
    }

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle() = "超时任务"

    /**
     * Asks for the next daily page only when hasMoreLive is true; a null value counts as no more
     * pages.
     */
    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasMoreLive!!.value == true) {
                mViewModel?.loadMore()
            }
        }
    }

    /**
     * Same rule for the supervisor list, gated by hasSuperMoreLive and calling loadMoreSuper.
     */
    inner class OnSuperRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasSuperMoreLive!!.value == true) {
                mViewModel?.loadMoreSuper()
            }
        }
    }
}
