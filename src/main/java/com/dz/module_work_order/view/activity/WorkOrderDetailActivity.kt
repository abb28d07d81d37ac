/*
 * Shows one work order's detail. initData reads the order id and module type from the intent, the
 * view model loads the detail and its process record, and each emission of workOrder redraws every
 * section. Action buttons are rebuilt from status, module type and the user's powers into the
 * shared mViewModel.buttons list. A click goes to progressButtonClickListener, which mostly opens
 * a TransferDialog and stores a numeric action code. With photos attached, uploadMultiType runs
 * first and the netImageList observer finishes the request by switching on that code. Picker,
 * camera and graffiti results return through onActivityResult into the last transferDialog.
 */
package com.dz.module_work_order.view.activity

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.alibaba.android.arouter.launcher.ARouter
import com.bridarex.lib_audio.utils.AudioPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.view.loopview.LoopView
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getM_String
import com.dz.module_base.utils.getS_String
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.saveImage
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.transNum
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.HourAreaBean
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.ProjectTimeSetting
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.MoreButtonAdapter
import com.dz.module_work_order.view.adapter.ProgressButtonAdapter
import com.dz.module_work_order.view.adapter.SelectedGoodsListAdapter
import com.dz.module_work_order.view.adapter.ServiceListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailFixTypeListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailGoodsListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailImageAdapter
import com.dz.module_work_order.view.adapter.WorkOrderProcessAdapter
import com.dz.module_work_order.view.dialog.CoordinationDialog
import com.dz.module_work_order.view.dialog.PostponeDialog
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.ViewData
import com.mob.MobSDK
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_module_work_order_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_work_order/WorkOrderDetailActivity")
class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    /**
     * Thumbnail grid for the order's report images, three per row. setImageUi fills it from
     * thumbImgUrl, and its clicks go to a WorkOrderDetailImageClickListener built with this
     * activity.
     */
    private var mWorkOrderDetailImageAdapter: WorkOrderDetailImageAdapter? = null
    /**
     * 报修图片 适配器
     */
    private lateinit var mReportRepairImageAdapter: WorkOrderDetailImageAdapter
    //流程的adapter
    private var mWorkOrderProcessAdapter: WorkOrderProcessAdapter? = null
    /**
     * Power codes of the current user, split on commas once when the activity is created. Every
     * permission-gated button below tests them with List.contains, so a code matches only when the
     * stored text is exactly equal. A changed preference is not seen until the activity is created
     * again.
     */
    private var powers = PreferenceManager.getWorkOrderPower().split(",")
    /**
     * Repair type ids read the same way. The grab button (type 16) and the accept button (type 2)
     * appear only when the order's repairTypeId is one of these entries.
     */
    private var repairTypeIds = PreferenceManager.getRepairTypeIds().split(",")
    /**
     * Adapter of the horizontal bottom button bar; setButton hands it the rebuilt
     * mViewModel.buttons list after each detail load.
     */
    private var progressButtonAdapter: ProgressButtonAdapter? = null
    /**
     * Spare-part rows of the finish section. setFinishInfoView fills it from the order's
     * toolBoxFlows, while the visibility of its group is decided by finishDetail.detailList.
     */
    private lateinit var selectedGoodsListAdapter: WorkOrderDetailGoodsListAdapter
    /**
     * Fee-order material rows. initData configures them to show prices with no quantity field and
     * no buttons, and setFeeOrderView fills them from payMaterialConfigs.
     */
    private lateinit var feeSelectedGoodsListAdapter: SelectedGoodsListAdapter
    /**
     * Fee-order service rows, filled from payServiceInfos in setFeeOrderView.
     */
    private lateinit var mServiceListAdapter: ServiceListAdapter
    /**
     * 维修项列表
     */
    private lateinit var fixTypeListAdapter: WorkOrderDetailFixTypeListAdapter
    /**
     * Full-screen viewer created in addImageViewer, which initView calls. initData attaches its
     * item-changed listener and so relies on initView having run first; reading a lateinit field
     * before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Viewer entries of the image list being browsed. Each thumbnail click replaces the whole
     * list, and the item-changed listener edits its target coordinates in place.
     */
    private lateinit var mVdList: ArrayList<ViewData>
    /**
     * RecyclerView whose thumbnails the current viewer list came from. Both click handlers set it,
     * so the item-changed listener reads the screen position of a child from the matching grid.
     */
    private var viewerContainer: RecyclerView? = null
    /**
     * Becomes true after the first workOrder emission has run setButton. The share, cancel and
     * edit title-bar buttons are added only while it is false, so reloads after an action do not
     * append duplicate TextViews to title_bar_right.
     */
    private var ifHaveAddTextBar: Boolean = false
    /**
     * Countdown coroutine started by timeThread. Each restart cancels the previous one and
     * onDestroy cancels the last, because a GlobalScope coroutine does not stop with the activity.
     */
    private var job: Job? = null
    /**
     * Holds the dialog opened most recently. Each transfer-style branch replaces it.
     */
    //派单弹窗的dialog
    private var transferDialog: TransferDialog? = null


    /**
     * A ViewModelProvider keyed on this activity returns the same WorkOrderDetailViewModel across
     * configuration changes, so fields such as action, staff and info survive a rotation.
     */
    override fun createViewModule(): WorkOrderDetailViewModel {
        return ViewModelProvider(this).get(WorkOrderDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_detail
    }


    /**
     * Sets up the bottom button bar, the click targets and the image viewer, and registers with
     * EventBus; the matching unregister is in onDestroy.
     */
    override fun initView() {
        rc_button_container.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        progressButtonAdapter = ProgressButtonAdapter(this)
        rc_button_container.adapter = progressButtonAdapter
        progressButtonAdapter!!.setItemClickListener(WorkOrderDetailItemClickListener(this))
        // Registration lets ifRefresh receive BaseResponse events posted on the default bus while
        // this screen exists.
        EventBus.getDefault().register(this)
        iv_voice.setOnClickListener(this)
        connect_customer.setOnClickListener(this)
        ll_more.setOnClickListener(this)
        handler_person.setOnClickListener(this)
        send_person.setOnClickListener(this)
        iv_copy.setOnClickListener(this)
        addImageViewer()

    }

    /**
     * Reads the launch extras into the view model, starts the detail request and builds every list
     * adapter. Only then are the LiveData observers registered, because all of them write into
     * those adapters.
     */
    override fun initData() {
        // No default is applied here: without a workOrderId extra the view model's id stays null
        // when getDetailData runs.
        mViewModel?.workOrderId = intent.extras?.getString("workOrderId")
        val pushRecordId = intent.extras?.getString("pushRecordId")
        // Falls back to true both when the key is absent and when the intent has no extras, so a
        // plain launch allows actions. A false value later empties the button list in setButton.
        mViewModel?.ifCanAction = intent.extras?.getBoolean("ifCanAction", true) ?: true
        // Defaults to 0, which selects the repair-order path. Values 7 and 8 switch getDetailData
        // to the pay-order calls and setButton to the fee button sets; 5 and 6 select the party-A
        // and turn-out sets.
        mViewModel?.orderModuleType = intent.extras?.getInt("orderModuleType") ?: 0
        mViewModel?.baseDictList()
        // The requests start before the observers are registered. LiveData hands its latest value
        // to an observer once it is attached and active, so an early response is still drawn.
        getDetailData()
        // The extra is present only when the screen is opened from a push record. The record
        // status is updated once for each creation of the activity.
        pushRecordId?.let { mViewModel?.updatePushRecordStatus(it) }
        // Report thumbnails go in a three-column grid. Nested scrolling is turned off on this and
        // the other lists so they move with the enclosing page rather than scrolling on their own.
        rc_image_container.layoutManager = GridLayoutManager(this, 3)
        mWorkOrderDetailImageAdapter = WorkOrderDetailImageAdapter(this)
        rc_image_container.adapter = mWorkOrderDetailImageAdapter
        rc_image_container.isNestedScrollingEnabled = false
        mWorkOrderDetailImageAdapter?.setOnImageClickListener(WorkOrderDetailImageClickListener(this))
        rc_work_order_process_container.layoutManager = LinearLayoutManager(this)
        mWorkOrderProcessAdapter = WorkOrderProcessAdapter(this)
        rc_work_order_process_container.adapter = mWorkOrderProcessAdapter
        rc_work_order_process_container.isNestedScrollingEnabled = false
        fix_type_container.layoutManager = LinearLayoutManager(this)
        fixTypeListAdapter = WorkOrderDetailFixTypeListAdapter(this)
        fix_type_container.adapter = fixTypeListAdapter
        fix_type_container.isNestedScrollingEnabled = false
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = WorkOrderDetailGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        rc_finish_image_container.layoutManager = GridLayoutManager(this, 3)
        mReportRepairImageAdapter = WorkOrderDetailImageAdapter(this)
        rc_finish_image_container.adapter = mReportRepairImageAdapter
        rc_finish_image_container.isNestedScrollingEnabled = false
        mReportRepairImageAdapter.setOnImageClickListener(WorkOrderDetailReportImageClickListener(this))
        service_container.layoutManager = LinearLayoutManager(this)
        mServiceListAdapter = ServiceListAdapter(this)
        service_container.adapter = mServiceListAdapter
        mServiceListAdapter.setModel(3)
        fee_goods_container.layoutManager = LinearLayoutManager(this)
        feeSelectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        fee_goods_container.adapter = feeSelectedGoodsListAdapter
        fee_goods_container.isNestedScrollingEnabled = false
        // These three flags make the fee material list read-only: prices visible, no
        // current-quantity field, no per-row buttons.
        feeSelectedGoodsListAdapter.setIsShowPrice(true)
        feeSelectedGoodsListAdapter.setIsNeedCurrentQuantity(false)
        feeSelectedGoodsListAdapter.setIsShowButton(false)

        // The loading view is cleared by normal() in the workOrder and failure observers.
        showLoadingView()

        // Each observer below reacts to one LiveData of the view model. They are registered after
        // every lateinit adapter is assigned, because the callbacks write into those adapters
        // directly.
        observeWorkOrder()
        observeIfResponseSucceed()
        observeWorkOrderProcess()
        observeStaffList()
        observeFailureMessage()
        observeIfCancelOrderSucceed()
        observeNetImageList()
        observeProjectTimeSetting()
        observeHourAreaBeanList()
        imageViewer.setOnItemChangedListener { position, view ->
            // Move the viewer's target to the on-screen position of the matching thumbnail
            if (imageViewer.viewStatus == 3) {
                // getChildAt counts the RecyclerView's laid-out children. When no child exists at
                // that index, the listener returns and leaves the target unchanged.
                val childView = viewerContainer?.getChildAt(position) ?: return@setOnItemChangedListener
                val location = IntArray(2)
                childView.getLocationOnScreen(location)
                mVdList[position].targetX = location[0]
                mVdList[position].targetY = location[1]
            }

        }

    }

    /**
     * Chooses which endpoints reload the screen. Module types 7 and 8 fetch the pay order and its
     * records; every other type fetches the repair order and its record and marks it read. It runs
     * at start, after each successful action, on a refresh event and on return from the edit,
     * place-order and finish screens.
     */
    private fun getDetailData() {
        if (mViewModel?.orderModuleType == 7 || mViewModel?.orderModuleType == 8) {
            mViewModel?.getPayOrderDetails()
            mViewModel?.getPayOrderRecordList()
        } else {
            mViewModel?.getWorkOrderDetail()
            mViewModel?.getRepairOrderRecord()
            mViewModel?.changeReadStatus()
        }
    }

    /**
     * 观察图片Url集合
     */
    private fun observeNetImageList() {
        // Second half of every photo-bearing action. A sure listener that had photos called
        // uploadMultiType and returned; this observer then receives the uploaded files, joins
        // their URLs and sends the real request chosen by mViewModel.action.
        mViewModel?.netImageList?.observe(this, object : Observer<List<FileBean>> {
            override fun onChanged(list: List<FileBean>) {
                // Both strings are joined with commas in upload order, so two files give
                // "thumb1,thumb2" and "url1,url2". An empty list leaves both null.
                var smallImgUrl: String? = null
                var imgUrl: String? = null
                list.forEach {
                    smallImgUrl = if (smallImgUrl == null) it.thumbImgUrl
                    else smallImgUrl + "," + it.thumbImgUrl
                    imgUrl = if (imgUrl == null) it.url else imgUrl + "," + it.url
                }
                // The action code is written by the branch that opened the dialog. Codes 0, 7, 8
                // and 9 all resolve to orderTransfer. Codes 1 and 5 have no case here, so an
                // upload under either of them sends nothing.
                when (mViewModel?.action) {
                    0, 7, 8, 9 ->
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.orderTransfer(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    // Return and refuse both arrive here as action 6 and need only the note and
                    // the images.
                    6 ->
                        mViewModel!!.orderReturn(mViewModel?.info!!, smallImgUrl, imgUrl)
                    // 工单派单
                    2 ->
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.dispatch(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    // 工单改派
                    3 ->
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.reassignOrder(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    4 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.forward(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    }
                    // 回退工单
                    13 -> {
                        // Fee return is keyed by the order id rather than by a staff member, so it
                        // runs whenever an order is loaded.
                        mViewModel?.workOrder?.value?.id?.let {
                            mViewModel!!.feeOrderReturn(it,
                                    mViewModel?.info!!, smallImgUrl, imgUrl)
                        }
                    }
                    // Fee dispatch (11) and fee re-dispatch (12) pass the loaded order object
                    // along with the picked staff id.
                    11 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.orderDispatch(it, mViewModel?.info!!,
                                    mViewModel?.workOrder?.value, smallImgUrl, imgUrl)
                        }
                    }
                    // 重新指派
                    12 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.orderAgainDispatch(it, mViewModel?.info!!,
                                    mViewModel?.workOrder?.value, smallImgUrl, imgUrl)
                        }
                    }
                    // 完结工单
                    14 ->
                        mViewModel!!.orderCheckFinish(mViewModel?.info!!, mViewModel?.workOrder?.value
                                , smallImgUrl, imgUrl)
                    // Completion (15) and fee cancel (16) unwrap the loaded order with !!, while
                    // the check-finish case just above passes it as nullable.
                    15 ->
                        mViewModel!!.orderComplete(mViewModel?.info!!, mViewModel?.workOrder?.value!!
                                , smallImgUrl, imgUrl)
                    16 ->
                        mViewModel!!.feeOrderCancel(mViewModel?.info!!, mViewModel?.workOrder?.value!!
                                , smallImgUrl, imgUrl)
                }
            }
        })
    }

    /**
     * Answers the delay button (type 20), which calls listProjectOrderConfig. A positive
     * maxOvertimeHour opens the postpone dialog; zero or less shows a snackbar saying the order
     * cannot be delayed.
     */
    private fun observeProjectTimeSetting() {
        mViewModel?.projectTimeSetting?.observe(this, Observer<ProjectTimeSetting> {
            if (it.maxOvertimeHour > 0) {//可以延期
                showPostponeDialog()
            } else {//不能延期
                snackBar("该工单不能延期")
            }
        })
    }

    /**
     * Result of the cancel request. On code "200" the response is marked with data "10000", posted
     * as a sticky EventBus event, and the screen closes. Any other code is ignored here.
     */
    private fun observeIfCancelOrderSucceed() {
        mViewModel?.ifCancelOrderSucceed?.observe(this, Observer<BaseResponse<Any>> {
            when (it.code) {
                "200" -> {
                    // "10000" is the marker that ifRefresh compares against, so overwriting data
                    // turns this response into a refresh request for subscribers.
                    it.data = "10000"
                    EventBus.getDefault().postSticky(it)
                    finish()
                }
            }
        })
    }

    /**
     * 观察访问失败的信息
     */
    private fun observeFailureMessage() {
        // On any failure the loading dialog and the loading view are cleared; the message text
        // itself is not displayed here.
        mViewModel?.failureMessage?.observe(this, Observer<String> {
            dismissLoadingDialog()
            normal()
        })
    }

    /**
     * 添加编辑按钮
     */
    private fun addEditBar() {
        // Appends an edit TextView to the title bar. It is added at most once per activity,
        // because setWorkOrderButton calls it only while ifHaveAddTextBar is false.
        val right_operation: TextView = TextView(this)
        right_operation.text = "编辑"
        right_operation.textSize = 16f
        right_operation.gravity = Gravity.CENTER
        right_operation.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        right_operation.layoutParams = layoutParams
        // Edit opens ReportRepairActivity with type 1 and request code 1. Its RESULT_OK shows a
        // success snackbar and reloads the detail.
        right_operation.setOnClickListener {
            val intent = Intent(this, ReportRepairActivity::class.java)
            // The cast selects the Serializable overload of putExtra; at runtime it throws
            // ClassCastException if the WorkOrder object is not Serializable.
            intent.putExtra("workOrder", mViewModel?.workOrder?.value as Serializable?)
            intent.putExtra("type", 1)
            startActivityForResult(intent, 1)
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(right_operation)
    }

    /**
     * 分享按钮
     */
    private fun addShareBar() {
        // Title-bar share button, added for module types other than 7 and 8; it opens the bottom
        // share sheet.
        val right_operation: TextView = TextView(this)
        right_operation.text = "分享"
        right_operation.textSize = 16f
        right_operation.gravity = Gravity.CENTER
        right_operation.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        right_operation.layoutParams = layoutParams
        right_operation.setOnClickListener {
            showShareDialog()
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(right_operation)
    }

    /**
     * 添加撤单按钮
     */
    private fun addCancelOrder() {
        // Title-bar cancel button. The reason typed into the edit dialog goes to orderCancel, and
        // a "200" result is handled by observeIfCancelOrderSucceed, which closes this screen.
        val tvCancelOrder: TextView = TextView(this)
        tvCancelOrder.text = "撤单"
        tvCancelOrder.textSize = 16f
        tvCancelOrder.gravity = Gravity.CENTER
        tvCancelOrder.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        tvCancelOrder.layoutParams = layoutParams
        tvCancelOrder.setOnClickListener {
            CommonEditDialog(this)
                .show("您确定要撤单么？")
                .setOnSureClickListener { reason ->
                    mViewModel?.orderCancel(reason)
                }
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(tvCancelOrder)
    }


    /**
     * Links the image viewer to Glide. The viewer asks for an image, Glide loads it into a
     * drawable target, and the drawable is set on the viewer's ImageView before the viewer's
     * callback is told the load succeeded.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val simple = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(resource)
                }
            }
            // Binding the request to the activity lets Glide clear it when the activity is
            // destroyed.
            Glide.with(this@WorkOrderDetailActivity).load(src).into(simple)
        }
    }
    /**
     * Adds the viewer as the last child of the root FrameLayout so it draws above the page
     * content. A long press on an image opens the save dialog, and returning true marks the press
     * as handled.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer.apply {
            overlayStatusBar(false)
                .imageLoader(PhotoLoader())
        }
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
        imageViewer.setOnItemLongPressListener { _, imageView ->
            showSavePhotoDialog(imageView)
            true
        }
    }


    /**
     * 订阅流程信息
     */
    private fun observeWorkOrder() {
        // Runs for every detail emission, first load and reloads alike. setButton must run before
        // ifHaveAddTextBar turns true, so that title-bar buttons are added on the first emission
        // only. setFeeOrderView runs last, so for fee types its location text replaces the address
        // written by setBaseInfoView.
        mViewModel?.workOrder?.observe(this, Observer {
            // Leaves the loading view on every emission, not only the first.
            normal()
            setBaseInfoView(it)
            setImageUi()
            setFinishInfoView(it)
            setVideoView()
            setTimeOutView(it)
            setButton(it)

            // From here on the title bar is left as it was after the first load.
            ifHaveAddTextBar = true
            setFeeOrderView(it)
        })
    }

    /**
     * An empty latestFinishTime hides the countdown. Otherwise the remaining time is drawn at once
     * and the per-second job is started again. The deadline must match "yyyy-MM-dd HH:mm:ss",
     * because SimpleDateFormat.parse throws ParseException for other text.
     */
    private fun setTimeOutView(it: WorkOrder) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        if (!TextUtils.isEmpty(it.latestFinishTime)) {
            val time = simpleDateFormat.parse(it.latestFinishTime).time - System.currentTimeMillis()
            setTime()
            timeThread()
        } else {
            findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE

        }
    }

    /**
     * Rebuilds the shared button list on every load, choosing the rule set by module type: 5
     * party-A review, 6 turn-out review, 7 fee handler, 8 fee pool, anything else the repair work
     * order.
     */
    private fun setButton(it: WorkOrder) {
        // The list is reused across reloads, so it is cleared first; without this each refresh
        // would append another copy of every button.
        mViewModel?.buttons?.clear()
        when (mViewModel?.orderModuleType!!) {
            // Module types 5 and 6 also get the share button on the first load, as the default
            // branch does.
            5 -> {
                setPartAButton(it)
                if (!ifHaveAddTextBar) addShareBar()
            }
            6 -> {
                setTurnOutButton(it)
                if (!ifHaveAddTextBar) addShareBar()
            }
            7 -> {
                // Fee types receive the list as a parameter and get no share button.
                mViewModel?.buttons?.let { buttons -> setFeeButton(it, buttons) }
            }
            8 -> {
                mViewModel?.buttons?.let { buttons -> setFeePoolButton(it, buttons) }
            }

            else -> {
                setWorkOrderButton(it)
                if (!ifHaveAddTextBar) addShareBar()
            }
        }

        //无权限 按钮不显示
        if (!mViewModel?.ifCanAction!!) {
            // Without permission to act, every status-derived button is dropped, which also hides
            // the bottom bar below. Title-bar buttons are gated separately inside
            // setWorkOrderButton.
            mViewModel?.buttons?.clear()
        }

        // The bottom bar is hidden when no button is left.
        if (mViewModel?.buttons?.size == 0) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        progressButtonAdapter?.setData(mViewModel?.buttons!!)

        // The more entry appears from four buttons up: with three it is hidden, with four or more
        // it is shown. Its popup lists the entire button list.
        if (mViewModel?.buttons?.size!! >= 4) {
            findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
        }
    }

    /**
     * Fills the header fields. Names are followed by the phone number in a blue font through
     * Html.fromHtml, with the number between full-width brackets.
     */
    private fun setBaseInfoView(it: WorkOrder) {
        findViewById<TextView>(R.id.work_order_title).text = it.title
        findViewById<TextView>(R.id.work_order_code).text = it.id
        findViewById<TextView>(R.id.create_time).text = it.createTime
        findViewById<TextView>(R.id.connect_customer).text = Html.fromHtml(
            it.clientName +
                    "（<font color=#3FA4FF>${it.clientPhone}</font>" + ")"
        )
        findViewById<TextView>(R.id.connect_work_order).text = it.relWorkOrderId
        findViewById<TextView>(R.id.fix_type).text = it.repairTypeName
        findViewById<TextView>(R.id.report_repair_location).text = it.address
        // A null handler name shows "-" instead of a name and phone.
        findViewById<TextView>(R.id.handler_person).text =
            if (it.handlerName == null) {
                "-"
            } else {
                Html.fromHtml(it.handlerName + "（<font color=#3FA4FF>${it.handlerPhone}</font>" + ")")
            }

        findViewById<TextView>(R.id.send_person).text = Html.fromHtml(
            it.submitterName + "（<font color=#3FA4FF>${it.submitterPhone}</font>" + ")"
        )

        // With a customer repair type the description reads "[type]  info", for example "[Leak]
        // Tap drips"; without one only the info is shown.
        val customerRepairTypeName = it.customerRepairTypeName
        if (customerRepairTypeName != null) {
            findViewById<TextView>(R.id.work_order_describe).text = "[$customerRepairTypeName]" + "  ${it.info}"
        } else {
            findViewById<TextView>(R.id.work_order_describe).text = it.info

        }
        // The description group is hidden only when both info and the customer repair type are
        // empty.
        if (TextUtils.isEmpty(it.info) && TextUtils.isEmpty(it.customerRepairTypeName)) {
            findViewById<Group>(R.id.group_describe).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_describe).visibility = View.VISIBLE
        }

        // level is used as an index into levelArray; a null level clears the text.
        findViewById<TextView>(R.id.importance).text =
            if (it.level == null) {
                null
            } else {
                mViewModel?.levelArray?.get(it.level!!)
            }
    }

    /**
     * Chooses the thumbnail string for the report grid. When thumbImgUrl is null and imgUrl is not
     * empty, imgUrl is written into the loaded order, so the grid and later shares both use it.
     */
    private fun setImageUi() {
        if (mViewModel?.workOrder?.value?.thumbImgUrl == null) {
            if (!TextUtils.isEmpty(mViewModel?.workOrder?.value?.imgUrl)) {
                mViewModel?.workOrder?.value?.thumbImgUrl = mViewModel?.workOrder?.value?.imgUrl
            }
        }
        // Only a non-null thumbnail string is pushed to the adapter. The visibility below is
        // decided by emptiness, so a null or empty string hides the section.
        mViewModel?.workOrder?.value?.thumbImgUrl?.let {
            mWorkOrderDetailImageAdapter?.setData(it)
        }
        findViewById<Group>(R.id.group_image).visibility =
            if (TextUtils.isEmpty(mViewModel?.workOrder?.value?.thumbImgUrl)) {
                View.GONE
            } else {
                View.VISIBLE
            }

    }

    /**
     * The whole finish section appears only when the order has a finishDetail; inside it, each
     * subgroup is shown or hidden by its own data.
     */
    private fun setFinishInfoView(it: WorkOrder) {
        if (it.finishDetail != null) {
            findViewById<View>(R.id.layout_finish_info).visibility = View.VISIBLE
            findViewById<View>(R.id.bg_four).visibility = View.VISIBLE
            if (it.finishDetail.repairTypeList != null && it.finishDetail.repairTypeList.size != 0) {
                findViewById<Group>(R.id.group_fix_type).visibility = View.VISIBLE
                fixTypeListAdapter.setData(it.finishDetail.repairTypeList)
            } else {
                findViewById<Group>(R.id.group_fix_type).visibility = View.GONE
            }
            // Visibility is decided by finishDetail.detailList, while the rows come from the
            // order's toolBoxFlows.
            if (it.finishDetail.detailList != null && it.finishDetail.detailList.size != 0) {
                //维修备件
                findViewById<Group>(R.id.group_goods_info).visibility = View.VISIBLE
                selectedGoodsListAdapter.setData(it.toolBoxFlows)
            } else {
                //维修备件
                findViewById<Group>(R.id.group_goods_info).visibility = View.GONE

            }
            // The extra info group is shown only when finish thumbnails exist. The adapter gets
            // the thumbnails, while finishImageClickListener opens finishDetail.imgUrl.
            if (TextUtils.isEmpty(it.finishDetail.thumbImgUrl)) {
                findViewById<Group>(R.id.group_extra_info).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.group_extra_info).visibility = View.VISIBLE
                //维修其他信息
                mReportRepairImageAdapter.setData(it.finishDetail.thumbImgUrl)
            }
            //维修工时
            findViewById<TextView>(R.id.tv_work_order_detail_time).text = "${it.finishDetail.standardHour}"
            //维修耗时
            findViewById<TextView>(R.id.tv_work_order_detail_real_time).text = "${it.finishDetail.actualHour}"
        } else {
            findViewById<View>(R.id.layout_finish_info).visibility = View.GONE
            findViewById<View>(R.id.bg_four).visibility = View.GONE
        }
    }


    /**
     * Shows the audio widgets only when the order has an audioUrl, prepares the shared AudioPlayer
     * singleton and loads that URL. The prepared listener writes the length in whole seconds, so
     * 7,500 ms shows as 7''.
     */
    private fun setVideoView() {
        findViewById<Group>(R.id.group_audio).visibility =
            if (mViewModel?.workOrder?.value?.audioUrl != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<Group>(R.id.group_sound).visibility =
            if (mViewModel?.workOrder?.value?.audioUrl == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        //文件初始化和设置文件链接
        AudioPlayer.getInstance().init(this)
        //音频播放器准备就绪事件
        AudioPlayer.getInstance().setOnMyPreparedListener { player ->
            findViewById<TextView>(R.id.tv_voice_time).text = "${player.duration / 1000}''"
        }
        // The path is set only when there is an audio URL; the singleton is released in onDestroy.
        mViewModel?.workOrder?.value?.audioUrl?.let { AudioPlayer.getInstance().setPath(it) }
    }

    /**
     * Fills the fee-order rows. The fee-only labels are made visible for module types 7 and 8, but
     * their texts and the goods and service totals are written for every module type.
     */
    @SuppressLint("SetTextI18n")
    private fun setFeeOrderView(it: WorkOrder) {
        val moduleType = mViewModel?.orderModuleType
        // Fee-related fields are only shown for module types 7 and 8
        if (moduleType in IntRange(7, 8)) {
            // These rows are switched to visible here and are not hidden anywhere in this
            // activity, so their starting visibility comes from the layout.
            findViewById<TextView>(R.id.tv_fee_status_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fee_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_property_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_property).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_client_materials_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_client_materials).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_appoint_time_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_appoint_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fix_time_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fix_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fee_order_price_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fee_order_price).visibility = View.VISIBLE
            setFeeLocationName(it)
        }

        findViewById<TextView>(R.id.tv_project_name).text = it.projectName
        findViewById<TextView>(R.id.tv_work_order_status).text = it.statusName
        // 0 maps to "否" and 1 to "是". Any other value of isProperty, isClientMaterials,
        // isInstantly or payStatus makes the list lookup throw IndexOutOfBoundsException.
        findViewById<TextView>(R.id.tv_is_property).text = arrayListOf("否", "是")[it.isProperty]
        findViewById<TextView>(R.id.tv_is_client_materials).text =
                arrayListOf("否", "是")[it.isClientMaterials]
        // isInstantly 0 shows the immediate-visit label, and 1 shows the appointment window as
        // "start--end".
        findViewById<TextView>(R.id.tv_appoint_time).text = arrayListOf("立即上门",
            "${it.appointStartTime}--${it.appointEndTime}"
        )[it.isInstantly]
        // repairWorkHour is printed with a minutes suffix.
        findViewById<TextView>(R.id.tv_fix_time).text =
                "${it.repairWorkHour}分钟"
        findViewById<TextView>(R.id.tv_fee_status).text =
                arrayListOf("未支付", "已支付")[it.payStatus]
        findViewById<TextView>(R.id.fee_order_price).text =
                "${it.price.toString().transNum()}元"
        // Totals are summed as Float over the rows. Materials of 12.5 and 30.0 give 42.5 before
        // transNum formatting and the "元" suffix.
        var goodsTotalPrice = 0f
        var serviceTotalPrice = 0f
        // A null or empty material list hides the goods group and leaves its total text unchanged.
        if (it.payMaterialConfigs == null || it.payMaterialConfigs.size == 0) {
            findViewById<Group>(R.id.group_goods).visibility = View.GONE
        } else {
            feeSelectedGoodsListAdapter.setData(it.payMaterialConfigs)
            findViewById<Group>(R.id.group_goods).visibility = View.VISIBLE
            it.payMaterialConfigs.forEach { item ->
                goodsTotalPrice += item.totalPrice
            }
            findViewById<TextView>(R.id.goods_price).text =
                    "${goodsTotalPrice.toString().transNum()}元"
        }
        // Services follow the same rule: null or empty hides the group; otherwise the rows are set
        // and their totalPrice values are summed.
        if (it.payServiceInfos == null || it.payServiceInfos.size == 0) {
            findViewById<Group>(R.id.group_service).visibility = View.GONE
        } else {
            mServiceListAdapter.setData(it.payServiceInfos)
            findViewById<Group>(R.id.group_service).visibility = View.VISIBLE
            it.payServiceInfos.forEach { item ->
                serviceTotalPrice += item.totalPrice
            }
            findViewById<TextView>(R.id.service_price).text =
                    "${serviceTotalPrice.toString().transNum()}元"
        }
    }

    /**
     * Builds the fee-order location as a ">" chain of the non-empty building, floor and space
     * names. "A", "" and "101" give "A>101"; with none of them the text becomes empty.
     */
    private fun setFeeLocationName(item: WorkOrder) {
        val buildName = ArrayList<String?>()
        if (!TextUtils.isEmpty(item.buildName)) {
            buildName.add(item.buildName)
        }
        if (!TextUtils.isEmpty(item.buildFloorName)) {
            buildName.add(item.buildFloorName)
        }
        if (!TextUtils.isEmpty(item.buildSpaceName)) {
            buildName.add(item.buildSpaceName)
        }
        var str = ""
        buildName.forEachIndexed { index, it ->
            if (index == 0) {
                str += it
            } else {
                str = "$str>$it"
            }
        }
        // Replaces the address written by setBaseInfoView; it is reached only for module types 7
        // and 8.
        findViewById<TextView>(R.id.report_repair_location).text = str
    }


    // Fills the action buttons for the work order's status and the user's powers
    private fun setWorkOrderButton(data: WorkOrder) {
        // Button type codes are strings matched in progressButtonClickListener. Status-specific
        // buttons come first, then material supplement and the delay request, and then the
        // title-bar cancel and edit buttons, which are added on the first load only.
        when (data.status) {
            // Status 0 offers forward (13), handle (14) and place order (15) with no permission
            // checks.
            0 -> {

                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转发",
                        "13"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "处理", "14"
                    )
                )

                mViewModel?.buttons?.add(
                    ProgressButton(
                        "下工单", "15"
                    )
                )

            }
            // Statuses 1 and 10 share rules: grab when the repair type is in repairTypeIds, and
            // dispatch with the dispatchOrder power.
            1, 10 -> {
                if (repairTypeIds.contains(data.repairTypeId)) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "抢单",
                            "16"
                        )
                    )
                }
                if (powers.contains("dispatchOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "派单",
                            "1"
                        )
                    )
                }
            }
            2 -> {
                // Accept and refuse are limited to the assigned handler. The safe call on
                // handlerId counts as false when there is no handler. Reassign depends only on the
                // power.
                if (data.handlerId?.equals(PreferenceManager.getUserId()) == true) {
                    if (repairTypeIds.contains(data.repairTypeId)) {
                        mViewModel?.buttons?.add(
                            ProgressButton(
                                "接单",
                                "2"
                            )
                        )
                    }
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "拒单",
                            "17"
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"
                        )
                    )
                }
            }
            // Status 3: the visit button appears only when appointmentFlag is exactly false, so a
            // null flag hides it. The appointment button is always added; the rest need their
            // powers.
            3 -> {
                if (mViewModel?.workOrder?.value?.appointmentFlag == false) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "上门",
                            "3"
                        )
                    )
                }
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "预约",
                        "18"
                    )
                )
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                // The transOrder power adds two buttons: internal transfer (9) and external
                // transfer (24).
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"    //转内部
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"    //转外部
                        )
                    )
                }
                if (powers.contains("coordinationOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"   //协同
                        )
                    )
                }
                if (powers.contains("hurryupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "催单",
                            "10"   //催单
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"    //改派遣
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"    //退单
                        )
                    )
                }
            }
            // Status 4 always offers the visit button, and offers re-appointment (19) only when
            // appointmentFlag is true.
            4 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "上门",
                        "3"
                    )
                )
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                if (mViewModel?.workOrder?.value?.appointmentFlag == true) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "重新预约",
                            "19"
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"    //转内部
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"    //转外部
                        )
                    )
                }
                if (powers.contains("coordinationOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"
                        )
                    )
                }
                if (powers.contains("hurryupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "催单",
                            "10"
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"
                        )
                    )
                }
            }
            // Status 5 always offers complete (7), which opens FinishWorkOrderActivity.
            5 -> {
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "完成",
                        "7"
                    )
                )

                //转内部
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"
                        )
                    )
                }

                if (powers.contains("coordinationOrder")) {
                    //协同
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"
                        )
                    )
                }

            }
            // Status 6 offers only resume (8).
            6 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "恢复",
                        "8"
                    )
                )
            }
            // Statuses 7, 8, 9, 11 and 12 add no status buttons and hide the countdown here as
            // well as in setTime.
            7 -> {
                (findViewById<LinearLayout>(R.id.ll_remainder_timer)).visibility = View.GONE
            }
            8,
            9,
            11,
            12 -> {
                (findViewById<LinearLayout>(R.id.ll_remainder_timer)).visibility = View.GONE
            }
            // Status 15 offers complete (7) and forward (13).
            15 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "完成",
                        "7"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转发",
                        "13"
                    )
                )
            }
        }
        // Material supplement (23) is appended after the status buttons for statuses 7, 8, 11 and
        // 12; status 9 does not get it.
        if (arrayListOf<Int>(
                7,
                8,
                11,
                12
            ).contains(data.status)
        ) {
            //用料补登
            mViewModel?.buttons?.add(
                ProgressButton(
                    "用料补登",
                    "23"
                )
            )
        }
        // The delay request (20) needs both overTimeApplyFlag equal to 1 and the delayApplication
        // power. The flag is read from the LiveData value, which during the observer callback is
        // the same order passed in as data.
        if(mViewModel?.workOrder?.value?.overTimeApplyFlag == 1){
            if(powers.contains("delayApplication")) {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "申请延期",
                        "20"
                    )
                )
            }
        }
        // The cancel button needs permission to act, a status outside 7, 8, 9, 11 and 12, and
        // either the current user as submitter or the cancelOrder power.
        if (mViewModel?.ifCanAction!! && data.status != 7 && data.status != 8 && data.status != 9 && data.status != 11 && data.status != 12) {
            if (mViewModel?.workOrder?.value?.submitterId?.equals(PreferenceManager.getUserId()) == true || powers.contains(
                    "cancelOrder"
                ) == true
            ) {
                // ifHaveAddTextBar is set after the first emission, so title-bar buttons reflect
                // the order as first loaded; a later status change neither adds nor removes them.
                if (ifHaveAddTextBar == false) {
                    addCancelOrder()
                }
            }
        }

        if (mViewModel?.ifCanAction!!) {
            if (mViewModel?.workOrder?.value?.submitterId?.equals(PreferenceManager.getUserId()) == true || powers.contains(
                    "editOrder"
                )
            ) {
                // Edit is offered to the submitter or to holders of editOrder for statuses 0 to 6,
                // 10 and 15.
                if (!ifHaveAddTextBar && mViewModel?.workOrder?.value?.status in listOf(
                        0,
                        1,
                        2,
                        3,
                        4,
                        5,
                        6,
                        10,
                        15
                    )
                ) {
                    addEditBar()
                }
            }
        }
    }

    /**
     * Party-A review (module type 5): status 2 offers pass (27) and reject (28), and status 3
     * offers dispatch (31). No powers are checked.
     */
    private fun setPartAButton(data: WorkOrder) {
        when (data.status) {
            2 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "通过",
                        "27"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "不通过",
                        "28"
                    )
                )
            }
            3 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "派单",
                        "31"
                    )
                )
            }
        }
    }

    /**
     * Turn-out review (module type 6): status 2 offers pass (25) and reject (26), and status 3
     * offers dispatch (30) and transfer to party A (29). No powers are checked.
     */
    private fun setTurnOutButton(data: WorkOrder) {
        when (data.status) {
            2 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "通过",
                        "25"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "不通过",
                        "26"
                    )
                )
            }
            3 -> {
                //派单
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "派单",
                        "30"
                    )
                )
                //转甲方
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转甲方",
                        "29"
                    )
                )
            }
        }
    }


    /**
     * 费用系统按钮
     */
    private fun setFeeButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        // Fee handler buttons for module type 7, each behind its own payment power. It writes into
        // the list passed in, which setButton has just cleared.
        when (item.status) {
            // Statuses 1 and 10 both give grab (41), written as two separate cases.
            1 -> //抢单
                if (powers.contains("paymentHandleRobot")) {
                    buttons.add(ProgressButton("抢单", "41"))
                }

            // Status 3 can offer on-site check (49), return (50) and change appointment (45).
            3 -> {//上门核查、退单、修改预约
                if (powers.contains("paymentHandleCheck")) {
                    buttons.add(ProgressButton("上门核查", "49"))
                }
                if (powers.contains("paymentHandleReback")) {
                    buttons.add(ProgressButton("退单", "50"))
                }
                if (powers.contains("paymentHandleChangeAppoint")) {
                    buttons.add(
                        ProgressButton(
                            "修改预约",
                            "45"
                        )
                    )
                }
            }

            10 -> if (powers.contains(
                    "paymentHandleRobot"
                )
            ) {
                buttons.add(ProgressButton("抢单", "41"))
            }

            // Status 2 can offer accept (47) and refuse (48).
            2 -> {//接单、拒单
                if (powers.contains("paymentHandleAccept")) {
                    buttons.add(ProgressButton("接单", "47"))
                }
                if (powers.contains("paymentHandleRefuse")) {
                    buttons.add(ProgressButton("拒单", "48"))
                }
            }

            // Status 17 can offer finish (52), which runs through orderComplete.
            17 -> {//完成
                if (powers.contains("paymentHandleFinish")) {
                    buttons.add(ProgressButton("完成", "52"))
                }
            }

            // Status 16 can offer edit (51), which opens DoorToDoorServiceActivity with type 2.
            16 -> {//修改
                if (powers.contains("paymentHandleEdit")) {
                    buttons.add(ProgressButton("修改", "51"))
                }
            }
        }
    }

    /**
     * 费用系统池按钮
     */
    private fun setFeePoolButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        // Fee pool buttons for module type 8. Cancel (43) recurs across statuses 1, 2, 3, 10 and
        // 16 behind paymentServiceCancel.
        when (item.status) {
            1, 10 -> {
                if (powers.contains("paymentServiceDispatch")) {//派单
                    buttons.add(ProgressButton("派单", "42"))
                }
                if (powers.contains("paymentServiceCancel")) {//取消
                    buttons.add(ProgressButton("取消", "43"))
                }
            }

            // Statuses 2 and 3 offer re-dispatch (44), change appointment (45) and cancel (43).
            // Change appointment is gated by paymentHandleChangeAppoint, the same power the
            // handler set uses.
            2, 3 -> {
                if (powers.contains("paymentServiceReassignment")) {//重新派单/改派
                    buttons.add(ProgressButton("重派", "44"))
                }
                if (powers.contains("paymentHandleChangeAppoint")) {//修改预约
                    buttons.add(ProgressButton("修改预约", "45"))
                }
                if (powers.contains("paymentServiceCancel")) {
                    buttons.add(ProgressButton("取消", "43"))
                }
            }

            // Status 18 offers close order (46), which runs through orderCheckFinish.
            18 -> {
                if (powers.contains("paymentServiceFinishOrder")) {//结单
                    buttons.add(ProgressButton("结单", "46"))
                }
            }

            // Status 16 offers only cancel.
            16 -> {
                if (powers.contains("paymentServiceCancel")) {//取消
                    buttons.add(ProgressButton("取消", "43"))
                }
            }
        }

    }

    /**
     * Starts the countdown refresh loop.
     */
    private fun timeThread() {
        // The old job is cancelled first, so a reload does not leave two loops running.
        job?.cancel()
        // GlobalScope is not bound to the activity, so the loop runs until it is cancelled here or
        // in onDestroy.
        job = GlobalScope.launch {
            while (true) {
                delay(1000)
                // Views may be touched only on the main thread, so each tick goes through
                // runOnUiThread.
                runOnUiThread { setTime() }
            }
        }
    }

    /**
     * 剩余时间计算
     */
    private fun setTime() {
        // Recomputes the remaining time from the currently loaded order on every tick, so a reload
        // with a new deadline is picked up without restarting the loop.
        val sdf =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        if (TextUtils.isEmpty(mViewModel?.workOrder?.value?.latestFinishTime)) {
            findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE
        } else {
            val d1 = sdf.parse(mViewModel?.workOrder?.value?.latestFinishTime)
            // diff is in milliseconds; a past deadline gives zero or less, which hides the timer.
            val diff = d1.time - System.currentTimeMillis()// 这样得到的差值是毫秒级别
            // Closed statuses hide the timer only for module types outside 5 to 8; a null module
            // type counts as outside that range.
            val closedStatus = mViewModel?.orderModuleType !in 5..8 &&
                    mViewModel?.workOrder?.value?.status in listOf(7, 8, 9, 11, 12)
            if (diff > 0 && !closedStatus) {
                findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.VISIBLE
                // Whole hours, not zero-padded above zero: 5,400,000 ms gives 1, shown as "1", and
                // less than an hour shows "00". Minutes and seconds come from getM_String and
                // getS_String.
                val hour = diff / 1000 / 3600
                findViewById<TextView>(R.id.tv_remainder_hour).text = if (hour == 0L) "00" else hour.toString()
                findViewById<TextView>(R.id.tv_remainder_minute).text = getM_String(diff)
                findViewById<TextView>(R.id.tv_remainder_second).text = getS_String(diff)
            } else {
                findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE
            }
        }

    }

    /**
     * Handles taps on the voice icon, the three contact fields, the more entry and the copy icon.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Plays the recorded audio and swaps the icon for an animation. The completion
            // listener, set again on each tap, stops the animation and restores the static icon.
            R.id.iv_voice -> {
                AudioPlayer.getInstance().play()
                AudioPlayer.getInstance().setOnCompleteListener {
                    findViewById<ImageView>(R.id.iv_phone)?.drawable?.let {
                        (it as AnimationDrawable).stop()
                        findViewById<ImageView>(R.id.iv_phone)?.setImageResource(R.mipmap.icon_work_order_voice_left_three)
                    }
                }
                // The cast and start are wrapped, so a drawable that is not an AnimationDrawable
                // does not crash the tap.
                try {
                    findViewById<ImageView>(R.id.iv_phone)?.setImageResource(R.drawable.mic_anim_left)
                    val animationDrawable = findViewById<ImageView>(R.id.iv_phone)?.drawable as AnimationDrawable?
                    animationDrawable?.start()
                } catch (e: Exception) {

                }
            }
            //联系客户
            R.id.connect_customer -> {
                // Asks for confirmation before dialing the client phone of the loaded order.
                CommonTagDialog(this).show(content = "您要联系该客户么？")
                    .setOnSureClickListener {
                        val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.clientPhone}")
                        val intent = Intent()
                        // ACTION_CALL places the call directly instead of opening the dialer, so
                        // it needs the CALL_PHONE permission; without it the dialer is opened.
                        intent.action = if (ContextCompat.checkSelfPermission(this@WorkOrderDetailActivity, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                        intent.data = data
                        startActivity(intent)
                    }
            }
            //联系分单人员
            R.id.send_person -> {
                // Same confirm-and-dial flow, using the submitter's phone.
                CommonTagDialog(this).show(content = "您要联系该客户么？")
                    .setOnSureClickListener {
                        val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.submitterPhone}")
                        val intent = Intent()
                        intent.action = if (ContextCompat.checkSelfPermission(this@WorkOrderDetailActivity, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                        intent.data = data
                        startActivity(intent)
                    }
            }
            //联系工程师
            R.id.handler_person -> {
                // Same confirm-and-dial flow, using the handler's phone.
                val handleConnectCustomerDialog =
                    CommonTagDialog(this).show(content = "您要联系该工程师么？")
                handleConnectCustomerDialog.setOnSureClickListener {
                    val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.handlerPhone}")
                    val intent = Intent()
                    intent.action = if (ContextCompat.checkSelfPermission(this@WorkOrderDetailActivity, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    intent.data = data
                    startActivity(intent)
                }
            }
            //更多功能
            R.id.ll_more -> {
                showMorePopButtons(findViewById<LinearLayout>(R.id.ll_more))
            }
            // Copies the order code shown in the header to the clipboard.
            R.id.iv_copy -> {
                val cmb =
                    this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                cmb!!.text = findViewById<TextView>(R.id.work_order_code).text
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * 更多按钮
     */
    private fun showMorePopButtons(v: View) {
        // Popup listing the current buttons, 130 dp wide and shifted 130 dp right. It is moved up
        // by 50 dp per button plus 90 dp so it opens above the anchor; with 5 buttons it rises 340
        // dp.
        val popupView =
            View.inflate(this, R.layout.pop_work_order_more_button, null)
        val mPopWindow =
            PopupWindow(dip2px(this, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopWindow.contentView = popupView
        mPopWindow.isOutsideTouchable = true
        mPopWindow.showAsDropDown(
            v,
            dip2px(this, 130f),
            -dip2px(this, mViewModel?.buttons?.size!! * 50f + 90)
        )
        val rcContainer = popupView.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(this)
        // The adapter receives the whole button list, not only the buttons beyond the bottom bar.
        val adapter = MoreButtonAdapter(this, mViewModel?.buttons!!)
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false // 禁止滑动
        // An item click closes the popup and runs that button's action.
        adapter.setItemClickListener(MorePopButtonHandler(mPopWindow, this))

    }




    // Handles a click on a work order's progress button: chooses the action from the button's
    // type and starts the matching dialog, activity or view-model call.
    internal fun progressButtonClickListener(button: ProgressButton, v: View) {
        // Internal visibility lets other classes in the module call it. Branches that accept
        // photos reset staff and info, open a TransferDialog, and store the action code that
        // observeNetImageList reads later.
        when (button.type) {
            "1" -> {
                // Cleared so a staff member or note from an earlier dialog is not reused by this
                // one.
                mViewModel?.staff = null
                mViewModel?.info = ""
                // Dispatch: the people picker opens StaffSelectedActivity with type 2 and request
                // code 5, and camera and graffiti use 6 and 7. onActivityResult routes all three
                // back to this dialog.
                transferDialog = TransferDialog(this, null, "派单").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 2)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            // With photos, the upload runs first and observeNetImageList completes
                            // the dispatch under action 2; without photos, dispatch is called at
                            // once. staff!! expects the dialog to supply a person.
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.dispatch(staff!!.id, info)
                            }
                        }
                // Set right after the dialog opens and before the user can confirm, so the upload
                // observer sees this branch's code.
                mViewModel?.action = 2
            }
            "2" -> {
                // The accept confirmation calls orderReceived; grab (16) makes the same call.
                CommonTagDialog(this).show(content = "您确定要接单么？")
                        .setOnSureClickListener {
                            mViewModel?.orderReceived()
                        }
            }
            "3" -> {
                CommonTagDialog(this).show(content = "您确定要上门么？")
                        .setOnSureClickListener {
                            mViewModel?.arriveDestination()
                        }
            }
            "4" -> {
                // Suspend takes the reason typed into the edit dialog.
                CommonEditDialog(this).show("您确定要挂起该工单么？")
                        .setOnSureClickListener {
                            mViewModel?.suspend(it)
                        }
            }
            "5" -> {
            }
            "6" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "您确定要退单么？").show()
                        .setIfNeedImage(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { _, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderReturn(info)
                            }
                        }
                mViewModel?.action = 6
            }
            "7" -> {
                // Complete opens FinishWorkOrderActivity with request code 3, and its RESULT_OK
                // reloads the detail. The status is passed as text, so 5 becomes "5".
                val intent = Intent(this, FinishWorkOrderActivity::class.java)
                intent.putExtra("workOrderId", mViewModel?.workOrder?.value?.id)
                intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                intent.putExtra("status", mViewModel?.workOrder?.value?.status.toString())
                intent.putExtra("reportRepairType", mViewModel?.workOrder?.value?.orderTypeId)
                startActivityForResult(intent, 3)
            }
            "8" -> {
                CommonTagDialog(this).show(content = "您确定要恢复该工单么？")
                        .setOnSureClickListener { mViewModel?.cancelSuspend() }
            }
            "9" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                // Internal transfer: picker type 1, action 0, finished through orderTransfer.
                transferDialog = TransferDialog(this, null, "转内部").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 1)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderTransfer(staff!!.id, info)
                            }
                        }
                mViewModel?.action = 0
            }
            "24" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                // External transfer differs from internal transfer only by picker type 6 and
                // action 7; both end in orderTransfer.
                transferDialog = TransferDialog(this, null, "转外部").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 6)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderTransfer(staff!!.id, info)
                            }
                        }
                mViewModel?.action = 7
            }
            "12" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                // Reassign: picker type 3, action 3, finished through reassignOrder.
                transferDialog = TransferDialog(this, null, "改派遣")
                        .show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 3)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.reassignOrder(staff!!.id, info)
                            }
                        }

                mViewModel?.action = 3
            }
            "10" -> {
                // Hurry-up needs only a confirmation.
                CommonTagDialog(this).show(content = "催促工程人员！")
                        .setOnSureClickListener {
                            mViewModel?.hurryUpOrder()
                        }
            }
            "11" -> {
                // Coordination stores action 1 and requests a user list with the handler id.
                // observeStaffList then opens a CoordinationDialog for that code.
                showLoadingDialog()
                mViewModel?.action = 1
                mViewModel?.getUserList(mViewModel?.workOrder?.value?.handlerId)
            }
            "13" -> {
                // Forward: picker type 4 receives the order status. Unlike the branches above,
                // staff and info are not cleared first.
                transferDialog = TransferDialog(this, null, "转发").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            val status = mViewModel?.workOrder?.value?.status
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("status", status)
                            intent.putExtra("max", 1)
                            intent.putExtra("type", 4)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.forward(staff!!.id, info)
                            }
                        }

                mViewModel?.action = 4
            }
            "14" -> {
                // Handle: no image option is enabled, so confirming calls processed directly, and
                // action 5 does not reach the upload observer.
                transferDialog = TransferDialog(this, null, "处理").show()
                        .setIfNeedPeople(true)
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            val status = mViewModel?.workOrder?.value?.status
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("status", status)
                            intent.putExtra("max", 1)
                            intent.putExtra("type", 5)
                            startActivityForResult(intent, 5)
                        }
                        .setOnSureClickListener { staff, info, _ ->
                            showLoadingDialog()
                            mViewModel!!.processed(staff!!.id, info)
                        }
                mViewModel?.action = 5
            }
            "15" -> {
                // Place order opens ReportRepairActivity with type 2 and request code 2; RESULT_OK
                // reloads.
                val intent = Intent(this, ReportRepairActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 2)
            }
            "16" -> {
                CommonTagDialog(this).show(content = "您确定要接单么？")
                    .setOnSureClickListener {
                        mViewModel?.orderReceived()
                    }
            }
            "17" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                // Refuse reuses the return flow, orderReturn under action 6; only the dialog title
                // differs.
                transferDialog = TransferDialog(this, null, "您确定要拒接该工单么？").show()
                    .setIfNeedImage(true)
                    .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                    .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                    .setOnSureClickListener { _, info, photoList ->
                        showLoadingDialog()
                        mViewModel?.info = info
                        if (photoList.size > 0) {
                            mViewModel?.uploadMultiType(photoList)
                        } else {
                            mViewModel!!.orderReturn(info)
                        }
                    }

                mViewModel?.action = 6
            }
            "41" -> {
                // Grab for fee orders by order id; the !! requires a loaded order.
                CommonTagDialog(this).show("确认抢单")
                        .setOnSureClickListener {
                            mViewModel?.orderGrab(mViewModel?.workOrder?.value!!.id)
                        }
            }
            "18",
            "19" -> {
                // Appointment and re-appointment open the date picker with no button, and 45
                // passes its button to DaySelectedSureListener. In showAppointmentMarginTime, a
                // missing button books through appointment and type 45 books through
                // orderAppointTime.
                showBirthdaySelectedDialog()
            }
            "45" -> {
                showBirthdaySelectedDialog(button)
            }
            "52" -> {
                orderComplete()
            }
            "49" -> {
                val intent = Intent(this, DoorToDoorServiceActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                startActivity(intent)
            }
            "50" -> {
                cancelFeeOrder("您确定要退回该工单么？")
            }
            "51" -> {
                val intent = Intent(this, DoorToDoorServiceActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                intent.putExtra("type", 2)
                startActivity(intent)
            }
            "23" -> {
                // Material supplement navigates by ARouter path to the storage module, passing the
                // project id and the order id as docNo.
                ARouter.getInstance()
                        .build("/module_storage_room/UseGoodsActivity")
                        .withString("projectId", mViewModel?.workOrder?.value?.projectId)
                        .withString("docNo", mViewModel?.workOrder?.value?.id)
                        .navigation()
            }
            "46" -> {
                orderCheckFinish()
            }
            "47" -> {
                feeAcceptOrder()
            }
            "48" -> {
                cancelFeeOrder("您确定要拒接该工单么？")
            }
            "42" -> {
                dispatchFee()
            }
            "44" -> {
                reDispatchFee()
            }
            "43" -> {
                feeOrderCancel()
            }
            "20" -> {
                // The delay request first loads the project setting, and observeProjectTimeSetting
                // decides whether the dialog opens.
                mViewModel?.listProjectOrderConfig()
            }
            "29" -> {
                turnOutTurnToPartA()
            }
            "25" -> {
                turnOutPass()
            }
            "26" -> {
                turnOutReject()
            }
            "27" -> {
                partAPass()
            }
            "28" -> {
                partAReject()
            }
            "30" -> {
                turnOutDispatch()
            }
            "31" -> {
                partADispatch()
            }
        }
    }



    //维修费
    private fun feeOrderCancel() {
        // Fee cancel: an image dialog under action 16, finished through feeOrderCancel with the
        // loaded order.
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        // Camera and graffiti here forward the dialog's own request code instead of fixed 6 and 7;
        // onActivityResult acts only on codes 1, 2, 3, 5, 6 and 7.
        transferDialog = TransferDialog(this, null, "确认取消订单")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.info = (info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.feeOrderCancel(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.action = (16)
    }

    /**
     * Fee completion: action 15, finished through orderComplete with the loaded order.
     */
    private fun orderComplete() {
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        transferDialog = TransferDialog(this, null, "确认完成")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.info = (info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.orderComplete(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.action = (15)
    }

    /**
     * Fee pool close: action 14, finished through orderCheckFinish.
     */
    private fun orderCheckFinish() {
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        transferDialog = TransferDialog(this, null, "确认接单")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.info = (info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.orderCheckFinish(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.action = (14)
    }

    /**
     * Fee accept has no photo step: a confirmation calls feeOrderReceived with the order id.
     */
    private fun feeAcceptOrder() {
        CommonTagDialog(this)
            .show(title = "您确定要接单么？")
            .setOnSureClickListener {
                getMViewModel()?.feeOrderReceived(getMViewModel()?.workOrder?.value!!.id)
            }

    }

    /**
     * Shared by fee return (50) and fee refuse (48). Only the title differs, and both finish in
     * feeOrderReturn under action 13.
     */
    private fun cancelFeeOrder(title: String) {
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        transferDialog = TransferDialog(this, null, title)
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.info = (info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.feeOrderReturn(getMViewModel()?.workOrder?.value!!.id, info)
                }
            }
        getMViewModel()?.action = (13)
    }

    /**
     * Fee dispatch: picker type 9 with the current handler id as filterUserIds, action 11,
     * finished through orderDispatch.
     */
    private fun dispatchFee() {
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        transferDialog = TransferDialog(this, null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("type", 9)
                intent.putExtra("max", 1)
                intent.putExtra("projectId", getMViewModel()?.workOrder?.value!!.projectId)
                intent.putExtra("filterUserIds", getMViewModel()?.workOrder?.value!!.handlerId)
                // A staff member already chosen in the dialog is sent to the picker as a
                // one-element selectedData list.
                if (it != null) {
                    intent.putExtra("selectedData", arrayListOf(it))
                }
                startActivityForResult(intent,
                    5)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, paths ->

                showLoadingDialog()
                getMViewModel()?.info = (info)
                getMViewModel()?.staff = (staff)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.orderDispatch(staff!!.id,
                        info,
                        getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.action = (11)
    }


    /**
     * 改派-派单
     */
    private fun reDispatchFee() {
        // Fee re-dispatch uses the same picker setup as dispatchFee plus filterMe "1"; action 12
        // finishes through orderAgainDispatch.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "派单").show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 9)
                    intent.putExtra("max", 1)
                    intent.putExtra("projectId", mViewModel?.workOrder?.value!!.projectId)
                    intent.putExtra("filterUserIds",
                        mViewModel?.workOrder?.value!!.handlerId)
                    intent.putExtra("filterMe", "1")
                    if (it != null) intent.putExtra("selectedData", arrayListOf(it))
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        requestCode
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        requestCode
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {
                        mViewModel!!.orderAgainDispatch(staff!!.id, text,
                            mViewModel?.workOrder?.value!!)
                    }
                }
        mViewModel?.action = 12

    }

    /**
     * 转出-落单审核- 通过
     */
    private fun turnOutPass() {
        // Turn-out approval; the party-A pair below makes the same two view-model calls.
        CommonTagDialog(this).show("通过该工单？")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReceived() }
    }

    /**
     * 转出-落单审核-不通过
     */
    private fun turnOutReject() {
        // The typed rejection reason is passed to repairOrderAuditOrderReturn.
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReturn(it) }

    }

    /**
     *转出-转甲方-A方审核-通过
     */
    private fun partAPass() {
        CommonTagDialog(this).show(null, "通过该工单？")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReceived() }
    }

    /**
     *转出-转甲方-A方审核-拒绝
     */
    private fun partAReject() {
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReturn(it) }

    }

    /**
     * 转出-转甲方
     */
    private fun turnOutTurnToPartA() {
        // Transfer to party A: picker type 7, action 8, finished through orderTransfer like
        // internal transfer.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "转甲方")
                .show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 7)
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        6
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        7
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {
                        mViewModel!!.orderTransfer(staff!!.id, text)
                    }
                }
        mViewModel?.action = 8

    }

    /**
     * 转出-派单
     */
    private fun turnOutDispatch() {
        // Turn-out dispatch: picker type 1 and action 0, the same as internal transfer.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "派单").show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                    startActivityForResult(intent,
                        5
                    )
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        6
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        7
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {

                        mViewModel!!.orderTransfer(staff!!.id,
                            text)
                    }
                }
        mViewModel?.action = 0

    }


    /**
     * 甲方派单
     */
    private fun partADispatch() {
        // Party-A dispatch: picker type 8, action 9, also finished through orderTransfer.
        getMViewModel()?.staff = (null)
        getMViewModel()?.info = ("")
        transferDialog = TransferDialog(this, null, "派单").show()
                .setOnSelectedPeopleListener { staff: Staff? ->
                    val intent = Intent(this, StaffSelectedActivity::class.java)
                    intent.putExtra("type", 8)
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", getMViewModel()?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", getMViewModel()?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", getMViewModel()?.workOrder?.value?.handlerId)
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent: Intent, requestCode: Int -> startActivityForResult(intent, 6) }
                .setOnOpenGraffitiListener { intent: Intent, requestCode: Int -> startActivityForResult(intent, 7) }
                .setOnSureClickListener { staff: Staff?, info: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    getMViewModel()?.info = (info)
                    getMViewModel()?.staff = (staff)
                    if (list.size > 0) {
                        getMViewModel()?.uploadMultiType(list)
                    } else {
                        getMViewModel()!!.orderTransfer(staff!!.id, info)
                    }
                }
        getMViewModel()?.action = (9)
    }

    /**
     * 申请延期
     */
    private fun showPostponeDialog() {
        // Returns without a dialog unless both the time setting and the reason type list are
        // loaded.
        getMViewModel()?.projectTimeSetting?.value ?: return
        getMViewModel()?.projectTimeReasonTypeList ?: return
        // The dialog caps the delay at maxOvertimeHour. The chosen type text is parsed as Int, and
        // text that does not parse shows a snackbar instead of sending.
        PostponeDialog(this, "申请延期")
                .setMaxTime(getMViewModel()?.projectTimeSetting?.value!!.maxOvertimeHour)
                .setProjectTimeReasonType(getMViewModel()?.projectTimeReasonTypeList!!)
                .show()
                .setOnSureClickListener { type: String, remark: String, level: OrderLevel ->
                    try {

                        getMViewModel()?.orderOvertimeApply(type.toInt(), remark, level.value)
                    } catch (e: NumberFormatException) {
                        snackBar("您输入的数据不合规")
                    }

                }

    }

    /**
     * 数据请求返回
     */
    private fun observeIfResponseSucceed() {
        // Shared success path for most actions. It always hides the loading dialog; on code "200"
        // it also reloads the detail, shows a toast and posts the response as a sticky "10000"
        // refresh event.
        getMViewModel()?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            if (it.code == "200") {
                getDetailData()
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show()
                it.data = "10000"
                EventBus.getDefault().postSticky(it)
            }
        })
    }

    /**
     * 接受工单详情刷新的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun ifRefresh(response: BaseResponse<Any>) {
        // Reloads when a posted response carries the "10000" marker. data is cast to String, so
        // the event's data has to be a String.
        if (response.data as String == "10000") {
            getDetailData()
        }
    }

    /**
     * 处理流程布局
     */
    private fun observeWorkOrderProcess() {
        // Feeds the process timeline with each emitted record list.
        getMViewModel()?.workOrderProcess?.observe(this, Observer {
            mWorkOrderProcessAdapter?.setData(it)
        })
    }

    /**
     * 获取人员列表数据
     */
    private fun observeStaffList() {
        // When a user list arrives, the stored action code picks the dialog. Code 1 opens a
        // CoordinationDialog; 0, 2, 3, 4 and 5 open a TransferDialog titled for that action with
        // its own sure listener; other codes open nothing.
        getMViewModel()?.staffList?.observe(this, Observer {
            dismissLoadingDialog()
            when (getMViewModel()?.action) {
                0 -> {
                    TransferDialog(this, it, "转单").show()
                            .setOnSureClickListener(TransferSureListener(this))
                }
                1 -> {
                    CoordinationDialog(this, it).show()
                            .setOnSureClickListener(CoordinationSureListener(this))
                }
                2 -> {
                    TransferDialog(this, it, "派单").show()
                            .setOnSureClickListener(DispatchSureListener(this))
                }
                3 -> {
                    TransferDialog(this, it, "改派遣").show()
                            .setOnSureClickListener(ReassignSureListener(this))
                }
                4 -> {
                    TransferDialog(this, it, "转发").show()
                            .setOnSureClickListener(ForwardSureListener(this))
                }
                5 -> {
                    TransferDialog(this, it, "处理").show()
                            .setOnSureClickListener(HandleSureListener(this))
                }
            }
        })
    }

    /**
     * 显示生日选择器
     */
    private fun showBirthdaySelectedDialog(buttom: ProgressButton? = null) {
        // Calendar.MONTH counts from zero, hence the +1. The picker starts on today's date and
        // passes the optional button on to DaySelectedSureListener.
        val mDayPickerView = DaySelectedDialog(this, Calendar.getInstance().get(Calendar.YEAR), "请选择时间", Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE))
        mDayPickerView.show().setOnSureClickListener(DaySelectedSureListener(buttom, this))
    }

    /**
     * 显示预约时间区间选择弹窗
     */
    internal fun showAppointmentMarginTime(day: String, button: ProgressButton? = null) {
        // Bottom sheet of one-hour slots for the chosen day; the button decides which view-model
        // call books the slot.
        val inflater = LayoutInflater.from(this)
        val inputView = inflater.inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val inputDialog = android.app.Dialog(this, R.style.BottomDialogStyle)
        inputDialog.setCancelable(true)
        inputDialog.setCanceledOnTouchOutside(true)
        inputDialog.setContentView(inputView)

        // The window is stretched to full width and pinned to the bottom before showing, the same
        // setup the other bottom sheets use.
        val window = inputDialog.window
        val lp = window?.attributes

        lp?.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        window?.attributes = lp
        val mTimeList = inputView.findViewById<LoopView>(R.id.time)

        val tv = inputView.findViewById<TextView>(R.id.tv_tag)
        tv.text = "请选择时间区间"

        val timeList = ArrayList<String>()
        // For today the first slot starts at the current hour; any other day starts at midnight.
        // day must be in the same format as gety_m_d_String for the comparison to match.
        val i = if (day == gety_m_d_String(System.currentTimeMillis())) {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            0
        }
        //生成从起始小时到23点的每小时时间区间
        for (a in i..23) {
            val a1 = a + 1
            // At 14:20 today the list runs from "14:00-15:00" to "23:00-24:00", ten slots; the
            // last slot always ends at "24:00".
            val time: String = (if (a < 10) "0$a" else a.toString()) + ":00-" + (if (a1 < 10) "0$a1" else a1.toString()) + ":00"
            timeList.add(time)
        }

        val cancel = inputView.findViewById<View>(R.id.cancel) as TextView
        cancel.setOnClickListener { inputDialog.dismiss() }


        val sure = inputView.findViewById<View>(R.id.sure) as TextView
        sure.setOnClickListener {
            // selectedItem indexes timeList. Splitting "09:00-10:00" on "-" gives a start of "day
            // 09:00:00" and an end of "day 10:00:00".
            val safeTime = timeList[mTimeList.selectedItem].split("-")
            val appointmentStartTime = "$day ${safeTime[0]}:00"
            val appointmentEndTime = "$day ${safeTime[1]}:00"


            // Type 45 changes a fee-order appointment through orderAppointTime; any other button,
            // or none, books through appointment.
            if (button?.type == "45") {
                getMViewModel()?.orderAppointTime(appointmentStartTime, appointmentEndTime,
                        getMViewModel()?.workOrder?.value!!)
            } else {
                getMViewModel()?.appointment(appointmentStartTime, appointmentEndTime)
            }

            inputDialog.dismiss()
        }
        //设置选项
        mTimeList.setItems(timeList)
        //设置初始位置
        mTimeList.setInitPosition(0)

        // The sheet is shown only after the items and the starting position are set, so it opens
        // on the first slot.
        inputDialog.show()

    }



    /**
     * Slot list for changing a fee appointment. An empty list falls back to hourly slots with a
     * type-45 button, so the booking still uses orderAppointTime; otherwise the configured windows
     * are offered. Both need configDate.
     */
    private fun observeHourAreaBeanList() {
        // 订阅时刻段信息
        mViewModel?.hourAreaBeanList?.observe(this, Observer {
            if (it.size == 0) {
                mViewModel?.configDate?.let { it1 -> showAppointmentMarginTime(it1, ProgressButton("修改预约", "45")) }
            } else {
                mViewModel?.configDate?.let { it1 -> showAppointmentMarginTimeTwo(it1, it) }
            }
        })
    }

    /**
     * 构造预约信息对话框
     */
    private fun showAppointmentMarginTimeTwo(day: String, hourList: ArrayList<HourAreaBean>) {
        // Same bottom sheet as showAppointmentMarginTime, but the slots come from the configured
        // hour areas and confirming always calls orderAppointTime.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }

        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            dialog.window?.attributes = this
        }

        val time = view.findViewById<LoopView>(R.id.time)
        view.findViewById<TextView>(R.id.tv_tag).text = "请选择时间区间"
        val list = ArrayList<String>()
        // Each item reads "startHourMin-endHourMin"; the split below treats the first "-" as the
        // separator.
        hourList.forEach { list.add(it.startHourMin + "-" + it.endHourMin) }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            val positionText = list[time.selectedItem]
            val splitText = positionText.split("-")
            // Seconds are appended, so a start of "08:30" becomes "day 08:30:00".
            val startTime = "$day ${splitText[0]}:00"
            val endTime = "$day ${splitText[1]}:00"
            mViewModel?.orderAppointTime(startTime, endTime, mViewModel?.workOrder?.value!!)
            dialog.dismiss()
        }
        time.setItems(list)
        time.setInitPosition(0)
        dialog.show()
    }

    /**
     * 保存图片
     */
    @SuppressLint("WrongConstant", "InflateParams", "SetTextI18n")
    private fun showSavePhotoDialog(imageView: ImageView) {
        // Bottom sheet offering to save the image under a long press.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_module_work_order_save_photo, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }
        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            dialog.window?.attributes = this
        }
        dialog.show()
        view.findViewById<TextView>(R.id.save).setOnClickListener {
            imageView.buildDrawingCache(true)
            imageView.buildDrawingCache()
            // The bitmap comes from the view's drawing cache, so the image is saved as displayed
            // in the viewer; the snackbar shows the path of the returned file.
            val bitmap = imageView.getDrawingCache(false)
            snackBar("保存成功：${saveImage(bitmap, this).absolutePath}")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
    }

    /**
     * 对话框 分享
     */
    @SuppressLint("WrongConstant", "InflateParams")
    private fun showShareDialog() {
        // Bottom share sheet with WeChat, WeChat Moments, QQ and cancel entries; each share builds
        // a OnekeyShare from the loaded order and closes the sheet.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_module_work_order_share, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }
        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            dialog.window?.attributes = this
        }
        view.findViewById<TextView>(R.id.we_chart).setOnClickListener {
                OnekeyShare().apply {
                    setPlatform(Wechat.NAME)
                    // The title is building name and address, and the text is repair type and
                    // handler name. Each pair is joined by a space and trimmed, so a missing half
                    // leaves no stray space.
                    setTitle(((if (mViewModel?.workOrder?.value?.buildName == null) "" else mViewModel?.workOrder?.value?.buildName) + " " + mViewModel?.workOrder?.value?.address).trim())
                    setText(((if (mViewModel?.workOrder?.value?.repairTypeName == null) "" else mViewModel?.workOrder?.value?.repairTypeName)
                            + " " + (if (mViewModel?.workOrder?.value?.handlerName == null) "" else mViewModel?.workOrder?.value?.handlerName)).trim())
                    // Without thumbnails, a default image URL is written into the loaded order
                    // itself, so it stays in effect for later shares until the next reload.
                    if (null == mViewModel?.workOrder?.value?.thumbImgUrl || mViewModel?.workOrder?.value?.thumbImgUrl!!.isEmpty()) {
                        mViewModel?.workOrder?.value?.thumbImgUrl = "http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png"
                    }
                    // Only the first comma-separated thumbnail is shared.
                    setImageUrl(mViewModel?.workOrder?.value?.thumbImgUrl?.split(",")?.get(0))
                    setUrl(mViewModel?.workOrder?.value?.orderDetailShareUrl)
                    show(MobSDK.getContext())
                    dialog.dismiss()
                }
        }

        view.findViewById<TextView>(R.id.we_chart_friend).setOnClickListener { shareWechatMoments(this, dialog, it) }
        view.findViewById<TextView>(R.id.qq).setOnClickListener { shareQq(this, dialog, it) }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismissShareDialog(dialog, it) }
        dialog.show()
    }



    /**
     * Same content as the WeChat entry, sent to WeChat Moments; here a null address becomes an
     * empty string.
     */
    private fun shareWechatMoments(activity: WorkOrderDetailActivity, dialog: Dialog, view: View) {
        val oks = OnekeyShare()
        //指定分享平台
        oks.setPlatform(WechatMoments.NAME);


        //标题为楼宇名称及工单地址
        oks.setTitle("${if (activity.mViewModel?.workOrder?.value?.buildName == null) "" else activity.mViewModel?.workOrder?.value?.buildName} ${activity.mViewModel?.workOrder?.value?.address ?: ""}".trim())
        oks.setText("${if (activity.mViewModel?.workOrder?.value?.repairTypeName == null) "" else activity.mViewModel?.workOrder?.value?.repairTypeName} ${if (activity.mViewModel?.workOrder?.value?.handlerName == null) "" else activity.mViewModel?.workOrder?.value?.handlerName}".trim())
        if (activity.mViewModel?.workOrder?.value?.thumbImgUrl == null || activity.mViewModel?.workOrder?.value?.thumbImgUrl!!.isEmpty()) {
            activity.mViewModel?.workOrder?.value?.thumbImgUrl = "http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png"
        }
        oks.setImageUrl(activity.mViewModel?.workOrder?.value?.thumbImgUrl?.split(',')?.get(0))
        oks.setUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)
        oks.show(MobSDK.getContext())
        dialog.dismiss()
    }

    /**
     * QQ share also sets the title URL. It uses the first thumbnail when there is one and, unlike
     * the WeChat paths, writes no default image.
     */
    private fun shareQq(activity: WorkOrderDetailActivity, dialog: Dialog, view: View) {
        val oks = OnekeyShare()
        //指定分享平台
        oks.setPlatform(QQ.NAME)


        //标题为楼宇名称及工单地址
        oks.setTitle("${if (activity.mViewModel?.workOrder?.value?.buildName == null) "" else activity.mViewModel?.workOrder?.value?.buildName} ${activity.mViewModel?.workOrder?.value?.address ?: ""}".trim())
        oks.setTitleUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)
        //分享内容为报修类型及处理人
        oks.setText("${if (activity.mViewModel?.workOrder?.value?.repairTypeName == null) "" else activity.mViewModel?.workOrder?.value?.repairTypeName} ${if (activity.mViewModel?.workOrder?.value?.handlerName == null) "" else activity.mViewModel?.workOrder?.value?.handlerName}".trim())
        //分享缩略图取第一张
        val imgList = activity.mViewModel?.workOrder?.value?.thumbImgUrl?.split(',')
        // split returns at least one element, so this check fails only when the thumbnail string
        // is null.
        if (imgList != null && imgList.isNotEmpty()) {

            oks.setImageUrl(imgList[0])
        }
        oks.setUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)

        oks.show(MobSDK.getContext())
        dialog.dismiss()
    }

    private fun dismissShareDialog(dialog: Dialog, view: View) {

        dialog.dismiss()
    }

    /**
     * Releases the shared audio player, stops EventBus delivery and cancels the countdown loop,
     * which would otherwise keep ticking after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.getInstance().release()
        EventBus.getDefault().unregister(this)
        job?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed sub-screens return nothing to act on.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request 1 is the edit screen: a snackbar anchored to the title confirms the
                // change and the detail is reloaded.
                1 -> {
                    snackBar(findViewById<TextView>(R.id.work_order_title), "修改成功")
                    getDetailData()
                }
                // Request 2 is place order and 3 is complete; both only reload.
                2, 3 -> getDetailData()
                5 -> {
                    // Request 5 returns the picked staff under "selectedStaff". Only the first
                    // entry is used, matching the max of 1 in every picker launch.
                    val selectStaff: ArrayList<Staff> =
                        data?.extras?.getSerializable("selectedStaff") as ArrayList<Staff>
                    if (selectStaff.size > 0) {
                        transferDialog?.setSelectedStaff(selectStaff[0])
                    }
                }
                // Camera result: the dialog gets only a notification, with no data.
                6 -> {
                    transferDialog?.onPicTacked()
                }
                7 -> {
                    if (data == null) {
                        return
                    }
                    // Graffiti result: the edited image path comes back under "key_image_path" and
                    // is handed to the dialog.
                    val imagePath: String? = data.getStringExtra("key_image_path")
                    transferDialog?.picCompressed(imagePath)

                }
            }
        }
    }

    /**
     * 以大图浏览工单图片
     */
    internal fun imageClickListener(position: Int, path: String?, view: View) {
        // Rebuilds the viewer data from the full-size imgUrl list. position comes from the
        // thumbnail grid, so thumbImgUrl and imgUrl must list the images in the same order.
        mVdList = ArrayList()
        viewerContainer = rc_image_container
        val imgList = mViewModel?.workOrder?.value?.imgUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        for (src in imgList!!) {
            val viewData = ViewData()
            viewData.imageSrc = src
            viewData.targetWidth = dip2px(this, 80f)
            viewData.targetHeight = dip2px(this, 80f)
            // Every entry starts at the clicked thumbnail's location with an 80 dp square; the
            // item-changed listener moves the target as the user pages.
            viewData.targetX = location[0]
            viewData.targetY = location[1]
            mVdList.add(viewData)
        }
        imageViewer.viewData(mVdList).watch(position)
    }

    /**
     * 以大图浏览完工图片
     */
    internal fun finishImageClickListener(position: Int, path: String?, view: View) {
        // Same as imageClickListener for the finish photos, using finishDetail.imgUrl and the
        // finish grid.
        mVdList = ArrayList()
        viewerContainer = rc_finish_image_container
        val imgList = mViewModel?.workOrder?.value?.finishDetail?.imgUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        for (src in imgList!!) {
            val viewData = ViewData()
            viewData.imageSrc = src
            viewData.targetWidth = dip2px(this, 80f)
            viewData.targetHeight = dip2px(this, 80f)
            viewData.targetX = location[0]
            viewData.targetY = location[1]
            mVdList.add(viewData)
        }
        imageViewer.viewData(mVdList).watch(position)
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "工单详情"

    /**
     * Back first closes an open image viewer and leaves the screen only when no viewer is shown.
     */
    override fun onBackPressed() {
        if (imageViewer.isShown) {
            imageViewer.cancel()
        } else
            super.onBackPressed()
    }

}
