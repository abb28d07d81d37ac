/*
 * Shows one supervision task's details, builds the action buttons that fit its status and sends
 * the chosen action to SuperviorDetailViewModel. initData reads the task id from the intent and
 * asks the ViewModel to load it. The observers set up in obserable then render dataLive through
 * setViews, which fills in the text, media, grouped standards, rectification section and buttons.
 * Each action button opens a dialog or another screen; confirming shows the loading dialog and
 * calls the ViewModel, and the observers dismiss that dialog and, on success, post a refresh event
 * over EventBus and finish. Staff pickers return through onActivityResult into the ActionDialog
 * kept in actionDialog.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.StandardExpandBean
import com.evlevia.module_equipment_management.bean.SuperviorDetail
import com.evlevia.module_equipment_management.events.FinshSuperviorDetailEvent
import com.evlevia.module_equipment_management.events.RefreshSuperviorManagerTask
import com.evlevia.module_equipment_management.events.RefreshSuperviorTask
import com.evlevia.module_equipment_management.view.adapter.GridImageAdapter
import com.evlevia.module_equipment_management.view.adapter.SuperviorStandardAdapter
import com.evlevia.module_equipment_management.view.adapter.TaskProgressListAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.SuperviorDetailViewModel
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureVideoPlayActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener for the fixed audit, assign and claim buttons registered in
 * initView; the status-dependent buttons built in setButtons use OnBtnClick instead.
 */
