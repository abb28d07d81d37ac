/*
 * Shows the user's equipment tasks and lets them act on each one. Three lists from the view model
 * (taskList, timeOutList, reviewList) feed observers that update the tab labels and then call
 * fliterData, which picks the list for the selected status tab, applies the day filter and fills
 * the adapter. The daily type (taskType 1) uses the recycler in cl_amem_container, while the
 * special and temp types show fragments in fl_amem_container. Row actions go through actionButton
 * to dialogs and TaskHttp calls, and scanner, detail, camera and staff-picker screens return
 * through onActivityResult by request code. The view model's currentActionTask carries the task
 * from the scan step to the space detail screen and back.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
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
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.events.MyOfflineEvent
import com.evlevia.module_equipment_management.events.MyTaskEvent
import com.evlevia.module_equipment_management.events.NotCacheEvent
import com.evlevia.module_equipment_management.utils.TaskHttp
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.adapter.EquipmentDayAdapter
import com.evlevia.module_equipment_management.view.adapter.EquipmentMyTaskAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.view.fragment.MyTaskSpecialFragment
import com.evlevia.module_equipment_management.view.fragment.MyTaskTempFragment
import com.evlevia.module_equipment_management.viewModel.EquipmentMyTaskViewModel
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_module_equipment_my_task_ren.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_equipment_management/EquipmentMyTaskActivity")
class EquipmentMyTaskActivity:BaseActivity<EquipmentMyTaskViewModel>(), View.OnClickListener {
    /**
     * Kept so onActivityResult can pass the picked staff (request 1) and a camera image path
     * (request 5) to the dialog that turnTo opened.
     */
    var actionDialog: ActionDialog?=null
    /**
     * Each index equals a tab position and a tabSelectLive value: 0 is to-do (status 2 or 3), 1 is
     * to-open (status 1), 2 is overdue (timeOutList) and 3 is pending review (reviewList). The
     * observers rebuild tab labels from these same texts plus a count.
     */
    private val titles = arrayOf(
        "待办",
        "待开启",
        "已超期",
        "待审核"
    )
    /**
     * Set from a MyOfflineEvent with code -1. The value 0 means no task, and the repost button
     * then shows an id error.
     */
    var reportTaskId:Long = 0
    /**
     * Shared by the return, forward, apply-close, withdraw and submit actions, and released in
     * onDestroy. postSpace, postAllSpace and the repost button create their own TaskHttp instead.
     */
    var taskHttp:TaskHttp = TaskHttp()

    override fun setTitle(): String {
        return "我的任务"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_my_task_ren
    }

    override fun initView() {
        // Registered before any event can be needed, and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        //修改标题栏和状态栏颜色
        setTitleBarColor("#3D68FF", "#ffffff")
        addAddBtn()
        // Clears any tabs from the layout so tab positions line up with the indexes of titles.
        tab_myTask.removeAllTabs()
        titles.forEach {
            var layout = tab_myTask.newTab().apply {
                text = it
            }
            tab_myTask.addTab(layout)
        }
        // The tabs are added before this listener exists, so the automatic selection of the first
        // tab is not reported to it. The listener's constructor seeds tabSelectLive with 0
        // instead.
        tab_myTask.addOnTabSelectedListener(OnTabSelectedListener())
        adapter = EquipmentMyTaskAdapter()
        reccycler_myTask.adapter = adapter
        // Pages more rows only on the overdue and pending-review tabs (see
        // OnSwipeRefreshLayoutScroller).
        reccycler_myTask.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        val dayAdapter = EquipmentDayAdapter(this)
        gridview_filter_myTask.adapter = dayAdapter
        // The texts of the selected day items become filterLive, which fliterData matches against
        // each task's taskFrequencyTypeName. An empty selection turns the filter off.
        dayAdapter.setItemListence { list ->
            XLog.i("TAG", list.toString())
            var finalList = arrayListOf<String>()
            list.forEach {
                finalList.add(it.text)
            }
            mViewModel?.filterLive?.value = finalList
        }
        // Sends the whole locally stored task again for the last failed upload. The callback
        // ignores the result, and the button hides only when a MyOfflineEvent with code 1 arrives.
        tv_repost.setOnClickListener {
            if (reportTaskId != 0L){
                val taskDb = TaskManager.queryTaskFromNative(reportTaskId)
                if (taskDb != null){
                    TaskHttp().sendAllSpaces(taskDb,object : TaskHttp.HttpCallBack{
                        override fun success(any: Any?) {
                        }

                        override fun fail(any: Any?) {
                        }

                    })
                }
            }else{
                snackBar("任务id错误")
            }
        }

    }

    /**
     * Wires the listeners, then shows the loading dialog, which fliterData dismisses when a list
     * arrives.
     */
    override fun initData() {
        initListence()
        showLoadingDialog()
    }
    /**
     * Registers every listener and LiveData observer; it relies on adapter being assigned in
     * initView first.
     */
    fun initListence(){
        //下拉刷新
        swipeRefresh_myTask.setOnRefreshListener {
            // Tabs 0 and 1 are both cut from taskList, so they share load(); the overdue and
            // review tabs come from loadNotCache().
            when (tab_myTask.selectedTabPosition){
                0,1->{
                    mViewModel?.load()
                }
                else->{
                    mViewModel?.loadNotCache()
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data.isEmpty()){
                snackBar("没有数据")
                return@setOnItemClickListener
            }
            if (adapter.data.size <= position){
                snackBar("$position 错误")
                return@setOnItemClickListener
            }

            var task = adapter.data[position]
            var intent:Intent = Intent(this, TaskDetailActivity::class.java)
            intent.putExtra("id", task.id)
            // fragmentType 3 is the same value goToAddressDetailActivity passes to its detail
            // screen.
            intent.putExtra("fragmentType",3)
            startActivity(intent)
        }
        // The adapter reports an action code with the task; actionButton maps the codes.
        adapter.setActionListener{type,task,view->
            actionButton(type,task)
        }

        // Tabs 0 and 1 only refilter taskList. Tabs 2 and 3 fetch when their list is null or
        // empty. For example, the first switch to overdue with timeOutList null calls
        // loadNotCache(), and the timeOutList observer then refilters.
        mViewModel?.tabSelectLive?.observe(this){
            when(it){
                0,1->{
                    fliterData()
                }
                2->{
                    if(mViewModel?.timeOutList?.value == null || mViewModel?.timeOutList?.value?.isEmpty()!!){
                        mViewModel?.loadNotCache()
                    }else{
                        fliterData()
                    }
                }
                3->{
                    if(mViewModel?.reviewList?.value == null || mViewModel?.reviewList?.value?.isEmpty()!!){
                        mViewModel?.loadNotCache()
                    }else{
                        fliterData()
                    }
                }
            }
        }

        mViewModel?.filterLive?.observe(this){
            fliterData()
        }
        // Counts status 1 as to-open and statuses 2 and 3 as to-do; other statuses count toward
        // neither. With statuses 2, 3 and 1 the labels become "待办2" and "待开启1", and a count of
        // zero leaves the bare label.
        mViewModel?.taskList?.observe(this) {
            swipeRefresh_myTask.isRefreshing = false
            var todoNum = 0
            var toOpenNum = 0
            it.forEach {
                when(it.taskStatus){
                    1->{
                        toOpenNum++
                    }
                    2,3->{
                        todoNum++
                    }
                }
            }
            var tabLayout = tab_myTask
            tabLayout?.getTabAt(0)?.let {
                var text = "待办"
                if (todoNum != 0){
                    text += todoNum
                }
                it.text = text
            }
            tabLayout?.getTabAt(1)?.let {
                var text = "待开启"
                if (toOpenNum != 0){
                    text += toOpenNum
                }
                it.text = text
            }
            fliterData()
        }

        mViewModel?.timeOutList?.observe(this){
            swipeRefresh_myTask.isRefreshing = false
            fliterData()
        }

        // Tab 3's label is also written by the reviewTotal observer, so whichever fires last
        // decides the count shown.
        mViewModel?.reviewList?.observe(this){ list ->
            swipeRefresh_myTask.isRefreshing = false
            var tabLayout = tab_myTask
            tabLayout?.getTabAt(3)?.let {
                var text = "待审核"
                if (list.isNotEmpty()){
                    text += list.size
                }
                it.text = text
            }
            fliterData()
        }
        mViewModel?.failureMessage?.observe(this){
            swipeRefresh_myTask.isRefreshing = false
        }

        mViewModel?.tasksCount?.observe(this){
            // A null summary hides all three type badges rather than showing stale numbers.
            if (it == null){
                count_amem_daily_task.visibility = View.GONE
                count_amem_special_task.visibility = View.GONE
                count_amem_temp_task.visibility = View.GONE
                return@observe
            }

            count_amem_daily_task.text = it.dailyTodoNumber.toString()
            count_amem_daily_task.visibility = View.VISIBLE

            count_amem_special_task.text = it.specialTodoNumber.toString()
            count_amem_special_task.visibility = View.VISIBLE

            count_amem_temp_task.text = it.tempTodoNumber.toString()
            count_amem_temp_task.visibility = View.VISIBLE
        }

        // A null or zero total leaves the overdue tab with its bare label.
        mViewModel?.timeoutTotal?.observe(this){ total ->
            var tabLayout = tab_myTask
            tabLayout?.getTabAt(2)?.let {
                var text = "已超期"
                if (total != null && total != 0){
                    text += total
                }
                it.text = text
            }
        }

        mViewModel?.reviewTotal?.observe(this){ total ->
            var tabLayout = tab_myTask
            tabLayout?.getTabAt(3)?.let {
                var text = "待审核"
                if (total != null && total != 0){
                    text += total
                }
                it.text = text
            }
        }


        // 切换tab
        mViewModel?.taskType?.observe(this){
            // The values match onClick: 2 is special, 1 is daily and 0 is temp. For special and
            // temp, the recycler area is hidden and the type's fragment is created and added on
            // first use, then only shown afterwards. The transaction is run at once with
            // executePendingTransactions before refresh() is called on that fragment.
            when (it) {
                2 -> {
                    normal()
                    tv_amem_daily_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    tv_amem_special_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.blue_two))
                    tv_amem_temp_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    cl_amem_container.visibility = View.GONE
                    fl_amem_container.visibility = View.VISIBLE

                    var ft = supportFragmentManager?.beginTransaction()
                    // The other fragment is hidden only if it is showing, so the container holds
                    // one visible fragment at a time.
                    if (mMyTaskTempFragment != null && mMyTaskTempFragment!!.isVisible) ft!!.hide(mMyTaskTempFragment!!)
                    if (mMyTaskSpecialFragment == null) {
                        mMyTaskSpecialFragment = MyTaskSpecialFragment.newInstance()
                        ft!!.add(R.id.fl_amem_container, mMyTaskSpecialFragment!!)
                    }else {
                        ft!!.show(mMyTaskSpecialFragment!!) // 使用show/hide切换fragment
                    }
                    ft!!.commit()
                    supportFragmentManager?.executePendingTransactions() // 以上使用commit后，立即执行
                    mMyTaskSpecialFragment?.refresh()
                }
                // The daily type hides both fragments, shows the recycler area and reloads with
                // the same tab split as pull-to-refresh. The no-data view depends on what the
                // adapter holds before the reload returns.
                1 -> {
                    tv_amem_daily_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.blue_two))
                    tv_amem_special_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    tv_amem_temp_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    cl_amem_container.visibility = View.VISIBLE
                    fl_amem_container.visibility = View.GONE

                    // No executePendingTransactions follows this commit, so the fragments are
                    // hidden when the transaction runs later.
                    var ft = supportFragmentManager?.beginTransaction()!!
                    if (mMyTaskSpecialFragment != null && !mMyTaskSpecialFragment!!.isHidden) ft!!.hide(mMyTaskSpecialFragment!!)
                    if (mMyTaskTempFragment != null && !mMyTaskTempFragment!!.isHidden) ft!!.hide(mMyTaskTempFragment!!)
                    ft.commit()
                    if (adapter.data.isEmpty()){
                        showNoDataView()
                    }else{
                        normal()
                    }
                    if (mViewModel?.tabSelectLive?.value == 0 || mViewModel?.tabSelectLive?.value == 1 ){
                        mViewModel?.load()
                    }else{
                        mViewModel?.loadNotCache()
                    }
                }
                0 -> {
                    normal()
                    tv_amem_daily_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    tv_amem_special_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.black_one))
                    tv_amem_temp_task.setTextColor(ContextCompat.getColor(this@EquipmentMyTaskActivity, R.color.blue_two))
                    cl_amem_container.visibility = View.GONE
                    fl_amem_container.visibility = View.VISIBLE

                    var ft = supportFragmentManager?.beginTransaction()
                    if (mMyTaskSpecialFragment != null && mMyTaskSpecialFragment!!.isVisible) ft!!.hide(mMyTaskSpecialFragment!!)
                    if (mMyTaskTempFragment == null) {
                        mMyTaskTempFragment = MyTaskTempFragment.newInstance()
                        ft!!.add(R.id.fl_amem_container, mMyTaskTempFragment!!)
                    }else {
                        ft!!.show(mMyTaskTempFragment!!)
                    }
                    ft!!.commit()
                    supportFragmentManager?.executePendingTransactions()
                    mMyTaskTempFragment?.refresh()
                }
            }
        }

        // All three type labels go through onClick.
        tv_amem_daily_task.setOnClickListener(this)
        tv_amem_special_task.setOnClickListener(this)
        tv_amem_temp_task.setOnClickListener(this)
    }


    /**
     * The codes are 5 return, 6 scan, 7 forward, 8 submit, 9 apply close and 10 withdraw; any
     * other code does nothing.
     */
    fun actionButton(type:Int, task: Task){
        XLog.i("okhttp EquipmentMyTaskActivity ","actionButton type: $type")
        when(type){
            5->cancelTheOrder(task)
            6->{
                // The view model resolves the current action task by id before the scanner starts.
                // If that leaves it null while the overdue tab is selected, the tapped task
                // becomes the current one. The scan result comes back as request 6.
                mViewModel?.getCurrentActionTask(task.id){
                    if (mViewModel?.currentActionTask == null){
                        if (mViewModel?.tabSelectLive?.value == 2){
                            mViewModel?.currentActionTask = task
                        }
                    }

                    AndPermission.with(this)
                        .runtime()
                        .permission(Manifest.permission.CAMERA)
                        .onGranted {
                            ARouter.getInstance().build("/hms_scan/CaptureActivity")
                                .withString("scanType", "normal")
                                .navigation(this, 6)
                        }
                        .onDenied {
                            // A permission the user has blocked for good can only be granted in
                            // system settings, so a dialog offers to open them; otherwise a toast
                            // reports the failure.
                            if (AndPermission.hasAlwaysDeniedPermission(this@EquipmentMyTaskActivity, it)){
                                AlertDialog.Builder(this@EquipmentMyTaskActivity)
                                    .setTitle("权限获取失败")
                                    .setMessage("没有权限该功能不能使用，是否进入应用设置中进行权限中设置!")
                                    .setPositiveButton("好的") { dialog, which ->
                                        val intent = Intent()
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // A "package" URI with this app's package name opens this
                                        // app's own details page.
                                        val uri = Uri.fromParts("package", packageName, null)
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                    .setNegativeButton("取消",null)
                                    .create()
                                    .show()
                            }else{
                                Toast.makeText(this@EquipmentMyTaskActivity, "权限获取失败", Toast.LENGTH_LONG).show()
                            }
                        }
                        .start()

                }

            }
            7->turnTo(task)
            8->{

                // The current action task is resolved first because sendTask works on
                // currentActionTask, not on the tapped row.
                mViewModel?.getCurrentActionTask(task.id){
                    sendTask()
                }
            }
            9->applyClose(task)
            10->cancelApply(task)
        }
    }

    /**
     * 从待开启里面删除超期的任务
     */
    fun deleteOverTime(id:Long){
        var task = TaskManager.queryTaskFromNative(id)
        task?.taskStatus = 7
        task?.taskStatusName = "已超期"
        task?.apply {
            TaskManager.updateTask(this)
        }
        mViewModel?.taskList?.value?.let { all ->
            all.firstOrNull { it.id == id }?.let { listed ->
                all.remove(listed)
                // Assigning the changed list back fires the taskList observer, which recounts the
                // tab labels and refilters.
                mViewModel?.taskList?.value = all
            }
        }
        // The adapter's rows are cleaned as well, so the row goes even when it was not found in
        // taskList.
        var list = adapter.data
        if (list.isNotEmpty()){
            val task = list.firstOrNull { it.id == id }
            task?.let {
                list.remove(task)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; super runs for every result.
        if (resultCode == Activity.RESULT_OK){

            when(requestCode){
                1->{
                    // Request 1 returns from the staff picker that turnTo opened with max 1. The
                    // first entry goes through a Gson round trip to become a Staff whatever its
                    // runtime type, and is handed to the open dialog.
                    val mData: ArrayList<*> = data?.extras?.getSerializable("selectedStaff") as ArrayList<*>
                    if (mData.size>0){
                        actionDialog?.apply {
                            var value = mData.get(0)
                            var datas = Gson()
                            var map = datas.toJson(value)
                            var bean = datas.fromJson(map,Staff::class.java)
                            setSelectedStaff(bean)
                        }
                    }
                }
                // Request 3 returns from AddressDetailActivity. The current task is reloaded by
                // taskId from the local store. With finishFlag 1, a fully finished task is
                // submitted whole, otherwise only that space is sent. Either way, the matching row
                // is then refreshed.
                3->{
                    //执行完成图元返回
                    val spaceId = data?.getStringExtra("spaceId")
                    val finishFlag = data?.getIntExtra("finishFlag",0)
                    if (mViewModel?.currentActionTask == null){
                        return
                    }
                    mViewModel?.currentActionTask = TaskManager.queryTaskFromNative(mViewModel?.currentActionTask!!.taskId)

                    if (finishFlag == 1){
                        //判断空间的完成
                        var allFinished = mViewModel?.run { return@run checkIsAllFinished(mViewModel!!.currentActionTask!!) } ?: false

                        if (allFinished){
                            postAllSpace(mViewModel?.currentActionTask!!)
                        }else{
                            postSpace(spaceId,mViewModel?.currentActionTask!!)
                        }
                    }
                    refreshTaskList(mViewModel?.currentActionTask!!)
                }
                5->{ //本地相机返回
                    if (data == null){
                        return
                    }
                    // Request 5 comes from the camera; the returned image path goes to the dialog
                    // for compression.
                    var path = data!!.getStringExtra("key_image_path")
                    actionDialog?.picCompressed(path)
                }
                6->{ //扫一扫返回
                    try {
                        var result = data?.getStringExtra("resultString")
                        // Request 6 comes from the scanner; the raw result string is turned into a
                        // space id.
                        var spaceId = result?.run { return@run parseScanResultToSpace(result) }
                        var path = data?.getStringExtra("path")

                        // With no spaces loaded for the current task, details are fetched only on
                        // the overdue tab; on other tabs nothing happens. Both branches then find
                        // the space, enforce node order, store the screenshot and open the space
                        // detail.
                        if (mViewModel?.currentActionTask?.taskSpaceList.isNullOrEmpty()) { //如果列表数据为空
                            var taskId = mViewModel?.currentActionTask?.id
                            if (taskId == null){
                                Toast.makeText(this@EquipmentMyTaskActivity,"未查询到相关空间",Toast.LENGTH_SHORT).show()
                                return
                            }
                            if (mViewModel?.tabSelectLive?.value == 2){
                                mViewModel?.getTaskDetail(taskId){
                                    var space =  mViewModel?.ifHaseSpace(spaceId)
                                    if (space != null){
                                        // checkIsInOrder returning false stops the flow with a
                                        // message asking for nodes to be done in order.
                                        val isInOrder = mViewModel?.checkIsInOrder(spaceId)!!
                                        if (!isInOrder){
                                            snackBar("请按节点顺序执行任务")
                                            return@getTaskDetail
                                        }
                                        TaskManager.setShotCutImg(space!!,path)
                                        goToAddressDetailActivity(space)
                                    }else{
                                        Toast.makeText(this@EquipmentMyTaskActivity,"未查询到相关空间",Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }else{
                            var space =  mViewModel?.ifHaseSpace(spaceId)
                            if (space != null){
                                val isInOrder = mViewModel?.checkIsInOrder(spaceId)!!
                                if (!isInOrder){
                                    snackBar("请按节点顺序执行任务")
                                    return
                                }
                                TaskManager.setShotCutImg(space!!,path)
                                goToAddressDetailActivity(space)
                            }else{
                                Toast.makeText(this@EquipmentMyTaskActivity,"未查询到相关空间",Toast.LENGTH_SHORT).show()
                            }
                        }

                    }catch (e:Exception){
                        Toast.makeText(this@EquipmentMyTaskActivity,"未查询到相关空间",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 更新空间状态
     */
    private fun postSpace(spaceId: String?,task: Task) {
        // The local status is set before the upload: 5 ("completed") when every space is finished,
        // otherwise 3 ("in progress"). The write is skipped when the status is already 3.
        if (mViewModel?.checkIsAllFinished(task) == true) {
            task.taskStatus = 5
            task.taskStatusName = "已完成"
            TaskManager.updateTask(task)
        }else{
            if (task.taskStatus != 3){
                task.taskStatus = 3
                task.taskStatusName = "执行中"
                TaskManager.updateTask(task)
            }
        }

        val http = TaskHttp()
        // With no spaceId nothing is uploaded, and the loading dialog is left as it is.
        if (spaceId != null) {
            http.sendSpace(spaceId, task, object : TaskHttp.HttpCallBack {
                override fun success(any: Any?) {
                    dismissLoadingDialog()
                }

                override fun fail(any: Any?) {
                    dismissLoadingDialog()
                }

            })
        }
    }
    /**
     * 提交任务
     */
    private fun postAllSpace(task: Task) {
        // The whole task is uploaded only when the view model confirms every space is finished.
        if (mViewModel?.checkIsAllFinished(task) == true) {
            TaskHttp().sendAllSpaces(task, object : TaskHttp.HttpCallBack {
                override fun success(any: Any?) {
                    dismissLoadingDialog()
                }

                override fun fail(any: Any?) {
                    dismissLoadingDialog()
                }

            })
        }
    }

    /**
     * 扫一扫之后---打开空间详情
     */
    private fun goToAddressDetailActivity(space: Space?) {
        // 扫一扫打开空间详情
        val intent = Intent(this@EquipmentMyTaskActivity, AddressDetailActivity::class.java)
        // Opens with request code 3, so the result comes back to onActivityResult to update task
        // state.
        intent.putExtra("spaceId", space?.buildSpaceId)
        intent.putExtra("taskId", mViewModel?.currentActionTask?.taskId)
        intent.putExtra("taskName", mViewModel?.currentActionTask?.taskName)
        intent.putExtra("businessTypeName", mViewModel?.currentActionTask?.businessTypeName)
        intent.putExtra("businessType", mViewModel?.currentActionTask?.businessType)

        // Null when there is no current action task.
        intent.putExtra("surplusTime", mViewModel?.currentActionTask?.run { setSurplusTime(this) })

        intent.putExtra("fragmentType", 3)
        intent.putExtra("isActive", true)
        intent.putExtra("standardVersion", mViewModel?.currentActionTask?.standardVersion)

        startActivityForResult(intent, 3)
    }

    /**
     * Formats the time left before taskLimitEndTime as days, hours and minutes, skipping zero
     * parts and dropping seconds. For example, 95,400,000 ms gives 1590 minutes in total, so 30
     * minutes, 26 % 24 = 2 hours and 1 day, which becomes "1天2小时30分钟". Exactly two hours gives
     * "2小时". Under a minute gives an empty string, and a negative value gives "已超时".
     */
    private fun setSurplusTime(it: Task):String {
        var surplusTime = getTimeTwo(it.taskLimitEndTime) - System.currentTimeMillis()
        val min = surplusTime / 1000 / 60 % 60
        val hour = surplusTime / 1000 / 60 / 60 % 24
        val day = surplusTime / 1000 / 60 / 60 / 24
        val array = listOf(day,hour,min)
        val unit = arrayOf("天","小时","分钟")
        var result = ""
        array.forEachIndexed { index, l ->
            if (l!=0L){
                result += l.toString() + unit[index]
            }
        }
        return if (surplusTime<0){
            "已超时"
        }else{
            result
        }
    }

    /**
     * Reloads only taskList via load(); it is used after each successful server action.
     */
    fun onRefresh() {
        mViewModel?.load()
    }

    //退回任务
    private fun cancelTheOrder(task: Task) {
        // Asks for confirmation, then returns the task to the pool on the server and reloads on
        // success.
        CenterDialog(this, "退回任务", "任务将会被退回任务池",object :CenterDialog.CenterDialogListence{
            override fun sure() {
                showLoadingDialog()

                if (taskHttp == null){
                    taskHttp = TaskHttp()
                }
                taskHttp.returnTask(task.id,object : TaskHttp.HttpCallBack {
                    override fun success(any: Any?) {
                        dismissLoadingDialog()
                        onRefresh()
                    }

                    override fun fail(any: Any?) {
                        dismissLoadingDialog()
                    }
                })
            }

            override fun cancel() {
            }

        })
    }
    //转发
    private fun turnTo(task: Task) {
        // The forward dialog needs a person and no image. Its picker and camera callbacks start
        // activities for results that come back through onActivityResult to actionDialog.
        actionDialog = ActionDialog(this, null, "转发").show()
            .setOnSelectedPeopleListener {
                var postCard = ARouter.getInstance().build("/module_work_order/StaffSelectedActivity")
                // completion resolves the route's destination class so a plain Intent can be used
                // with startActivityForResult.
                LogisticsCenter.completion(postCard)
                var intent = Intent(this@EquipmentMyTaskActivity,postCard.destination)
                intent.putExtra("type",5)
                intent.putExtra("taskId",task.id.toString())
                intent.putExtra("projectId",task.projectId.toString())
                intent.putExtra("max",1)
                startActivityForResult(intent,1)

            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener{data,requestCode->
                startActivityForResult(data,requestCode)
            }
            .setOnOpenGraffitiListener { data, requestCode ->
                startActivityForResult(data,requestCode)
            }
            .setOnSureClickListener{staff, s, _, _ ->
                val userId = PreferenceManager.getUserId()
                val account = PreferenceManager.getAccount()
                // Forwarding is refused only when both the staff id and the phone number
                // (case-sensitive) match the signed-in account.
                if (staff!!.id == userId && staff.mobilePhone.equals(account,false)){
                    snackBar("任务不可以转发给自己")
                    return@setOnSureClickListener
                }
                showLoadingDialog()
                taskHttp.forwardTask(task.id.toString(), s, staff,object : TaskHttp.HttpCallBack {
                    override fun success(any: Any?) {
                        dismissLoadingDialog()
                        onRefresh()
                    }

                    override fun fail(any: Any?) {
                        dismissLoadingDialog()
                    }
                })
            }
    }

    /**
     * 提交所有空间
     */
    fun sendTask(){
        // Submits every space of currentActionTask and does nothing when there is none.
        if (mViewModel?.currentActionTask == null){
            return
        }

        var allFinished =
            mViewModel?.run { return@run checkIsAllFinished(mViewModel!!.currentActionTask!!) }
        // A null result (no view model) skips the check and submits anyway; a false result blocks
        // with a "work not finished" message.
        if (allFinished != null) {
            if (!allFinished){
                snackBar("作业未完成")
                return
            }
        }

        taskHttp.sendAllSpaces(mViewModel?.currentActionTask!!,object :TaskHttp.HttpCallBack{

            // Both outcomes reload, so the list shows the server's view of the task either way.
            override fun success(any: Any?) {
                dismissLoadingDialog()
                onRefresh()
            }
            override fun fail(any: Any?) {
                dismissLoadingDialog()
                onRefresh()
            }

        })
    }
    //申请关闭
    fun applyClose(task: Task) {
        // For an overdue task (status 7) the dialog asks for the overdue reason, otherwise for a
        // close remark.
        val text = if (task!!.taskStatus == 7){
            "超期原因"
        }else{
            "关闭备注"
        }

        ActionDialog(this, null, "申请关闭").changeReason(text).show()
            .setOnSureClickListener { _, remark, _, _ ->
                showLoadingDialog()

                taskHttp.applyCloseTask(task.id.toString(), remark, object : TaskHttp.HttpCallBack {
                    override fun success(any: Any?) {
                        dismissLoadingDialog()
                        onRefresh()
                    }

                    override fun fail(any: Any?) {
                        dismissLoadingDialog()
                    }
                })
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverNotCacheEvents(event: NotCacheEvent){
        // Reloads the overdue and review lists whenever any sender posts this event.
        mViewModel?.loadNotCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverEvents(event: MyTaskEvent){
        // A TaskDetailActivity source means the task went overdue, so it is removed from the
        // to-open list. For other sources, a task missing from the local store is dropped from
        // taskList, and a stored one has its row refreshed.
        val taskId = event.taskId

        if ("TaskDetailActivity" == event.source){
            deleteOverTime(taskId)
            return
        }
        var valueAllTasks = mViewModel?.taskList?.value
        // With no loaded tasks there is no row to update, so the event is ignored.
        if (valueAllTasks == null){
            return
        }
        if (valueAllTasks!!.isEmpty()){
            return
        }
        XLog.i("okhttp EquipmentMyTask ","onrefresh 开始刷新我的任务")
        val taskDb = TaskManager.queryTaskFromNative(taskId)
        if (taskDb == null){
            val task = valueAllTasks!!.firstOrNull {
                it.id == taskId
            }
            if (task == null){
                return
            }

            valueAllTasks!!.remove(task)
            mViewModel?.taskList?.value = valueAllTasks
            return
        }
        refreshTaskList(taskDb)
    }
    private fun refreshTaskList(taskDb: Task?) {
        // Needs taskList to hold a value. Completed tasks (status 5) are removed through the
        // LiveData, so tab counts update. Otherwise the row copies the stored status, name and
        // finish count and only the adapter is notified, so the tab counts are not recounted.
        if (taskDb == null){
            return
        }

        var data = mViewModel?.taskList?.value!!
        val task = data.firstOrNull {
            it.id == taskDb?.id
        }
        if (task == null){
            return
        }
        if (taskDb!!.taskStatus == 5){
            data.remove(task)
            mViewModel?.taskList?.value = data
            return
        }

        task.taskStatus = taskDb!!.taskStatus
        task.taskStatusName = taskDb!!.taskStatusName
        task.taskFinishNum = getFinishSpace(taskDb!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * Counts spaces with finishFlag 1; for example, flags 1, 0, 1 give 2.
     */
    fun getFinishSpace(task: Task):Int{
        var num = 0
        task.taskSpaceList.forEach {
            if (it.finishFlag == 1){
                num++
            }
        }
        return num
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverOfflineEvents(event: MyOfflineEvent){
        // Shows the upload's progress, failure or success; a failed task can be sent again with
        // 重新上传, which goes once the upload succeeds.
        snackBar(tv_repost, event.desc)
        // Any code other than -1 and 1 only shows the message.
        when (event.code) {
            -1 -> {
                // A null taskId becomes 0, which the repost button rejects.
                reportTaskId = event.taskId ?: 0
                tv_repost.visibility = View.VISIBLE
            }
            1 -> tv_repost.visibility = View.GONE
        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Unregistering here balances the register in initView, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        if (taskHttp != null){
            taskHttp.onDestory()
        }
        super.onDestroy()
    }

    /**
     * Writes the selected position into tabSelectLive; reselecting the same tab triggers nothing.
     */
    inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<Tab?> {
        constructor() {
            // Seeds tab 0 when the listener is created, since the first tab was selected before
            // the listener was attached.
            mViewModel?.tabSelectLive?.value = 0
        }
        override fun onTabSelected(p0: Tab?) {
            mViewModel?.tabSelectLive?.value = p0!!.position
        }

        override fun onTabUnselected(p0: Tab?) {}
        override fun onTabReselected(p0: Tab?) {}
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        /**
         * Tabs 0 and 1 load their lists in full; the other tabs page only while hasMoreLive is
         * true.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            when (tab_myTask.selectedTabPosition) {
                0,1->{
                    //待办，待开启不用加载更多
                }
                else -> {
                    //已超期或者待审核
                    if (mViewModel?.hasMoreLive!!.value == true) {
                        mViewModel?.loadMoreNotCache()
                    }
                }
            }
        }
    }

    /**
     * Adds a "历史任务" text button to the title bar's right container when it exists; the button
     * opens HistoryTaskActivity.
     */
    private fun addAddBtn() {
        var resultBtn = TextView(this)
        resultBtn.text = "历史任务"
        resultBtn.textSize = 16f
        resultBtn.gravity = Gravity.CENTER
        resultBtn.setTextColor(Color.WHITE)
        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.rightMargin = dip2px(this, 15.0f)
        resultBtn.setLayoutParams(params)

        findViewById<LinearLayout>(R.id.title_bar_right)?.addView(resultBtn)

        resultBtn.setOnClickListener {
            startActivity(Intent(this,HistoryTaskActivity::class.java))
        }
    }

    private fun cancelApply(task: Task) {
        // Asks for confirmation, then withdraws the pending application and reloads on success.
        CommonTagDialog(this).show("撤回申请").setOnSureClickListener {
            showLoadingDialog()
            taskHttp.withdrawTask(task.id.toString(), object : TaskHttp.HttpCallBack {
                override fun success(any: Any?) {
                    dismissLoadingDialog()
                    onRefresh()
                }

                override fun fail(any: Any?) {
                    dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * Assigned in initView, and must be set before initListence attaches its listeners.
     */
    lateinit var adapter: EquipmentMyTaskAdapter
    private var mMyTaskSpecialFragment: MyTaskSpecialFragment? = null
    private var mMyTaskTempFragment: MyTaskTempFragment? = null

    /**
     * Builds the rows for the selected tab, then applies the day filter. For example, on tab 0
     * with statuses 2, 3, 1 and 7, two tasks remain. If filterLive then names one frequency type,
     * only tasks with that taskFrequencyTypeName stay, and tasks with an empty name are dropped.
     * The no-data view appears only for the daily type.
     */
    fun fliterData() {
        dismissLoadingDialog()
        var dataList = arrayListOf<Task>()
        // Requires tabSelectLive to be set, which the tab listener's constructor guarantees once
        // initView has run.
        when (mViewModel?.tabSelectLive?.value!!) {
            0 -> {
                mViewModel?.taskList?.value?.let {
                    it.forEach {
                        if ((it.taskStatus == 2 || it.taskStatus == 3)){
                            dataList.add(it)
                        }
                    }
                }
            }
            1 -> {
                mViewModel?.taskList?.value?.run {
                    if (this.isNotEmpty()) {
                        //过滤待开启任务
                        this.run {
                            this.forEach {
                                if ((it.taskStatus == 1)) {
                                    dataList.add(it)
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                mViewModel?.timeOutList?.value?.run {
                    if (this.isNotEmpty()) {
                        dataList.addAll(this)
                    }
                }
            }
            3 -> {
                mViewModel?.reviewList?.value?.run {
                    dataList.addAll(this)
                }
            }
        }

        // An empty result still replaces the adapter's data so old rows disappear.
        if (dataList.isEmpty()){
            when(mViewModel?.taskType?.value){
                1->{
                    showNoDataView()

                }
            }
            adapter.setNewInstance(dataList)
        }else{
            normal()
            var list = mViewModel?.filterLive?.value
            if (list == null || list!!.isEmpty()){
                adapter.setNewInstance(dataList)
            }else{
                var tempList  = arrayListOf<Task>()
                dataList.forEach {
                    if (!TextUtils.isEmpty(it.taskFrequencyTypeName) && list!!.contains(it.taskFrequencyTypeName)){
                        tempList.add(it)
                    }
                }

                if (tempList.isEmpty()){
                    when(mViewModel?.taskType?.value){
                        1->{
                            showNoDataView()
                        }
                    }
                }else{
                    normal()
                }

                adapter.setNewInstance(tempList)
            }
        }


    }

    /**
     * taskType changes only when a different type is picked, so tapping the current type does not
     * reload or rebuild the fragments. The codes are 1 daily, 2 special and 0 temp.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_amem_daily_task -> {
                //每日任务 1
                if (mViewModel?.taskType?.value != 1) mViewModel?.taskType?.value = 1
            }
            R.id.tv_amem_special_task -> {
                //专项任务 2
                if (mViewModel?.taskType?.value != 2) mViewModel?.taskType?.value = 2
            }
            R.id.tv_amem_temp_task -> {
                //临时任务 0
                if (mViewModel?.taskType?.value != 0) mViewModel?.taskType?.value = 0
            }
        }
    }
}
