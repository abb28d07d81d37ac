/*
 * An Android screen that creates a new repair or incident order, edits an existing one, or
 * confirms one, depending on the intent extras. initView wires the grids, the text watchers and
 * the click listeners, and initData reads the extras, registers LiveData observers on
 * ReportRepairViewModel and starts a single location request. Building, room, repair type, staff,
 * report kind, voice path and the original order all live in the ViewModel; picking a higher level
 * clears the levels that depend on it. Results from child screens come back through
 * onActivityResult with request codes 1, 2, 4, 5 and 6. send either calls the ViewModel directly
 * or uploads media first, and the netImageList observer then places the order. A successful order
 * is saved into local history before the screen closes.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.library_dialog.view.loopview.LoopView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.PERMISSION_REQUEST_CODE
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.WorkOrderDao
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.ClientSelectorAdapter
import com.dz.module_work_order.view.adapter.ImportanceContainerAdapter
import com.dz.module_work_order.view.adapter.OrderTypePopAdapter
import com.dz.module_work_order.view.adapter.RepairUserListAdapter
import com.dz.module_work_order.view.adapter.ReportRepairImageAdapter
import com.dz.module_work_order.view.dialog.VoiceIdentifyDialog
import com.dz.module_work_order.viewModel.ReportRepairViewModel
import com.iflytek.cloud.SpeechUtility
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.Utils
import com.luck.picture.lib.viewer.ViewData
import com.bridarex.graffiti.GraffitiActivity
import com.bridarex.graffiti.GraffitiParams
import com.bridarex.lib_audio.utils.AudioPlayer
import kotlinx.android.synthetic.main.activity_module_work_order_report_repair.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Registered with ARouter under this path, so other modules can open the screen by route string
 * instead of by class reference.
 */