class SuperviorDetailActivity : BaseActivity<SuperviorDetailViewModel>(), View.OnClickListener {
    /**
     * Created only in setViews, and only when the task has a non-empty standard list, so for tasks
     * without standards it stays uninitialised and must not be read elsewhere.
     */
    private lateinit var superviorStandardAdapter: SuperviorStandardAdapter
    /**
     * Created in initView and filled by the flowRecordList observer with the task's progress
     * records.
     */
    private lateinit var progressListAdapter: TaskProgressListAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_equipment_supervior_task_detail
    }

    /**
     * Holds the latest assign or forward dialog so onActivityResult can hand the picked staff
     * member back to it; each new assign or forward replaces it.
     */
    var actionDialog:ActionDialog?=null
    override fun initView() {
        // Registered here and unregistered in onDestroy, so the finish event can arrive for the
        // whole life of the screen.
        EventBus.getDefault().register(this)
        setTitleBarColor("#3D68FF", "#ffffff")
        // The two handles toggle the extra detail panel: the pull handle expands it and swaps
        // itself for the put handle, and the put handle reverses both.
        findViewById<LinearLayout>(R.id.image_pull_surpervior).setOnClickListener {
            findViewById<LinearLayout>(R.id.image_pull_surpervior).visibility = View.GONE
            findViewById<LinearLayout>(R.id.image_put_supervior).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.bg_two_supervior).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.image_put_supervior).setOnClickListener {
            findViewById<LinearLayout>(R.id.image_pull_surpervior).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.image_put_supervior).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.bg_two_supervior).visibility = View.GONE
        }
        // The screen starts collapsed, with the pull handle visible and the panel hidden.
        findViewById<LinearLayout>(R.id.image_pull_surpervior).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.bg_two_supervior).visibility = View.GONE
        findViewById<TextView>(R.id.tv_refuse_supervior).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pass_supervior).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_assign_supervior).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get_supervior).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.superviortask_progress_container).layoutManager =
            LinearLayoutManager(this)
        // Progress records are shown in a vertical list that does not scroll on its own, so it
        // moves with the surrounding page.
        progressListAdapter = TaskProgressListAdapter(this)
        findViewById<RecyclerView>(R.id.superviortask_progress_container).adapter =
            progressListAdapter
        //关闭recyclerview的嵌套滚动
        findViewById<RecyclerView>(R.id.superviortask_progress_container).isNestedScrollingEnabled =
            false
       // Tapping the problem media opens a video player or an image preview. Nothing happens
       // before the details have loaded or when the URL is null or empty.
       findViewById<ImageView>(R.id.im_problem).setOnClickListener {
           val imgUrl=mViewModel?.dataLive?.value?.imgUrl?:return@setOnClickListener
           if(TextUtils.isEmpty(imgUrl)){
               return@setOnClickListener
           }
           // A URL ending in mp4, in any letter case, is treated as video; every other URL goes to
           // the image viewer.
           if(imgUrl.endsWith("mp4",true)){
               //显示视频
               val intent = Intent(this, PictureVideoPlayActivity::class.java)
               intent.putExtra("videoPath", imgUrl)
               startActivity(intent)

           }else{
               // The view's on-screen position is passed as "location", together with index 0 and
               // the single URL, for the preview screen to use.
               var location = IntArray(2)
               findViewById<ImageView>(R.id.im_problem)!!.getLocationOnScreen(location)
               //图片预览页面
               val intent = Intent(this, ImageScanActivity::class.java)
               intent.putExtra("position", 0)
               intent.putExtra("imgUrl", imgUrl)
               intent.putExtra("location", location)
               if(!TextUtils.isEmpty(imgUrl)){
                   startActivity(intent)
               }
           }

       }
    }

    override fun initData() {
        // The id extra drives the only load request; with no id nothing is loaded and the screen
        // stays empty.
        intent?.getStringExtra("id")?.let {
            load(it)
        }
        intent?.let {
            // isActive defaults to true, so only an explicit false hides all three button rows.
            if(!it.getBooleanExtra("isActive",true)){
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button_audit).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button_manager).visibility = View.GONE
            }
        }

        // This runs after the isActive check, so a known from value shows its own row again even
        // when isActive was false: the manager row for EquipmentTaskManageActivity and the audit
        // row for EquipmentTaskPoolActivity. Any other or missing value leaves the rows as they
        // are.
        intent?.let {
            val from = it.getStringExtra("from")
            if (from != null) {
                if(from == "EquipmentTaskManageActivity"){
                    findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_button_audit).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_button_manager).visibility = View.VISIBLE
                }else if(from == "EquipmentTaskPoolActivity"){
                    findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_button_manager).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_button_audit).visibility = View.VISIBLE
                }
            }
        }

        // Called after load has started; each observer below dismisses the loading dialog that
        // load and the action dialogs show.
        obserable()
    }

    fun obserable() {
        // A failure only removes the loading dialog; the screen stays open for another try.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
        // A result posts RefreshSuperviorTask with the loaded task's id and closes the screen. The
        // id is read through non-null assertions, so this needs dataLive to already hold the
        // detail.
        mViewModel?.resultLive?.observe(this) {
            dismissLoadingDialog()
            EventBus.getDefault().post(RefreshSuperviorTask().apply {
                taskId = mViewModel!!.dataLive!!.value!!.id
            })
            finish()
        }

        // Same pattern for audit results, but it posts RefreshSuperviorManagerTask so the manager
        // list refreshes instead.
        mViewModel?.auditResultLive?.observe(this) {
            dismissLoadingDialog()
            EventBus.getDefault().post(RefreshSuperviorManagerTask().apply {
                taskId = mViewModel!!.dataLive!!.value!!.id
            })
            finish()
        }
        // Each new detail value re-renders the whole screen; a null value is ignored.
        mViewModel?.dataLive?.observe(this) {
            dismissLoadingDialog()
            it?.run {
                setViews(this)
            }

        }
        mViewModel?.flowRecordList?.observe(this) {
            dismissLoadingDialog()
            progressListAdapter.setData(it)
        }
        // A further success signal that closes the screen without posting any refresh event.
        mViewModel?.isResponseSucceed()?.observe(this) {
            dismissLoadingDialog()
            finish()
        }

    }

    /**
     * Fills the screen from one detail. It can run again on each new dataLive value, so the
     * sub-steps set visibility both ways instead of relying on the layout defaults.
     */
    fun setViews(item: SuperviorDetail) {
        findViewById<TextView>(R.id.tv_task_code).text = item.id
        findViewById<TextView>(R.id.tv_project).text = item.projectName
        findViewById<TextView>(R.id.tv_task_name).text = item.taskName
        // The remaining time is derived from taskStatus and taskLimitEndTime, not read from the
        // detail.
        setSurplusTime(item)
        findViewById<TextView>(R.id.tv_service_type_supervior).text = item.categoryName
        // The task type label is fixed text, whatever the item holds.
        findViewById<TextView>(R.id.tv_task_type_supervior).text = "督导任务"
        findViewById<TextView>(R.id.tv_begin_time_supervior).text = item.taskLimitStartTime
        findViewById<TextView>(R.id.tv_end_time_supervior).text = item.taskLimitEndTime
        findViewById<TextView>(R.id.tv_desc).text = item.problemDescription
        findViewById<TextView>(R.id.tv_improve).text = item.suggestion
        val imgUrl=item.imgUrl
        // When imgUrl is null the image view keeps whatever it showed before. Video URLs use
        // Glide's frame(0) option, which shows the frame at time zero as a centre-cropped
        // thumbnail.
        imgUrl?.apply {
            if(this.endsWith("mp4",true)){
                Glide.with(this@SuperviorDetailActivity)
                    .setDefaultRequestOptions(RequestOptions().frame(0).centerCrop())
                    .load(imgUrl)
                    .into(findViewById<ImageView>(R.id.im_problem))
            }else{
                Glide.with(this@SuperviorDetailActivity).load(imgUrl).centerCrop().into(findViewById<ImageView>(R.id.im_problem))
            }

        }
        // Groups standards by categoryDetailId, in the order each id first appears, and collects
        // their descriptions. For example, standards (id 1, "a"), (id 2, "b"), (id 1, "c") give
        // two entries: id 1 with [a, c] and id 2 with [b]. The adapter is only created and
        // attached when the list is non-empty.
        item.standardList?.run {
            if(this.isNullOrEmpty().not()){
                //赋值
                superviorStandardAdapter = SuperviorStandardAdapter()
                findViewById<RecyclerView>(R.id.recycler_standard).adapter= superviorStandardAdapter
                var  list = ArrayList<StandardExpandBean>()
                this.forEach {standard->
                    var hasCategory=false
                    list.forEach {category->
                        if(category.categoryDetailId==standard.categoryDetailId){
                            // A matching entry whose descs is null or empty gets a fresh list
                            // before the description is added.
                            if(category.descs.isNullOrEmpty()){
                                category.descs = ArrayList<String>()
                            }
                            category.descs!!.add(standard.description)
                            hasCategory=true
                            // This label returns from the inner lambda only, so it acts like a
                            // continue. The inner loop keeps scanning, but no other entry can
                            // match because each id is added to the list only once.
                            return@forEach
                        }
                    }
                    // No existing entry matched, so a new one starts with this standard's name, id
                    // and description.
                    if(!hasCategory){
                        list.add(
                            StandardExpandBean(standard.categoryDetailName,standard.categoryDetailId,
                                arrayListOf(standard.description)))
                    }
                }
                superviorStandardAdapter.setNewInstance(list)
            }

        }

        setSuperviorContent(item)
        setButtons(item)
    }

    /**
     * All four buttons are made visible first, so that hiding done by an earlier render is undone.
     * Each status branch then sets labels and OnBtnClick action codes and hides the rest.
     * buttonFlag 0 additionally hides the return and forward buttons in statuses 1 and 2.
     */
    fun setButtons(item: SuperviorDetail) {
        findViewById<TextView>(R.id.tv_one_superviorDetail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_four_superviorDetail).visibility = View.VISIBLE
        when (item.taskStatus) {
            // Status 1: the first button returns (code 5), the third forwards (7) and the fourth
            // applies to close (9). The fourth keeps its current text, and the second is hidden.
            1 -> {
                findViewById<TextView>(R.id.tv_one_superviorDetail).text = "退回"
                findViewById<TextView>(R.id.tv_three_superviorDetail).text = "转单"

                findViewById<TextView>(R.id.tv_one_superviorDetail).setOnClickListener(
                    OnBtnClick(5, item)
                )
                findViewById<TextView>(R.id.tv_three_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        7,
                        item
                    )
                )
                findViewById<TextView>(R.id.tv_four_superviorDetail).setOnClickListener(
                    OnBtnClick(9, item)
                )
                findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                if (item.buttonFlag == 0) {
                    findViewById<TextView>(R.id.tv_one_superviorDetail).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                }

            }
            // Status 2 puts rectify (6) on the first button, moves return to the second, and keeps
            // forward and apply-to-close on the third and fourth.
            2 -> {
                findViewById<TextView>(R.id.tv_one_superviorDetail).text = "整改"
                findViewById<TextView>(R.id.tv_two_superviorDetail).text = "退回"
                findViewById<TextView>(R.id.tv_three_superviorDetail).text = "转单"

                findViewById<TextView>(R.id.tv_one_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        6,
                        item
                    )
                )
                findViewById<TextView>(R.id.tv_two_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        5,
                        item
                    )
                )
                findViewById<TextView>(R.id.tv_three_superviorDetail).setOnClickListener(
                    OnBtnClick(7, item)
                )
                findViewById<TextView>(R.id.tv_four_superviorDetail).setOnClickListener(
                    OnBtnClick(9, item)
                )
                if (item.buttonFlag == 0) {
                    findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                }

            }
            // Status 3 offers only rectify.
            3 -> {
                findViewById<TextView>(R.id.tv_one_superviorDetail).text = "整改"
                findViewById<TextView>(R.id.tv_one_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        6,
                        item
                    )
                )

                findViewById<TextView>(R.id.tv_one_superviorDetail).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_four_superviorDetail).visibility = View.GONE

            }

            // Status 4 offers only withdraw (10).
            4 -> {
                findViewById<TextView>(R.id.tv_one_superviorDetail).text = "撤回"
                findViewById<TextView>(R.id.tv_one_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        10,
                        item
                    )
                )
                findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_four_superviorDetail).visibility = View.GONE

            }
            // Overdue tasks only offer applying to close, which makes applyClose ask for an
            // overdue reason.
            7/*已超时*/ -> {
                findViewById<TextView>(R.id.tv_one_superviorDetail).text = "申请关闭"
                findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_four_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_one_superviorDetail).setOnClickListener(
                    OnBtnClick(
                        9,
                        item
                    )
                )

            }
            else -> {
                // Any other status, including 5, which setSurplusTime shows as finished, gets no
                // buttons.
                findViewById<TextView>(R.id.tv_one_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_two_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_three_superviorDetail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_four_superviorDetail).visibility = View.GONE

            }

        }
    }

    /**
     * Binds an action code to the task snapshot captured when setButtons ran. A later re-render
     * creates new listeners holding the fresh detail.
     */
    inner class OnBtnClick(var type: Int, var task: SuperviorDetail) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                1 -> {
                    //领取
                    mViewModel?.receiverSuperviorTask(task.id)
                }
                2 -> {
                    //指派
                    appointTo(task)
                }
                3->{
                    //通过
                    passTheOrderSupervior(task)
                }
                4->{
                    // 驳回
                    rejectTheOrderSupervior(task)
                }
                5 -> {
                    //退回
                    returnSuperviorTask(task)
                }
                // Rectify opens the execute screen with the task id, its name, a fixed task type
                // label and the remaining-time text as currently displayed.
                6 -> {
                    //整改
                    val intent =
                        Intent(this@SuperviorDetailActivity, SuperviorTaskExecuteActivity::class.java)
                    intent.putExtra("id", task.id)
                    intent.putExtra("taskName", task.taskName)
                    intent.putExtra("taskType", "督导任务")
                    intent.putExtra(
                        "surplusTime",
                        findViewById<TextView>(R.id.tv_surplus_time).text
                    )
                    startActivity(intent)
                }
                7 -> {
                    //转单
                    forwardSupervisorTask(task)
                }
                9 -> {
                    //申请关闭
                    applyClose(task)
                }
                10 -> {
                    //撤回申请
                    cancelApply(task)
                }
            }
        }

    }

    /**
     * Confirming the dialog shows the loading dialog and asks the ViewModel to withdraw the
     * pending application.
     */
    private fun cancelApply(task: SuperviorDetail) {
        CommonTagDialog(this).show("撤回申请").setOnSureClickListener {
            showLoadingDialog()
            mViewModel?.withdrawSupervisorTask(task)
        }
    }

    /**
     * The rectification section is hidden when both cause analysis and corrective measure are
     * empty, even if images exist. Otherwise the section shows both texts and, when there are
     * images, a three-column image grid.
     */
    fun setSuperviorContent(item: SuperviorDetail) {
        if (TextUtils.isEmpty(item.causeAnalysis)&&TextUtils.isEmpty(item.correctiveMeasure)){
            findViewById<ConstraintLayout>(R.id.cons_supervior_content).visibility = View.GONE
            return
        }else{
            findViewById<ConstraintLayout>(R.id.cons_supervior_content).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_cause).text = item.causeAnalysis
        findViewById<TextView>(R.id.tv_correct).text = item.correctiveMeasure
        // Without images, both the grid and its heading are hidden.
        if(item.imgList.isNullOrEmpty()){
            findViewById<RecyclerView>(R.id.recycler_reform_image).visibility = View.GONE
            findViewById<TextView>(R.id.tv_reform_image).visibility =View.GONE

        }else{
            findViewById<RecyclerView>(R.id.recycler_reform_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reform_image).visibility =View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_reform_image).layoutManager=GridLayoutManager(this,3)
            // A new adapter is built on each call, replacing any adapter from an earlier render.
            val adapter=GridImageAdapter()
            findViewById<RecyclerView>(R.id.recycler_reform_image).adapter=adapter
            adapter.setNewInstance(item.imgList)
            // Clicking a cell opens the preview at that index. The cell's on-screen position is
            // read from the grid's child at the same index, the URL string comes from the
            // adapter's getDataStr, and the preview starts only when that string is non-empty.
            adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
                var location = IntArray(2)
                findViewById<RecyclerView>(R.id.recycler_reform_image).getChildAt(i)!!.getLocationOnScreen(location)
                val intent = Intent(this, ImageScanActivity::class.java)
                intent.putExtra("position", i)
                var imgUrl = adapter.getDataStr()
                intent.putExtra("imgUrl", imgUrl)
                intent.putExtra("location", location)
                if(!TextUtils.isEmpty(imgUrl)){
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 申请关闭
     */
    fun applyClose(task: SuperviorDetail) {
        // The label of the reason field depends on status: overdue tasks (7) are asked for the
        // overdue reason, all others for a close remark.
        var string = ""
        if (task.taskStatus == 7) {
            string = "超期原因"
        } else {
            string = "关闭备注"
        }

        ActionDialog(this, null, "申请关闭")
            .changeReason(string)
            .show()
            .setOnSureClickListener { staff, reason, time, imagePaths ->
                showLoadingDialog()
                // Only the entered reason is passed; this ViewModel call receives no task
                // argument.
                mViewModel?.closeSuperviorTask(reason)
            }
    }

    /**
     * 转单
     */
    fun forwardSupervisorTask(task: SuperviorDetail) {
        // Same dialog flow as appointTo, but the picker uses request code 2 and confirming calls
        // forwardSupervisorTask.
        actionDialog=ActionDialog(this, null, "转单")
            .show()
            .setOnSelectedPeopleListener {
                //点击选中人员
                //扩展人员选择
                val postcard = ARouter.getInstance()
                    .build("/module_work_order/StaffSelectedActivity")
                // completion resolves the route so that postcard.destination holds the target
                // class, which allows a plain startActivityForResult. The picker receives type 10,
                // the project and task ids as strings, and a maximum of 1 person.
                LogisticsCenter.completion(postcard)
                var intent=Intent(this,postcard.destination)
                intent.putExtra("type",10)
                intent.putExtra("projectId", task.projectId.toString())
                intent.putExtra("taskId", task.id.toString())
                intent.putExtra("max", 1)
                startActivityForResult(intent, 2)
            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { intent, code ->
                //设置打开涂鸦页面锁需要携带的参数
                startActivityForResult(intent, code)
            }
            .setOnSureClickListener { staff, id, currentSelectedTime, imagePaths ->
                var userId= PreferenceManager.getUserId()
                var userPhone=PreferenceManager.getAccount()
                // Blocks forwarding to oneself. The pick is rejected only when the user id and the
                // phone both match the stored login values, and the phone comparison is
                // case-sensitive.
                if(staff!!.id==userId&&staff.mobilePhone.equals(userPhone,false)){
                    snackBar("任务不可以转发给自己")
                    return@setOnSureClickListener
                }
                //任务转发
                showLoadingDialog()
                mViewModel?.forwardSupervisorTask(task.id.toString(),id,staff)
            }
    }


    /**
     * 退回
     */
    private  fun returnSuperviorTask(task: SuperviorDetail) {
        // Confirmation dialog: sure shows the loading dialog and asks the ViewModel to return the
        // task, and cancel does nothing.
        CenterDialog(this, "退回任务", "任务将会被退回任务池", object : CenterDialog.CenterDialogListence {
            override fun sure() {
                showLoadingDialog()
                mViewModel?.returnSupervisorTask()
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Writes the remaining time to tv_surplus_time. Finished (5) and overdue (7) statuses get a
     * fixed label; otherwise the time from now to taskLimitEndTime is split into days, hours and
     * minutes, and zero parts are skipped.
     */
    private fun setSurplusTime(it: SuperviorDetail) {
        if (it.taskStatus == 5/*已完成*/) {
            findViewById<TextView>(R.id.tv_surplus_time).text = "已完成"
            return
        }
        if (it.taskStatus == 7/*已超时*/) {
            findViewById<TextView>(R.id.tv_surplus_time).text = "已超时"
            return
        }
        var beginTime = 0L
        val currentTime = System.currentTimeMillis()

        // The result is subtracted from System.currentTimeMillis, so getTimeTwo's value is used as
        // epoch milliseconds.
        val endTime: Long = getTimeTwo(it.taskLimitEndTime)
        beginTime = endTime.minus(currentTime)
        var beginTimeSecond= beginTime / 1000 //单位秒
        var beginTimeMinute=beginTimeSecond / 60 //单位分钟
        var beginTimeHour=beginTimeMinute / 60//单位小时
        var beginTimeDay=beginTimeHour / 24//单位天
        // Example: 93,780,000 ms left is 93,780 s, 1,563 min, 26 h and 1 day, giving the parts 1,
        // 26 % 24 = 2 and 1,563 % 60 = 3, shown as 1天2小时3分钟. With under a minute left every part
        // is zero and the text stays empty.
        val arrayOf = arrayOf(beginTimeDay, beginTimeHour % 24, beginTimeMinute % 60)
        var surplusTime = ""
        arrayOf.forEachIndexed { index, l ->
            if (l != 0L) {
                surplusTime =
                    surplusTime + l + arrayListOf("天", "小时", "分钟")[index]
            }

        }
        // Any negative difference replaces the built text, so the zero or negative parts of an
        // overdue task are never shown.
        if (beginTime < 0) {
            surplusTime = "已超时"
        }
        //修改剩余时间
        findViewById<TextView>(R.id.tv_surplus_time).text = surplusTime
    }

    /**
     * 加载任务详情
     */
    fun load(id: String) {
        // The loading dialog is dismissed by the dataLive, flowRecordList or failureMessage
        // observer, whichever fires.
        showLoadingDialog()
        mViewModel?.getSuperviorDetail(id)
    }


    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "任务详情"
    }

    /**
     * Handles the fixed buttons. Each branch reads the loaded detail and does nothing until it has
     * arrived.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_one_supervior -> {
                //执行
                val value = mViewModel?.dataLive?.value
                if (value != null) {
                    val intent =
                        Intent(this, SuperviorTaskExecuteActivity::class.java)
                    intent.putExtra("id", value.id)
                    intent.putExtra("taskName", value.taskName)
                    intent.putExtra("taskType", "督导任务")
                    intent.putExtra(
                        "surplusTime",
                        findViewById<TextView>(R.id.tv_surplus_time).text
                    )
                    startActivity(intent)
                }

            }
            R.id.tv_refuse_supervior -> {
                //驳回
                val value = mViewModel?.dataLive?.value
                if (value != null) {
                    rejectTheOrderSupervior(value)
                }

            }
            R.id.tv_pass_supervior -> {
                val value = mViewModel?.dataLive?.value
                if (value != null) {
                    passTheOrderSupervior(value)
                }

            }
            R.id.tv_assign_supervior -> {
                //指派
                val value = mViewModel?.dataLive?.value
                if (value != null) {
                    appointTo(value)
                }

            }
            // Claiming calls the ViewModel directly, with no confirmation or loading dialog.
            R.id.tv_get_supervior -> {
                //领取
                val value = mViewModel?.dataLive?.value
                if (value != null) {
                    mViewModel?.receiverSuperviorTask(value.id)
                }
            }
        }
    }

    /**
     * 指派
     */
    private fun appointTo(task: SuperviorDetail) {
        // Builds the assign dialog with a staff picker and no images. Picking launches the staff
        // selection screen with request code 273, and onActivityResult passes the first selected
        // person back into this dialog.
        actionDialog= ActionDialog(this, null, "指派")
            .show()
            .setOnSelectedPeopleListener {
                //点击选中人员
                //扩展人员选择
                val postcard = ARouter.getInstance()
                    .build("/module_work_order/StaffSelectedActivity")
                LogisticsCenter.completion(postcard)
                var intent=Intent(this,postcard.destination)
                intent.putExtra("type",10)
                intent.putExtra("projectId", task.projectId.toString())
                intent.putExtra("taskId", task.id.toString())
                intent.putExtra("max", 1)
                startActivityForResult(intent, 273)
            }
            .setIfNeedImage(false)
            .setIfNeedPeople(true)
            .setOnOpenGraffitiListener { intent, code ->
                //设置打开涂鸦页面锁需要携带的参数
                startActivityForResult(intent, code)
            }
            .setOnSureClickListener { staff, id, currentSelectedTime, imagePaths ->
                var userId= PreferenceManager.getUserId()
                var userPhone=PreferenceManager.getAccount()
                // Blocks assigning to oneself, using the same id and case-sensitive phone check as
                // forwarding.
                if(staff!!.id==userId&&staff.mobilePhone.equals(userPhone,false)){
                    snackBar("任务不可以指派给自己")
                    return@setOnSureClickListener
                }
                //任务指派
                showLoadingDialog()
                // The task id, the dialog's second callback value and the selected staff go to
                // assignSupervisorTask.
                mViewModel?.assignSupervisorTask(task.id.toString(),id,staff)
            }
    }

    /**
     * 审核任务（通过）
     */
    private fun passTheOrderSupervior(task: SuperviorDetail) {
        ActionDialog(this, null, "通过")
            .changeReason("备注")
            .show()
            .setOnSureClickListener { staff, reason, time, imagePaths ->
                showLoadingDialog()
                // Approval passes "1" as the audit result; rejection passes "2".
                mViewModel?.auditSuperviorTask(task.id.toString(),reason,"1")
            }
    }

    /**
     * Request codes 273 (assign) and 2 (forward) are handled the same way: the first entry of the
     * serializable selectedStaff list is set on the open dialog. A missing, empty or non-list
     * result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==273){
            //指派返回
           var selectedStaffs= data?.getExtras()?.getSerializable("selectedStaff")
            if (selectedStaffs != null) {
                if (selectedStaffs is java.util.ArrayList<*>) {
                    if(selectedStaffs.size>0){
                        // Serializing to JSON and parsing back turns whatever element type the
                        // picker returned into Staff, matching by field names.
                        actionDialog?.setSelectedStaff(Gson().fromJson<Staff>(Gson().toJson(selectedStaffs[0]),Staff::class.java))
                    }
                }
            }
        }

        if(requestCode==2){
            //转单返回
            var selectedStaffs= data?.getExtras()?.getSerializable("selectedStaff")
            if (selectedStaffs != null) {
                if (selectedStaffs is java.util.ArrayList<*>) {
                    if(selectedStaffs.size>0){
                        actionDialog?.setSelectedStaff(Gson().fromJson<Staff>(Gson().toJson(selectedStaffs[0]),Staff::class.java))
                    }
                }
            }
        }
    }

    /**
     * 驳回任务
     */
    private  fun rejectTheOrderSupervior(task: SuperviorDetail) {
        ActionDialog(this, null, "驳回")
            .changeReason("备注")
            .show()
            .setOnSureClickListener { staff, reason, time, imagePaths ->
                showLoadingDialog()
                mViewModel?.auditSuperviorTask(task.id.toString(),reason,"2")
            }
    }

    /**
     * Runs on the main thread when another screen posts FinshSuperviorDetailEvent, and closes this
     * detail screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reciverFinshSuperviorDetailEvent(event: FinshSuperviorDetailEvent){
        Log.i("TAG","FinshSuperviorDetailEvent: ")
        finish()
    }

    override fun onDestroy() {
        // Pairs with the register call in initView, so the bus stops delivering to this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