@Route(path = "/module_work_order/ReportRepairActivity")
class ReportRepairActivity : BaseActivity<ReportRepairViewModel?>(), View.OnClickListener {
    override fun createViewModule(): ReportRepairViewModel? {
        // Scoped to this activity through ViewModelProvider, so the instance and the selection
        // state it holds outlive configuration changes.
        return ViewModelProvider(this).get(ReportRepairViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_report_repair
    }

    /**
     * Read from the "type" extra in initData, default 0. A value of 1 makes send call editOrder,
     * locks the staff field and labels the button 修改. Any other value with an order present makes
     * send call confirm. A value of 2 also requests a repair type when none is preselected.
     */
    private var type = 0// 1 修改，2 下工单
    /**
     * Three-column grid of importance options. setWorkOrder sets its selection from the order
     * level, and every submit path reads getOrderLevel from it.
     */
    private var mImportanceContainerAdapter: ImportanceContainerAdapter? = null
    private lateinit var mReportRepairImageAdapter: ReportRepairImageAdapter
    /**
     * Rebuilt on every image tap. The viewer's item-changed listener writes screen positions back
     * into it by index, so its size must match the image grid.
     */
    private lateinit var mVdList: ArrayList<ViewData>

    /**
     * Set by openCamera just before the camera launches. The request 4 result reads it to pass the
     * photo path on to the graffiti screen.
     */
    private var takePicFile: File? = null //拍照完成后相片的存放路径
    /**
     * Created lazily by showClientPersonDialog on first use and reused afterwards; clientAdapter
     * is created with it.
     */
    private var clientPop: PopupWindow? = null
    private var clientAdapter: ClientSelectorAdapter? = null
    private var repairUserListPop: PopupWindow? = null
    /**
     * Kept only so onDestroy can shut the location client down.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * Comma-separated permission list read from preferences when the activity is constructed. Only
     * the "dispatchOrder" entry is checked, and it decides whether the staff-selection group is
     * shown.
     */
    private var powers = PreferenceManager.getWorkOrderPower().split(",")
    override fun initView() {
        // Initialises the speech SDK's global utility with an app id before the voice-recognition
        // dialog can be opened.
        SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APP_ID")
        rc_importance_container.layoutManager = GridLayoutManager(this, 3)
        mImportanceContainerAdapter = ImportanceContainerAdapter(this)
        rc_importance_container.adapter = mImportanceContainerAdapter
        // With nested scrolling off, the grid does not take scroll gestures itself and moves
        // together with the rest of the form.
        rc_importance_container.isNestedScrollingEnabled = false
        //图片
        rc_image_container.layoutManager = GridLayoutManager(this, 3)
        mReportRepairImageAdapter = ReportRepairImageAdapter(this)
        rc_image_container.adapter = mReportRepairImageAdapter
        rc_image_container.isNestedScrollingEnabled = false
        mReportRepairImageAdapter.setOnAddImageListener {
            // The add tile opens the album-or-camera chooser. Its result arrives either through
            // MyResultCallback or through request codes 4 and 5.
            showPhotoSelectedDialog()
        }
        //删除图片数据
        mReportRepairImageAdapter.setOnDeleteImageListener {
            // Called after the adapter removes an image. The label shows the remaining count
            // against the limit of nine, for example "(4/9)" after deleting one of five images.
            str_image_num.text = "(${mReportRepairImageAdapter.getImageNum()}/9)"
        }
        // Builds one ViewData per image, all sharing the tapped cell's screen position and an 80dp
        // target size, so the viewer opens from that tile. The item-changed listener below later
        // corrects the position of whichever page is shown.
        mReportRepairImageAdapter.setOnImageItemClickListener { position ->
            mVdList = ArrayList()
            val location = IntArray(2)
            // Uses the adapter position directly as a child index of the RecyclerView.
            rc_image_container.getChildAt(position).getLocationOnScreen(location)

            val dataList = mReportRepairImageAdapter.dataList
            dataList.forEach { s ->
                val vd = ViewData()
                vd.setImageSrc(s)
                vd.setTargetWidth(Utils.dp2px(this, 80f))
                vd.setTargetHeight(Utils.dp2px(this, 80f))
                vd.setTargetX(location[0]) // x
                vd.setTargetY(location[1]) // y
                mVdList.add(vd)
            }

            // Opens the overlay viewer on the tapped image. onBackPressed closes it before leaving
            // the screen.
            imageViewer.viewData(mVdList).watch(position)
        }

        et_problem_detail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Caps the description at 200 characters. For a 205-character paste, the text is
                // trimmed and cut to its first 200 characters. setText fires this watcher again,
                // but by then the length is at most 200, so it does not loop.
                if (et_problem_detail.text.length > 200) et_problem_detail.setText(
                    et_problem_detail.text.toString().trim().take(200)
                )
            }
        })
        et_customer_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit filters the local order history by client name. The result only
                // reaches the popup once showClientPersonDialog has created clientAdapter; before
                // that the safe-call drops it.
                mViewModel?.searchFromHistory(name = et_customer_name.text.toString())?.let { list ->
                    clientAdapter?.setData(list)
                }
            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Same history filtering as the name field, keyed on the phone number instead.
                mViewModel?.searchFromHistory(phone = et_phone.text.toString())?.let { list ->
                    clientAdapter?.setData(list)
                }
            }
        })

        // Prefills the contact with the logged-in user's name and account. The watchers fire but
        // do nothing yet because clientAdapter is still null, and setWorkOrder overwrites both
        // fields when an order is passed in.
        et_customer_name.setText(PreferenceManager.getUserName())
        et_phone.setText(PreferenceManager.getAccount())

        // Must run before the imageViewer calls below, because imageViewer is lateinit and is
        // assigned there.
        addImageViewer()
        location.setOnClickListener(this)
        str_usr_current_address.setOnClickListener(this)
        iv_location.setOnClickListener(this)
        ib_voice_identify.setOnClickListener(this)
        fix_type.setOnClickListener(this)
        bt_send.setOnClickListener(this)
        iv_voice.setOnClickListener(this)
        fix_people.setOnClickListener(this)
        address.setOnClickListener(this)
        bt_bao_xiu.setOnClickListener(this)
        bt_bao_shi.setOnClickListener(this)
        tv_appointment_day.setOnClickListener(this)
        tv_appointment_margin.setOnClickListener(this)
        iv_work_order_type_point_down.setOnClickListener(this)
        fix_people_point.setOnClickListener(this)
        appointment_del.setOnClickListener(this)
        iv_voice_del.setOnClickListener(this)
        // Focus on either client field opens the history popup. The click listeners registered for
        // the same fields in onClick re-show it when it already exists but is hidden.
        et_customer_name.onFocusChangeListener = ClientOnFocusChangeListener()
        et_customer_name.setOnClickListener(this)
        et_phone.setOnClickListener(this)
        et_phone.onFocusChangeListener = ClientPhoneOnFocusChangeListener()

        imageViewer.overlayStatusBar(false)
            .imageLoader(PhotoLoader())
        // When the viewer reports status 3 after a page change, the target for that page is
        // refreshed from its grid cell, so closing animates back to the right tile.
        imageViewer.setOnItemChangedListener { position, drawee ->
            if (imageViewer.getViewStatus() == 3) {
                val view = rc_image_container.getChildAt(position)
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                mVdList[position].setTargetX(location[0])
                mVdList[position].setTargetY(location[1])
            }
        }
        // Overrides the staff label text from the layout.
        tv_fix_people.text = "维  修  人"
    }

    override fun initData() {
        // Requires the launching intent to carry extras; a missing "type" key yields 0.
        type = intent.extras?.getInt("type",0)!!
        // A null order means a brand-new report. A non-null order switches send to edit or confirm
        // and drives setWorkOrder below.
        var order : WorkOrder? = intent.extras?.getSerializable("workOrder") as WorkOrder?
        mViewModel?.workOrder = (order)
        // Every observer is registered before setWorkOrder, getHistoryWorkOrder and the location
        // request, so results those calls trigger have a listener in place.
        observeIfSendSucceed()
        getLocation()
        observeLocationList()
        observeNetImageList()
        observeRepairUserList()
        observeFixTypeList()
        observeIfEditSucceed()
        observeFailureMessage()
        observeOrderLevelList()
        observeInitFixType()
        // Hides the staff picker unless the user's permission list contains "dispatchOrder".
        group_fix_people.visibility = if (!powers.contains("dispatchOrder")) GONE else VISIBLE
        mViewModel?.workOrder?.let { setWorkOrder(it) }
        mViewModel?.getHistoryWorkOrder(this)
    }

    /**
     * A default repair type supplied by the ViewModel is both shown and made the current
     * selection, which satisfies the repair-type check in send.
     */
    private fun observeInitFixType() {
        mViewModel?.initFixType?.observe(this, {
            fix_type.text = it.name
            mViewModel?.selectedFixType = (it)
        })
    }

    private fun observeFailureMessage() {
        // Any failure closes the loading dialog and calls the base class's normal(), leaving the
        // form as it was for another attempt.
        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
            normal()
        })
    }

    private fun observeIfEditSucceed() {
        // A successful edit returns RESULT_OK to the caller and closes the screen.
        mViewModel?.ifEditSucceed?.observe(this, {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * Copies a server order into the views and the ViewModel selections, and adapts the screen to
     * edit or confirm mode.
     */
    private fun setWorkOrder(workOrder: WorkOrder) {
        et_customer_name.setText(workOrder.clientName)
        et_phone.setText(workOrder.clientPhone)
        address.text = workOrder.buildName
        // The readable positionStr is preferred; the raw position is shown only when it is empty.
        if (TextUtils.isEmpty(workOrder.positionStr)) {
            location.text = workOrder.position
        } else {
            location.text = workOrder.positionStr
        }
        if (!TextUtils.isEmpty(workOrder.address)) {
            // Only a three-part address is used, and only its last part. "A>B>Room 3" puts "Room
            // 3" in location_desc; any other number of parts leaves the field untouched.
            val addresses = workOrder.address!!.split(">")
            if (addresses.size == 3) location_desc.setText(addresses[2])
        }
        fix_type.text = workOrder.repairTypeName
        fix_people.text = workOrder.handlerName
        // Prefixes the customer's own repair-type name in brackets, for example "[Leak]  water on
        // floor". Without that name the plain info is shown.
        var orderInfo = if (workOrder.customerRepairTypeName != null) {
            "[${workOrder.customerRepairTypeName}]  ${workOrder.info}"
        } else {
            workOrder.info
        }
        et_problem_detail.setText(orderInfo)

        // Level 1 hides the importance selector. Level 2 selects the first option, and any other
        // value selects the second.
        when (workOrder.level) {
            1 -> {
                group_importance.visibility = GONE
            }
            2 -> {
                group_importance.visibility = VISIBLE
                mImportanceContainerAdapter?.setData(0)
            }
            else -> {
                group_importance.visibility = VISIBLE
                mImportanceContainerAdapter?.setData(1)
            }
        }

        // 预约
        if (!TextUtils.isEmpty(workOrder.appointStartTime) && !TextUtils.isEmpty(workOrder.appointEndTime)) {
            // Expects both times as "<day> HH:mm..." separated by one space. Starts of "<day>
            // 09:30:00" and ends of "<day> 11:00:00" show the day and "09:00-11:00", because the
            // minutes are dropped when the range is rebuilt.
            val start = workOrder.appointStartTime?.split(" ")
            val end = workOrder.appointEndTime?.split(" ")
            val startSplit = start!![1].split(":")
            val endSplit = end!![1].split(":")
            tv_appointment_day.text = start[0]
            tv_appointment_margin.text = "${startSplit[0]}:00-${endSplit[0]}:00"
            appointment_del.visibility = VISIBLE
        }

        //是否可修改维修人
        if (type == 1) {
            // Edit mode keeps the assigned staff member; the field no longer responds to taps or
            // focus.
            fix_people.isClickable = false
            fix_people.isFocusableInTouchMode = false
        }

        //选中地点
        mViewModel?.selectedLocation = (
            Location(workOrder.buildId, workOrder.buildName, null, null, null, null)
        )
        // The room holds only ids and no names, so setRoomTextView is not used here; the location
        // text comes from positionStr or position above.
        mViewModel?.selectedRoom = (Room(workOrder.buildRegionId, null, workOrder.buildFloorId, null, workOrder.buildSpaceId, null))

        //选中故障类型
        workOrder.repairTypeId?.let {
            // The stored id is a string and must be numeric, or toInt throws. The icon switches to
            // the delete variant to show the value can be cleared.
            mViewModel?.selectedFixType = (FixType(id = it.toInt(),name = workOrder.repairTypeName))
            iv_work_order_type_point_down.setImageResource(R.mipmap.icon_circle_del)
        }

        //选中维修人
        workOrder.handlerId?.let {
            // A handler id without a handler name throws here because of the non-null assertion.
            mViewModel?.selectedStaff = (Staff(
                id = workOrder.handlerId!!,
                name = workOrder.handlerName!!
            ))
            fix_people_point.setImageResource(R.mipmap.icon_circle_del)
        }

        //隐藏语音转文字功能
        ib_voice_identify.visibility = GONE
        // In both edit and confirm modes, voice input is hidden and the description cannot be
        // focused by touch.
        et_problem_detail.isFocusableInTouchMode = false

        if (type == 1) bt_send.text = "修改"
        else if (type == 2) bt_send.text = "下工单"

        // 语音
        if (!TextUtils.isEmpty(workOrder.audioUrl)) {
            // Loads the order's recording into the shared player and shows its length in whole
            // seconds, for example 15300 ms as "15''".
            group_voice.visibility = VISIBLE
            AudioPlayer.getInstance().init(this)
            AudioPlayer.getInstance().setPath(workOrder.audioUrl)
            tv_voice_time.text = "${AudioPlayer.getInstance().getDuration() / 1000}''"
        }

        //报修类型
        if (workOrder.orderTypeId == "1") {
            // orderTypeId "1" selects the first report kind (报修); every other value, null
            // included, selects kind 2 (报事), with the same button styling as the onClick handlers.
            mViewModel?.reportRepairType = (1)
            bt_bao_xiu.setTextColor(Color.WHITE)
            bt_bao_xiu.setBackgroundResource(R.drawable.corner_x5_blue_two)
            bt_bao_shi.setTextColor(Color.BLACK)
            bt_bao_shi.setBackgroundResource(R.drawable.corner_x5_blue_four)
        } else {
            mViewModel?.reportRepairType = (2)
            bt_bao_xiu.setTextColor(Color.BLACK)
            bt_bao_xiu.setBackgroundResource(R.drawable.corner_x5_blue_four)
            bt_bao_shi.setTextColor(Color.WHITE)
            bt_bao_shi.setBackgroundResource(R.drawable.corner_x5_blue_two)
        }

        // 图片
        val images = workOrder.imgUrl?.split(",")
        // Existing images fill the grid, for example "a,b" giving "(2/9)". When the order has no
        // images, the add-image group is hidden entirely, so none can be added in this mode.
        if (!TextUtils.isEmpty(workOrder.imgUrl)) {
            mReportRepairImageAdapter.addImages(images!!, false)
            str_image_num.text = "(${images.size}/9)"
        } else {
            group_add_image.visibility = GONE
        }

        //修改维修类型
        if ((mViewModel?.selectedFixType == null) && type == 2) {
            // Only in type 2 with no preselected repair type does the ViewModel get asked to load
            // one.
            mViewModel?.getFixTypeTow()
        }
    }

    /**
     * Fills the form from a local history record picked in the client popup. Unlike setWorkOrder,
     * it restores room names so setRoomTextView can rebuild the location text. The stored
     * repairTypeId must parse as an integer.
     */
    private fun setHistoryWorkOrder(workOrder: com.dz.module_database.work_order.WorkOrder) {
        et_customer_name.setText(workOrder.clientName)
        et_phone.setText(workOrder.clientPhone)
        address.text = workOrder.buildName
        fix_type.text = workOrder.repairTypeName
        fix_people.text = workOrder.handlerName
        et_problem_detail.setText(workOrder.info)
        when (workOrder.level) {
            1 -> {
                group_importance.visibility = GONE
            }
            2 -> {
                group_importance.visibility = VISIBLE
                mImportanceContainerAdapter?.setData(0)
            }
            else -> {
                group_importance.visibility = VISIBLE
                mImportanceContainerAdapter?.setData(1)
            }
        }
        //选中地点
        mViewModel?.selectedLocation = (
            Location(workOrder.buildId, workOrder.buildName, null, null, null, null)
        )
        mViewModel?.selectedRoom = (
            Room(
                workOrder.buildRegionId,
                workOrder.buildRegionName,
                workOrder.buildFloorId,
                workOrder.buildFloorName,
                workOrder.buildSpaceId,
                workOrder.buildSpaceName
            )
        )

        //选中故障类型
        mViewModel?.selectedFixType = (FixType(id = workOrder.repairTypeId.toInt(),name = workOrder.repairTypeName))

        //选中维修人
        if (workOrder.handlerId != null) {
            mViewModel?.selectedStaff = (Staff(
                id = workOrder.handlerId!!,
                name = workOrder.handlerName
            ))
        }
        setRoomTextView(mViewModel?.selectedRoom)
    }

    /**
     * 图片预览
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Creates the full-screen viewer and adds it on top of the form's root view. It stays hidden
     * until an image tile is tapped.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer.overlayStatusBar(false)
            .imageLoader(PhotoLoader())
        root.addView(imageViewer)
    }

    /**
     * Viewer image loader: Glide decodes the source into a drawable, sets it on the view and then
     * notifies the viewer's callback.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: LoadCallback?) {
            val simpleTarget = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(resource)
                }
            }
            // Tied to this activity through Glide.with, so pending loads follow the activity's
            // lifecycle.
            Glide.with(this@ReportRepairActivity).load(src).into(simpleTarget)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the building picker with the last coordinates known to the ViewModel; the
            // choice returns as request 2.
            R.id.iv_location, R.id.address -> { // 位置
                val intent = Intent(this, LocationSelectedActivity::class.java)
                intent.putExtra("latitude",mViewModel?.latitude)
                intent.putExtra("longitude",mViewModel?.longitude)
                startActivityForResult(intent, 2)
            }
            R.id.location -> { // 选择楼层房间
                // Opens the floor and room picker, which needs a building to be chosen first.
                setLocation()
            }
            R.id.str_usr_current_address -> { // 使用当前定位到的位置
                group_location.visibility = GONE
                // Uses the first nearby building found by the location request. If a different
                // building was already selected, the room, repair type, staff and their texts are
                // cleared first, since they belonged to the old building. With nothing selected
                // before, nothing is cleared.
                if (mViewModel?.locationList?.value != null) {
                    if (mViewModel?.locationList?.value?.size!! > 0) {
                        if (mViewModel?.selectedLocation != null) {
                            if (mViewModel?.selectedLocation?.id != mViewModel?.locationList?.value?.get(0)?.id) {
                                mViewModel?.selectedRoom = (null)
                                mViewModel?.selectedFixType = (null)
                                mViewModel?.selectedStaff = (null)
                                location.text = null
                                fix_type.text = null
                                fix_people.text = null
                            }
                        }
                        mViewModel?.selectedLocation = (mViewModel?.locationList?.value?.get(0))
                        // Shows the address and name separated by two spaces, matching the address
                        // shown by the request 2 result.
                        address.text = "${mViewModel?.selectedLocation?.address}  ${mViewModel?.selectedLocation?.name}"
                    }
                }
            }
            R.id.ib_voice_identify -> {
                // Recognised speech replaces the description, and the recording's path is kept for
                // upload in send.
                VoiceIdentifyDialog(this)
                    .setOnSureClickListener { text, path, time ->
                        et_problem_detail.setText(text)
                        group_voice.visibility = VISIBLE
                        mViewModel?.voicePath = (path)
                        tv_voice_time.text = "${time}''"
                    }
            }
            R.id.fix_type -> { // 维修类型
                // A repair type can only be picked after a room. The list loads asynchronously,
                // and observeFixTypeList closes the loading dialog and opens the popup.
                if (mViewModel?.selectedRoom == null) {
                    location.snackBar("请选择报修位置")
                } else {
                    showLoadingDialog()
                    mViewModel?.getFixType()
                }
            }
            R.id.iv_voice -> {
                // The prepared listener starts playback and the microphone frame animation, and
                // the completion listener stops the animation and restores the static icon. Both
                // are attached to the shared player before setPath.
                AudioPlayer.getInstance().init(this)
                //准备监听器 确认准备成功并播放的回调接口
                AudioPlayer.getInstance().setOnMyPreparedListener(AudioPlayer.PreparedListener {
                    AudioPlayer.getInstance().play() //播放
                    //实现帧动画
                    iv_phone.setImageResource(R.drawable.mic_anim_left)
                    val animationDrawable = iv_phone.drawable
                    animationDrawable as AnimationDrawable
                    animationDrawable.start()
                })

                var path : String? = null
                // The existing order's audio URL takes precedence; otherwise the locally recorded
                // voicePath plays.
                if (!TextUtils.isEmpty(mViewModel?.workOrder?.audioUrl)) {
                    path = mViewModel?.workOrder?.audioUrl
                }
                if (!TextUtils.isEmpty(path)) {
                    AudioPlayer.getInstance().setPath(mViewModel?.workOrder?.audioUrl)
                } else {
                    AudioPlayer.getInstance().setPath(mViewModel?.voicePath)
                }
                AudioPlayer.getInstance().setOnCompleteListener {
                    //播放完毕恢复初始状态
                    val animationDrawable1 = iv_phone.drawable
                    animationDrawable1 as AnimationDrawable
                    animationDrawable1.stop()
                    iv_phone.setImageResource(R.mipmap.icon_work_order_voice_left_three)
                }
            }
            R.id.bt_send -> { // 发送
                send()
            }
            R.id.fix_people -> { // 派给维修人
                selectedRepairUser()
            }
            R.id.et_customer_name -> {
                // Only re-shows an existing popup. While clientPop is null the comparison is
                // false, and the focus listener handles first creation.
                if (clientPop?.isShowing == false) showClientPersonDialog(findViewById(R.id.line_client_name))
            }
            R.id.et_phone -> {
                if (clientPop?.isShowing == false) showClientPersonDialog(findViewById(R.id.line_client_phone))
            }
            R.id.bt_bao_xiu -> {
                // Switching the report kind clears the repair type and staff, so no selection made
                // under the other kind stays, and resets both selector icons.
                mViewModel?.reportRepairType = (1)
                mViewModel?.selectedFixType = (null)
                mViewModel?.selectedStaff = (null)
                fix_type.text = ""
                fix_people.text = ""
                bt_bao_xiu.setTextColor(Color.WHITE)
                bt_bao_xiu.setBackgroundResource(R.drawable.corner_x5_blue_two)
                bt_bao_shi.setTextColor(Color.BLACK)
                bt_bao_shi.setBackgroundResource(R.drawable.corner_x5_blue_four)
                fix_people_point.setImageResource(R.mipmap.icon_point_down)
                iv_work_order_type_point_down.setImageResource(R.mipmap.icon_point_down)
            }
            R.id.bt_bao_shi -> {
                mViewModel?.reportRepairType = (2)
                mViewModel?.selectedFixType = (null)
                mViewModel?.selectedStaff = (null)
                fix_type.text = ""
                fix_people.text = ""
                bt_bao_xiu.setTextColor(Color.BLACK)
                bt_bao_xiu.setBackgroundResource(R.drawable.corner_x5_blue_four)
                bt_bao_shi.setTextColor(Color.WHITE)
                bt_bao_shi.setBackgroundResource(R.drawable.corner_x5_blue_two)
                fix_people_point.setImageResource(R.mipmap.icon_point_down)
                iv_work_order_type_point_down.setImageResource(R.mipmap.icon_point_down)
            }
            R.id.tv_appointment_day -> { // 预约时间
                // Picks the day first; the dialog's confirm handler then opens the hour-range
                // picker straight away.
                showBirthdaySelectedDialog()
            }
            R.id.tv_appointment_margin -> { // 选择预约时间段
                showAppointmentMarginTime()
            }
            R.id.iv_work_order_type_point_down -> {//维修类型删除
                // Clearing the repair type also clears the staff member, because staff were chosen
                // with that repair type as a filter in selectedRepairUser.
                fix_type.text = ""
                mViewModel?.selectedFixType = (null)
                iv_work_order_type_point_down.setImageResource(R.mipmap.icon_point_down)
                fix_people.text = ""
                mViewModel?.selectedStaff = (null)
                fix_people_point.setImageResource(R.mipmap.icon_point_down)
            }
            R.id.fix_people_point -> {//维修人删除
                fix_people.text = ""
                mViewModel?.selectedStaff = (null)
                fix_people_point.setImageResource(R.mipmap.icon_point_down)
            }
            R.id.appointment_del -> { // 预约时间删除
                // Clears both parts of the appointment. send then submits no appointment times.
                tv_appointment_day.text = ""
                tv_appointment_margin.text = ""
                appointment_del.visibility = GONE
            }
            R.id.iv_voice_del -> {
                // Drops the recorded voice, so send treats the order as having no audio unless
                // images remain.
                group_voice.visibility = GONE
                mViewModel?.voicePath = (null)
                tv_voice_time.text = ""
            }
        }
    }

    /**
     * Opens the day picker at today. Each returned value loses its last character, and single
     * digits gain a leading zero, so a month of "7" plus one trailing character becomes "07". The
     * result is written as y-m-d.
     */
    private fun showBirthdaySelectedDialog() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the +1.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val day = Calendar.getInstance().get(Calendar.DATE)
        DaySelectedDialog(
            this, year,
            "请选择时间", month, day
        )
            .show()
            .setOnSureClickListener { year, month, day ->
                val y = year.substring(0, year.length - 1)
                var m = month.substring(0, month.length - 1)
                var d = day.substring(0, day.length - 1)
                m = if (m.length == 1) "0$m" else m
                d = if (d.length == 1) "0$d" else d
                tv_appointment_day.text = "$y-$m-$d"
                appointment_del.visibility = VISIBLE
                showAppointmentMarginTime()
            }

    }

    /**
     * Bottom-sheet list of one-hour slots. When the chosen day equals today as formatted by
     * gety_m_d_String, slots start at the current hour; otherwise, including an empty day, they
     * start at 0. At 14:xx today this gives ten slots, "14:00-15:00" through "23:00-24:00".
     */
    private fun showAppointmentMarginTime() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val mDialog = Dialog(this, R.style.BottomDialogStyle)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setContentView(view)
        val window = mDialog.window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        window?.setAttributes(layoutParams)
        val timeLoop = view.findViewById<LoopView>(R.id.time)
        val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
        tv_tag.text = "请选择时间区间"
        val hourMargins = ArrayList<String>()
        var time = if (tv_appointment_day.text.toString() != gety_m_d_String(System.currentTimeMillis())) 0 else Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        for (i in time..23) {
            // Zero-pads both hours, so 9 becomes "09:00-10:00". send later splits this text on
            // "-".
            hourMargins.add("${if (i < 10) "0${i}" else i}:00-${if (i + 1 < 10) "0${i+1}" else (i+1)}:00")
        }
        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener {
            mDialog.dismiss()
        }
        val sure = view.findViewById<TextView>(R.id.sure)
        sure.setOnClickListener {
            // The wheel index maps straight into hourMargins, which was also passed to setItems.
            tv_appointment_margin.text = hourMargins[timeLoop.selectedItem]
            appointment_del.visibility = VISIBLE
            mDialog.dismiss()
        }
        timeLoop.setItems(hourMargins)
        timeLoop.setInitPosition(0)
        mDialog.show()
    }

    /**
     * 查找历史订单
     */
    private fun showClientPersonDialog(v: View) {
        // Later calls only re-show the existing popup. The first call builds it at the width of
        // fix_people_line, defers showing until the anchor has been laid out, and fills it with
        // the full history list. Picking an entry fills the form through setHistoryWorkOrder.
        if (clientPop != null) {
            clientPop?.showAsDropDown(v)
            return
        }
        val pop = View.inflate(this, R.layout.pop_work_order_client, null)
        clientPop = PopupWindow(findViewById<View>(R.id.fix_people_line).width, ViewGroup.LayoutParams.WRAP_CONTENT)
        clientPop!!.contentView = pop
        clientPop?.isOutsideTouchable = true
        v.post {
            clientPop?.showAsDropDown(v)
        }
        // Unfiltered history. The text watchers replace the list later with filtered results.
        val historyList = mViewModel?.getHistoryOrderList()

        val rc_container = pop.findViewById<RecyclerView>(R.id.rc_container)
        rc_container.layoutManager = LinearLayoutManager(this)
        clientAdapter = ClientSelectorAdapter(this)
        rc_container.adapter = clientAdapter
        rc_container.isNestedScrollingEnabled = false

        clientAdapter?.setOnItemSelectedListener {
            setHistoryWorkOrder(it)
            clientPop?.dismiss()
        }
        historyList?.let {
            clientAdapter?.setData(it)
        }
    }

    /**
     * 选择维修人
     */
    private fun selectedRepairUser() {
        // Checks repair type, then room, then building, stopping at the first one missing. It then
        // opens staff selection limited to one person and filtered by the chosen location ids and
        // repair type. The choice returns as request 6.
        if (mViewModel?.selectedFixType == null) {
            location.snackBar("请选择维修类型")
            return
        }
        if (mViewModel?.selectedRoom == null) {
            location.snackBar("请选择报修位置")
            return
        }
        if (mViewModel?.selectedLocation == null) {
            location.snackBar("请选择关联位置")
            return
        }
        val intent = Intent(this, StaffSelectedActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("max", 1)
        intent.putExtra("buildFloorId",mViewModel?.selectedRoom?.buildFloorId)
        mViewModel?.selectedLocation?.id?.let { intent.putExtra("buildId", it.toString()) }
        intent.putExtra("buildRegionId",mViewModel?.selectedRoom?.buildRegionId)
        intent.putExtra("buildSpaceId",mViewModel?.selectedRoom?.buildSpaceId)
        mViewModel?.selectedFixType?.id?.let { intent.putExtra("repairTypeId", it.toString()) }
        intent.putExtra("projectId",mViewModel?.workOrder?.projectId)
        //跳转到维修人列表
        startActivityForResult(intent, 6)
    }

    /**
     * @name   setLocation 设置位置
     */
    private fun setLocation() {
        // A building with an id is required because its id is passed to the room search as
        // "locationId".
        if (mViewModel?.selectedLocation == null || mViewModel?.selectedLocation?.id == null) {
            location.snackBar("请选择关联位置")
            return
        }

        val intent = Intent(this@ReportRepairActivity, FloorAndRoomSearchingActivity::class.java)
        // A null address is replaced by an empty string so the "name" extra does not start with
        // "null".
        if (mViewModel?.selectedLocation?.getAddress() == null) {
            mViewModel?.selectedLocation?.setAddress("")
        } else {
            mViewModel?.selectedLocation?.setAddress(mViewModel?.selectedLocation?.getAddress())
        }
        intent.putExtra("name", "${mViewModel?.selectedLocation?.getAddress()}  ${mViewModel?.selectedLocation?.getName()}")
        intent.putExtra("locationId", mViewModel?.selectedLocation?.id)
        // The current room is passed along with the building, and the picked room returns as
        // request 1.
        intent.putExtra("selectedRoom", mViewModel?.selectedRoom)
        startActivityForResult(intent, 1)
    }

    /**
     * @name   send 发送
     */
    private fun send() {
        // Validates in a fixed order and stops at the first failure: client name present and at
        // most 16 characters after trimming, repair type, building, room, and a complete
        // appointment. A day without a time range is rejected; a range without a day is ignored.
        if (et_customer_name.text.toString().trim().length == 0) {
            et_customer_name.snackBar("请输入客户名称")
            return
        }
        if (et_customer_name.text.toString().trim().length > 16) {
            snackBar("客户名称不能超过16个字符")
            return
        }
        if (mViewModel?.selectedFixType == null) {
            et_customer_name.snackBar("请选中维修类型")
            return
        }
        if (mViewModel?.selectedLocation == null) {
            et_customer_name.snackBar("请选择位置楼栋")
            return
        }
        if (mViewModel?.selectedRoom == null) {
            et_customer_name.snackBar("请选择详细地址")
            return
        }
        if (tv_appointment_day.text.toString().length > 0 && tv_appointment_margin.text.toString().trim().length == 0) {
            et_customer_name.snackBar("请选择完整预约时间")
            return
        }
        // The loading dialog stays up until a result observer or the failure observer closes it.
        showLoadingDialog("上传中...")
        var appointStartTime : String? = null
        var appointEndTime : String? = null
        if (tv_appointment_day.text.toString().length > 0) {
            // For day "D" and range "09:00-10:00", this yields "D 09:00:00" and "D 10:00:00".
            val time = tv_appointment_margin.text.toString().split("-")// 00:00-01:00
            // 预约开始时间
            val startTime = "${tv_appointment_day.text.toString()} ${time[0]}:00"
            appointStartTime = startTime
            // 预约结束时间
            val endTime = "${tv_appointment_day.text.toString()} ${time[1]}:00"
            appointEndTime = endTime
        }
        //判断是修改还是派单还是新订单
        if (mViewModel?.workOrder != null) {
            //派单或修改
            if (type == 1) {
                // Edit and confirm both send the same form fields, and the result arrives through
                // ifEditSucceed. The level assertion relies on the adapter created in initView.
                mViewModel?.editOrder(
                    address.text.toString().trim(),//报修地址详细地址
                    location.text.toString().trim(),//报修位置
                    location_desc.text.toString().trim(),//位置描述
                    et_customer_name.text.toString().trim(),//客户名称
                    et_phone.text.toString().trim(),//联系电话
                    mImportanceContainerAdapter?.getOrderLevel()!!,//订单重要等级
                    appointStartTime,//预约开始时间
                    appointEndTime//预约结束时间
                )
            } else {
                //确认单
                mViewModel?.confirm(
                    address.text.toString().trim(),//报修地址详细地址
                    location.text.toString().trim(),//报修位置
                    location_desc.text.toString().trim(),//位置描述
                    et_customer_name.text.toString().trim(),//客户名称
                    et_phone.text.toString().trim(),//联系电话
                    mImportanceContainerAdapter?.getOrderLevel()!!,//订单重要等级
                    appointStartTime,//预约开始时间
                    appointEndTime//预约结束时间
                )
            }
        } else {
            // A new order without images or voice is placed directly, but only when the building
            // has a name. With any media, the files are uploaded first and the netImageList
            // observer places the order with the returned URLs.
            if (mReportRepairImageAdapter.getImageNum() == 0 && mViewModel?.voicePath == null) {
                mViewModel?.selectedLocation?.getName()?.let {
                    mViewModel?.orders(
                        title = et_title.text.toString().trim(),//订单标题
                        clientName = et_customer_name.text.toString().trim(),//客户名称
                        clientPhone = et_phone.text.toString().trim(),//联系电话
                        buildName = it,//位置名称
                        level = mImportanceContainerAdapter?.getOrderLevel()!!,//订单重要等级
                        info = et_problem_detail.text.toString().trim(),//订单详细信息
                        address = location_desc.text.toString().trim(),//位置描述
                        position = location.text.toString().trim(),//报修位置
                        appointStartTime = appointStartTime,//预约开始时间
                        appointEndTime = appointEndTime//预约结束时间
                    )
                }

            } else {
                mViewModel?.uploadMultiType(mReportRepairImageAdapter.dataList, mViewModel?.voicePath)
            }
        }
    }

    /**
     * @name   observeRepairUserList 观察维修人列表
     */
    private fun observeRepairUserList() {
        // Each emission of the staff list closes the loading dialog and builds a fresh popup.
        mViewModel?.repairUserList?.observe(this, {
            dismissLoadingDialog()
            showRepairUserListDialog()
        })
    }

    /**
     * @name   showRepairUserListDialog 展示维修人列表
     */
    private fun showRepairUserListDialog() {

        // Creates a new PopupWindow each time and keeps only the latest in repairUserListPop,
        // which onDestroy dismisses. Showing waits for the anchor's layout pass.
        val pop = View.inflate(this, R.layout.pop_work_order_type, null)
        repairUserListPop = PopupWindow(findViewById<View>(R.id.fix_people_line).width, ViewGroup.LayoutParams.WRAP_CONTENT)
        repairUserListPop!!.contentView = pop
        repairUserListPop?.isOutsideTouchable = true
        findViewById<View>(R.id.fix_people_line).post {
            repairUserListPop?.showAsDropDown(findViewById<View>(R.id.fix_people_line))
        }

        val rc_container = pop.findViewById<RecyclerView>(R.id.rc_container)
        val view_bg = pop.findViewById<View>(R.id.view_bg)
        rc_container.layoutManager = LinearLayoutManager(this)
        // The adapter gets the list value current at this moment. The selection index below reads
        // back from the same LiveData value.
        val adapter = mViewModel?.repairUserList?.value?.let { RepairUserListAdapter(this, it) }
        rc_container.adapter = adapter
        rc_container.isNestedScrollingEnabled = false
        view_bg.setOnClickListener {
            repairUserListPop?.dismiss()
        }
        adapter?.setOnItemSelectedListener { position ->
            fix_people.text = mViewModel?.repairUserList?.value?.get(position)?.name
            mViewModel?.selectedStaff = (mViewModel?.repairUserList?.value?.get(position))
            repairUserListPop?.dismiss()
        }
    }

    /**
     * @name   observeNetImageList 观察网络图片列表
     */
    private fun observeNetImageList() {
        // Splits uploaded files into one audio URL and comma-joined image lists. For [image a with
        // thumbnail at, audio v, image b with thumbnail bt] it sends thumbImgUrl "at,bt", imgUrl
        // "a,b" and audioUrl "v". With several audio files, only the last one is kept.
        mViewModel?.netImageList?.observe(this, { list ->
            var image: String? = null
            var images: String? = null
            var audio: String? = null
            list.forEachIndexed { index, fileBean ->
                if (fileBean.fileType == "audio") {
                    audio = fileBean.url
                } else {
                    // The first image sets the string, and each later one appends ",url", so there
                    // is no leading comma.
                    image = if (image == null) fileBean.thumbImgUrl else image + "," + fileBean.thumbImgUrl
                    images = if (images == null) fileBean.url else images + "," + fileBean.url
                }

            }
            var appointStartTime : String? = null
            var appointEndTime : String? = null
            // Rebuilt from the views at upload completion, with the same rules as send.
            if (tv_appointment_day.text.toString().length > 0) {
                val time = tv_appointment_margin.text.toString().split("-")// 00:00-01:00
                // 预约开始时间
                val startTime = "${tv_appointment_day.text.toString()} ${time[0]}:00"
                appointStartTime = startTime
                // 预约结束时间
                val endTime = "${tv_appointment_day.text.toString()} ${time[1]}:00"
                appointEndTime = endTime
            }
            mViewModel?.selectedLocation?.name?.let {
                mViewModel?.orders(
                    title = et_title.text.toString().trim(),//订单标题
                    clientName = et_customer_name.text.toString().trim(),//客户名称
                    clientPhone = et_phone.text.toString().trim(),//联系电话
                    buildName = it,//位置名称
                    level = mImportanceContainerAdapter?.getOrderLevel()!!,//订单重要等级
                    info = et_problem_detail.text.toString().trim(),//订单详细信息
                    address = location_desc.text.toString().trim(),//位置描述
                    position = location.text.toString().trim(),//报修位置
                    thumbImgUrl = image,//订单图片 缩略图
                    imgUrl = images,//订单图片列表
                    audioUrl = audio,//订单语音
                    appointStartTime = appointStartTime,//预约开始时间
                    appointEndTime = appointEndTime//预约结束时间
                )
            }
        })
    }

    /**
     * 获取定位
     */
    private fun getLocation() {
        // 初始化定位
        val mLocationClient = AMapLocationClient(this)
        // Runs one high-accuracy location request. Its callback asks the ViewModel for nearby
        // buildings, which reach observeLocationList. The client is kept in locationClient for
        // onDestroy.
        locationClient = mLocationClient
        // 初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 获取一次定位结果,该方法默认为false
        mLocationOption.isOnceLocation = true
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        // 设置定位监听
        mLocationClient.setLocationListener {
            if (it != null) {
                mViewModel?.getBuildInfoListByLatLon(it.latitude, it.longitude)
            }
        }

        mLocationClient.startLocation()
    }

    /**
     * @name   observeLocationList 观察位置列表
     */
    private fun observeLocationList() {
        // Offers only the first nearby building as a suggestion, using an empty address when none
        // exists; an empty list hides the suggestion.
        mViewModel?.locationList?.observe(this, {
            if (it.size > 0) {
                group_location.visibility = VISIBLE
                tv_address.text = if (it[0].address == null) "" else it[0].address
                tv_location.text = it[0].name
            } else {
                group_location.visibility = GONE
            }
        })
    }

    /**
     * @name   observeIfSendSucceed 观察是否下单成功
     */
    private fun observeIfSendSucceed() {
        // A "200" code saves this client's details into local history under the current user id
        // and then closes the screen, without setting a result. Any other code shows the server
        // message, if present, and keeps the form open.
        mViewModel?.ordersReturn?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                // Matches on user id and trimmed client name; only the first match is updated.
                // Each list() call runs the query again.
                var workOrder = GreenDaoManager.getInstance(this,PreferenceManager.getUserId()).session.workOrderDao.queryBuilder()
                    .where(WorkOrderDao.Properties.UserId.eq(PreferenceManager.getUserId()),
                        WorkOrderDao.Properties.ClientName.eq(et_customer_name.text.toString().trim())).build()
                if (workOrder.list().size > 0) {
                    val order = workOrder.list()[0]
                    order.clientName = et_customer_name.text.toString().trim()
                    order.clientPhone = et_phone.text.toString().trim()
                    order.buildId = mViewModel?.selectedLocation?.id
                    order.buildName = mViewModel?.selectedLocation?.name
                    order.buildFloorId = mViewModel?.selectedRoom?.buildFloorId
                    order.buildFloorName = mViewModel?.selectedRoom?.buildFloorName
                    order.buildRegionId = mViewModel?.selectedRoom?.buildRegionId
                    order.buildRegionName = mViewModel?.selectedRoom?.buildRegionName
                    order.buildSpaceId = mViewModel?.selectedRoom?.buildSpaceId
                    order.buildSpaceName = mViewModel?.selectedRoom?.buildSpaceName
                    order.handlerId = mViewModel?.selectedStaff?.id
                    order.handlerName = mViewModel?.selectedStaff?.name
                    // toString on the nullable id would store "null", but send only proceeds with
                    // a repair type selected.
                    order.repairTypeId = mViewModel?.selectedFixType?.id.toString()
                    order.repairTypeName = mViewModel?.selectedFixType?.name
                    order.orderTypeId = mViewModel?.reportRepairType.toString()
                    order.userId = PreferenceManager.getUserId()
                    GreenDaoManager.getInstance(this,PreferenceManager.getUserId()).session.workOrderDao.update(order)
                } else {
                    // No history entry for this client yet, so a new row is inserted with the same
                    // fields as the update branch.
                    val order = com.dz.module_database.work_order.WorkOrder()
                    order.clientName = et_customer_name.text.toString().trim()
                    order.clientPhone = et_phone.text.toString().trim()
                    order.buildId = mViewModel?.selectedLocation?.id
                    order.buildName = mViewModel?.selectedLocation?.name
                    order.buildFloorId = mViewModel?.selectedRoom?.buildFloorId
                    order.buildFloorName = mViewModel?.selectedRoom?.buildFloorName
                    order.buildRegionId = mViewModel?.selectedRoom?.buildRegionId
                    order.buildRegionName = mViewModel?.selectedRoom?.buildRegionName
                    order.buildSpaceId = mViewModel?.selectedRoom?.buildSpaceId
                    order.buildSpaceName = mViewModel?.selectedRoom?.buildSpaceName
                    order.handlerId = mViewModel?.selectedStaff?.id
                    order.handlerName = mViewModel?.selectedStaff?.name
                    order.repairTypeId = mViewModel?.selectedFixType?.id.toString()
                    order.repairTypeName = mViewModel?.selectedFixType?.name
                    order.orderTypeId = mViewModel?.reportRepairType.toString()
                    order.userId = PreferenceManager.getUserId()
                    GreenDaoManager.getInstance(this,PreferenceManager.getUserId()).session.workOrderDao.insert(order)
                }
                finish()
            } else {
                it.message?.let { it1 -> findViewById<View>(R.id.fix_type_line).snackBar(it1) }
            }
        })
    }

    /**
     * 观察类型列表
     */
    private fun observeFixTypeList() {
        // Each emission closes the loading dialog opened in onClick and opens the repair-type
        // popup under its row.
        mViewModel?.fixTypeList?.observe(this, {
            dismissLoadingDialog()
            showWorkOrderTypeDialog(findViewById(R.id.fix_type_line))
        })
    }

    /**
     * @name   showWorkOrderTypeDialog 展示维修类型列表
     */
    private fun showWorkOrderTypeDialog(v: View) {
        // A new popup per call, matching the anchor's width. Choosing a type selects it, shows the
        // delete icon, and clears the staff, since staff lists depend on the repair type.
        val pop = View.inflate(this, R.layout.pop_work_order_type, null)
        val popup = PopupWindow(v.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.contentView = pop
        popup.isOutsideTouchable = true
        v.post {
            popup.showAsDropDown(v)
        }

        val rc_container = pop.findViewById<RecyclerView>(R.id.rc_container)
        val view_bg = pop.findViewById<View>(R.id.view_bg)
        rc_container.layoutManager = LinearLayoutManager(this)
        val adapter = mViewModel?.fixTypeList?.value?.let { OrderTypePopAdapter(this, it) }
        rc_container.adapter = adapter
        rc_container.isNestedScrollingEnabled = false
        view_bg.setOnClickListener {
            popup.dismiss()
        }
        adapter?.setOnItemSelectedListener {
            fix_type.text = mViewModel?.fixTypeList?.value?.get(it)?.name
            mViewModel?.selectedFixType = (mViewModel?.fixTypeList?.value?.get(it))
            iv_work_order_type_point_down.setImageResource(R.mipmap.icon_circle_del)
            mViewModel?.selectedStaff = (null)
            fix_people.text = ""
            fix_people_point.setImageResource(R.mipmap.icon_point_down)
            popup.dismiss()
        }
    }

    /**
     * Receives gallery picks. It holds the adapter weakly and adds each picture's compressPath,
     * which is available because compression is enabled in showPhotoSelectedDialog.
     */
    private inner class MyResultCallback(adapter: ReportRepairImageAdapter) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<ReportRepairImageAdapter>

        override fun onResult(result: List<LocalMedia>) {
            val list: MutableList<String> = ArrayList()
            result.forEach {
                list.add(it.compressPath)
            }
            mAdapterWeakReference.get()?.addImages(list)
            // The count label reads the adapter field directly, not the weak reference.
            str_image_num.text = "(${mReportRepairImageAdapter.getImageNum()}/9)"
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. super is still called for every result so the base
        // class and fragments see it too.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> { // 楼层房间选择
                    // A new room invalidates the repair type and staff, because both were filtered
                    // by location.
                    mViewModel?.selectedRoom = (data?.extras?.getSerializable("selectedRoom") as Room?)
                    setRoomTextView(mViewModel?.selectedRoom)
                    mViewModel?.selectedFixType = (null)
                    mViewModel?.selectedStaff = (null)
                    fix_type.text = ""
                    fix_people.text = ""
                    fix_people_point.setImageResource(R.mipmap.icon_point_down)
                    iv_work_order_type_point_down.setImageResource(R.mipmap.icon_point_down)
                }
                2 -> { //位置选择
                    group_location.visibility = GONE
                    // A different building clears the room and its text. A first pick, where the
                    // previous id is null, clears nothing. Repair type and staff are reset in
                    // every case. The address shows only the name when the address is empty,
                    // otherwise address and name separated by two spaces.
                    val selectedLocation = data?.extras?.getSerializable("selectedLocation") as Location?
                    if (mViewModel?.selectedLocation?.id != null &&
                        !mViewModel?.selectedLocation?.id.equals(selectedLocation?.id)
                    ) {
                        mViewModel?.selectedRoom = (null)
                        location.text = ""
                    }
                    mViewModel?.selectedLocation = (selectedLocation)
                    val selectedAddress = mViewModel?.selectedLocation?.address ?: ""
                    val selectedName = mViewModel?.selectedLocation?.name ?: ""
                    address.text = if (selectedAddress.isEmpty()) selectedName else "$selectedAddress  $selectedName"
                    fix_type.text = ""
                    mViewModel?.selectedFixType = (null)
                    iv_work_order_type_point_down.setImageResource(R.mipmap.icon_point_down)
                    fix_people.text = ""
                    mViewModel?.selectedStaff = (null)
                    fix_people_point.setImageResource(R.mipmap.icon_point_down)
                }
                4 -> { // 拍照完成后的返回
                    // The camera has written the photo to takePicFile. It goes to the graffiti
                    // editor with the user's name and a paint size of 10, and the result returns
                    // as request 5.
                    takePicFile?.absolutePath?.let {
                        val graffitiParams = GraffitiParams()
                        graffitiParams.mUserName = PreferenceManager.getUserName()
                        graffitiParams.mImagePath = it
                        graffitiParams.mPaintSize = 10f
                        GraffitiActivity.startActivityForResult(this, graffitiParams, 5)
                    }
                }
                5 -> { // 涂鸦完成后的返回
                    if (data == null) {
                        return
                    }
                    // The edited image's path arrives under "key_image_path"; an empty path adds
                    // nothing.
                    val mImagePath = data.getStringExtra("key_image_path")
                    if (!TextUtils.isEmpty(mImagePath)) {
                        mReportRepairImageAdapter.addImage(mImagePath!!)
                        str_image_num.text = "(${mReportRepairImageAdapter.getImageNum()}/9)"
                    }
                }
                6 -> { // 派单返回
                    // The cast throws if the extra is missing. Only the first staff member is
                    // used, since the picker was opened with max 1.
                    var selectedStaffList = data?.extras?.getSerializable("selectedStaff") as ArrayList<Staff>
                    if (selectedStaffList.size > 0) {
                        fix_people.text = selectedStaffList[0]?.name ?: null
                        mViewModel?.selectedStaff = (selectedStaffList[0])
                        fix_people_point.setImageResource(R.mipmap.icon_circle_del)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setRoomTextView(selectedRoom: Room?) {
        val buildRegionName = selectedRoom?.buildRegionName ?: ""
        val buildFloorName = selectedRoom?.buildFloorName ?: ""
        val buildSpaceName = selectedRoom?.buildSpaceName ?: ""
        // Joins region, floor and space, trims, then turns every space into "-". Region "A", floor
        // "2F" and space "201" give "A-2F-201"; a missing floor gives "A--201"; all missing gives
        // an empty text.
        val name = "${buildRegionName} ${buildFloorName} ${buildSpaceName}"
        location.text = name.trim().replace(" ", "-")
    }

    /**
     * Default window animation for the gallery; together with animationMode it configures the
     * album picker below.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION // 默认列表动画

    /**
     * @name   showPhotoSelectedDialog 显示手机图片选择弹窗
     */
    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this)
            .show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // Gallery picks are capped at nine images overall: with four already added, at
                    // most five more can be chosen. Pictures are compressed at quality 40, and
                    // results arrive through MyResultCallback.
                    PictureSelector.create(this@ReportRepairActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle) // 自定义相册启动退出动画
                        .isWeChatStyle(false) // 是否开启微信图片选择风格
                        .isUseCustomCamera(true) // 是否使用自定义相机
                        .isPageStrategy(true) // 是否开启分页策略
                        .setRecyclerAnimationMode(animationMode) // 列表动画效果
                        .isWithVideoImage(true) // 图片和视频是否可以同选,只在ofAll模式下有效
                        .isMaxSelectEnabledMask(true) // 选择数到了时，是否开启蒙层
                        .maxSelectNum(9 - mReportRepairImageAdapter.getImageNum()) // 最大图片选择数量
                        .minSelectNum(1) // 最小选择数量
                        .maxVideoSelectNum(1) // 视频最大选择数量
                        .imageSpanCount(4) // 每行显示个数
                        .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 相册Activity方向，不设置默认使用系统
                        .isOriginalImageControl(false) // 是否开启原图功能
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .isSingleDirectReturn(true)// 单选模式下是否直接返回
                        .isPreviewImage(true) // 是否可预览图片
                        .isPreviewVideo(true) // 是否可预览视频
                        .isEnablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false) // 是否显示拍照按钮
                        .isZoomAnim(true) // 图片列表点击 缩放效果
                        .isEnableCrop(false) // 是否裁剪
                        .isCompress(true) // 是否压缩
                        .compressQuality(40)
                        .synOrAsy(false) // 压缩图片开启同步还是异步
                        .withAspectRatio(3, 2) //裁剪比例
                        .hideBottomControls(false) //是否显示uCrop工具栏
                        .isGif(false) // 是否显示gif图片
                        .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                        .circleDimmedLayer(false) // 是否圆形裁剪
                        .showCropFrame(false) // 是否显示裁剪矩形边框
                        .showCropGrid(false) // 是否显示裁剪矩形网格
                        .isOpenClickSound(false) // 是否开启点击声音
                        .selectionData(null) // 是否传入已选图片
                        .cutOutQuality(90) // 裁剪输出质量
                        .minimumCompressSize(100) // 小于最小压缩大小
                        .forResult(MyResultCallback(mReportRepairImageAdapter)) //结果回调
                }
            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                override fun takePic() {
                    // With the camera permission already granted, the camera opens at once.
                    // Otherwise the request's answer comes back through
                    // onRequestPermissionsResult.
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        requestPermission(Manifest.permission.CAMERA)
                    }
                }
            })
    }

    /**
     * @name   openCamera 打开相机
     */
    private fun openCamera() {
        // Creates the target file first and passes it as a content Uri in EXTRA_OUTPUT, so the
        // camera writes the full-size photo there. Request 4 then reads takePicFile.
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) // 指定开启系统相机的Action
        takePicFile = createImageFile()
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//授予临时读取权限
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        startActivityForResult(captureIntent, 4)
    }


    private fun observeOrderLevelList() {
        // Importance options supplied by the ViewModel replace the adapter's data.
        mViewModel?.orderLevelList?.observe(this, {
            mImportanceContainerAdapter?.updateData(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the latest staff popup, the shared audio player singleton and the location
        // client when the screen is destroyed.
        repairUserListPop?.dismiss()
        AudioPlayer.getInstance().release()
        locationClient?.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes the image viewer if it is showing, and leaves the screen only on the
        // next press.
        if (imageViewer.isShown) {
            imageViewer.cancel()
            return
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this module's permission request code is handled. Each granted entry opens the
        // camera, and each denied one asks the user to enable the permission manually.
        when(requestCode) {
            PERMISSION_REQUEST_CODE -> {
                grantResults.forEach { result ->
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        openCamera()
                    } else {
                        snackBar("您已关闭相机权限，请您手动开启")
                    }
                }
            }
        }
    }

    /**
     * Base-class hooks: the screen uses the status bar and the title bar, titled 报事报修.
     */
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "报事报修"
    }

    inner class ClientOnFocusChangeListener : View.OnFocusChangeListener {
        /**
         * Focus opens, or re-shows, the history popup anchored under the name row.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                showClientPersonDialog(findViewById(R.id.line_client_name))
            }
        }
    }
    inner class ClientPhoneOnFocusChangeListener : View.OnFocusChangeListener {
        /**
         * Same as the name field, but anchored under the phone row.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                showClientPersonDialog(findViewById(R.id.line_client_phone))
            }
        }
    }
}
