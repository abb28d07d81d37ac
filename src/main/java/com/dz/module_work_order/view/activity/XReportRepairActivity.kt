/*
 * Runs a multi-step repair report in which four bottom-sheet panels collect client details,
 * building and room, fix type and importance, and finally the problem text with photos or voice.
 * Each step reads a card bean from the adapter by index (1 client, 2 location, 3 fix type, 4
 * images, 5 voice), writes the input into it and passes it back through addData. The view model
 * holds the selected location, room, fix type and voice path, and the observers registered in
 * initData respond to its LiveData. Pickers and the camera return through onActivityResult with
 * codes 1, 2 and 4.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.OrderBean
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.view.adapter.ImportanceContainerAdapter
import com.dz.module_work_order.view.adapter.OrderTypePopAdapter
import com.dz.module_work_order.view.adapter.XReportRepairAdapter
import com.dz.module_work_order.view.dialog.VoiceIdentifyDialog
import com.dz.module_work_order.viewModel.ReportRepairViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.iflytek.cloud.SpeechUtility
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import kotlinx.android.synthetic.main.activity_module_work_order_x_report_repair.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList

/**
 * 报事报修
 */
@Route(path = "/module_work_order/XReportRepairActivity")
class XReportRepairActivity : BaseActivity<ReportRepairViewModel>(), View.OnClickListener {
    /**
     * Holds the step cards. Every step, watcher and picker callback reads and writes its beans by
     * fixed index, so the index layout must stay the same across the whole activity.
     */
    private var xReportRepairAdapter: XReportRepairAdapter? = null
    /**
     * Backs the importance grid. Its current selection is read through getOrderLevelName and
     * getOrderLevel, both when the fix type step completes and whenever the user taps a level.
     */
    private var mImportanceContainerAdapter: ImportanceContainerAdapter? = null
    /**
     * Controls the sheet that hosts the four step panels. Continuing a step or tapping a card
     * expands it again.
     */
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * The photo picker uses this style for its open and close animation.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION
    /**
     * Kept so that onDestroy can release the location client started in getLocation.
     */
    private var mLocationClient: AMapLocationClient? = null
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun createViewModule(): ReportRepairViewModel {
        return ViewModelProvider(this)[ReportRepairViewModel::class.java]!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_x_report_repair
    }

    /**
     * Builds the step list and the three-column importance grid, expands the sheet, routes clicks
     * to onClick and starts the progress display at the first of three steps (33%).
     */
    override fun initView() {

        // Sets up the speech SDK with this activity before the voice dialog can be opened from
        // tv_voice.
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID")
        re_content.layoutManager = LinearLayoutManager(this)
        xReportRepairAdapter = XReportRepairAdapter(this)
        re_content.adapter = xReportRepairAdapter
        re_content.addOnScrollListener(OnContentScroll())
        xReportRepairAdapter?.setOnItemClickListener { itemClickListener(it) }
        rc_bottom_importance_container.layoutManager = GridLayoutManager(this, 3)
        mImportanceContainerAdapter = ImportanceContainerAdapter(this)
        rc_bottom_importance_container.adapter = mImportanceContainerAdapter
        // Turns off nested scrolling so the grid does not fight the bottom sheet for scroll
        // gestures.
        rc_bottom_importance_container.isNestedScrollingEnabled=false
        mImportanceContainerAdapter?.setOnItemSelectedListener { onImportanceSelectedListener(it) }
        behavior = BottomSheetBehavior.from<View>(bottom_sheet)
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        sure.setOnClickListener(this)
        bottom_address.setOnClickListener(this)
        bottom_location.setOnClickListener(this)
        bottom_fix_type.setOnClickListener(this)
        tv_image.setOnClickListener(this)
        tv_voice.setOnClickListener(this)
        bt_continue.setOnClickListener(this)
        progress.progress = 33
        tv_progress.text = "33%"
    }

    /**
     * Registers the LiveData observers, starts the one-shot location request and fills in the
     * client fields last, after the adapter was created in initView.
     */
    override fun initData() {
        observeFixTypeList()
        observeOrderLevelList()
        getLocation()
        observeLocationList()
        observeIfSendSucceed()
        observeNetImageList()
        initUserInfo()

    }

    /**
     * Fills the client name and phone from stored preferences and copies them into card 1. The
     * text is set before the watchers are attached, so the prefill does not trigger them, and card
     * 1 is therefore written once by hand here.
     */
    private fun initUserInfo() {
        et_bottom_customer_name.setText(PreferenceManager.getUserName())
        et_bottom_phone.setText(PreferenceManager.getAccount())
        et_bottom_customer_name.addTextChangedListener(TextNameWatcher())
        et_bottom_phone.addTextChangedListener(TextPhoneWatcher())
        val bean = xReportRepairAdapter?.getData(1)
        bean?.clientName = et_bottom_customer_name.text.toString().trim()

        bean?.clientPhone = et_bottom_phone.text.toString().trim()

        if (bean != null) {
            xReportRepairAdapter?.addData(bean)
        }
    }

    /**
     * Copies each edit of the name field into card 1, so the card mirrors the field without
     * pressing continue.
     */
    inner class TextNameWatcher : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            val bean = xReportRepairAdapter?.getData(1)
            bean?.clientName = et_bottom_customer_name.text.toString().trim()
            if (bean != null) {
                xReportRepairAdapter?.addData(bean)
            }

        }
    }

    /**
     * Does the same for the phone field, writing the trimmed text into card 1's clientPhone after
     * every edit.
     */
    inner class TextPhoneWatcher : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            val bean = xReportRepairAdapter?.getData(1)

            bean?.clientPhone = et_bottom_phone.text.toString().trim()
            if (bean != null) {
                xReportRepairAdapter?.addData(bean)
            }
        }
    }

    /**
     * Requests a single high-accuracy fix. A non-null result asks the view model for buildings
     * near that latitude and longitude, and the answer arrives through observeLocationList.
     */
    private fun getLocation() {
//定位管理
        val mLocationManagerProxy = AMapLocationClient(this)
        mLocationClient = mLocationManagerProxy
//声明AMapLocationClientOption对象
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //高精度
        // With a once-only request, the listener is expected to fire a single time, so buildings
        // are looked up once per activity start.
        mLocationOption.isOnceLocation = true
//将mLocationOption传递到AMapLocationClient中，注册监听和参数。
        mLocationManagerProxy.setLocationOption(mLocationOption)
        mLocationManagerProxy.setLocationListener { location ->
            if (location != null) {
                mViewModel?.getBuildInfoListByLatLon(location.latitude, location.longitude)
            }
        }
        mLocationManagerProxy.startLocation()
    }

    /**
     * Dispatches clicks. Address opens the building picker (result code 2), location opens the
     * room search (code 1), fix type loads the type list, and the image, voice, continue and
     * submit buttons are handled below.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.sure -> {
                send()
            }
            R.id.bottom_address -> {
                val intent = Intent(this, LocationSelectedActivity::class.java)
                intent.putExtra("latitude", mViewModel?.latitude)
                intent.putExtra("longitude", mViewModel?.longitude)
                // The current coordinates from the view model are passed so the picker can start
                // near them. Its result is handled under code 2 in onActivityResult.
                startActivityForResult(intent, 2)
            }
            R.id.bottom_location -> {
                setLocation()
            }
            R.id.bottom_fix_type -> {
                // The loading dialog is closed in observeFixTypeList once the view model posts the
                // fix type list.
                showLoadingDialog()
                mViewModel?.getFixType()
            }

            R.id.tv_image -> {
                val bean = xReportRepairAdapter?.getData(4)
                val files = bean?.imageList
                // The limit is 8 images in total. Reaching it shows a message instead of the photo
                // dialog, and the album picker also caps a pick at the remaining count.
                if (files!!.size == 8) {
                    snackBar("最多只能添加8张图片")
                    return
                }
                showPhotoSelectedDialog()
            }
            R.id.tv_voice -> {
                val voiceIdentifyDialog = VoiceIdentifyDialog(this)
                // The callback passes the recognized text, the audio file path and its duration.
                // The path goes to the view model for upload and to card 5 for display.
                voiceIdentifyDialog.setOnSureClickListener { dialog: String, voicePath: String, voiceTime: String ->
                    val bean = xReportRepairAdapter?.getData(5)
                    mViewModel?.voicePath = voicePath
                    bean?.voicePath = voicePath
                    // Marks the duration with a seconds suffix. For example, a duration of "12" is
                    // shown as "12''".
                    bean?.voiceTime = voiceTime + "''"
                    if (bean != null) {
                        xReportRepairAdapter?.addData(bean)
                    }
                    if (bean != null) {
                        bean.currentPosition?.let {
                            re_content.smoothScrollToPosition(it)
                        }
                    }
                    // The recognized speech replaces, rather than appends to, the problem detail
                    // text.
                    et_bottom_problem_detail.setText(dialog)
                }
            }
            R.id.bt_continue -> {
                continueProgress()
            }
        }
    }

    /**
     * Moves to the panel after the newest filled step. For example, if the newest card has
     * currentPosition 1, the fix type panel (bottom_three) is shown and the list scrolls to
     * position 2. Positions of 2 or more, or a null step, all show the final panel.
     */
    private fun continueProgress() {
        val bean = xReportRepairAdapter?.getNewestStep()
        when (bean?.currentPosition) {
            0 -> setBottomView(bottom_two)
            1 -> setBottomView(bottom_three)
            2 -> setBottomView(bottom_four)
            else -> setBottomView(bottom_four)

        }
        if (bean != null) {
            bean.currentPosition?.let {
                re_content.smoothScrollToPosition(it + 1)
            }
        }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Checks that the client name and phone are not blank, stores them in card 1, scrolls past
     * that card and opens the location panel.
     */
    private fun nextOne() {

        val startIndex = et_bottom_customer_name.text.toString().trim().length;
        if (startIndex == 0) {
            snackBar("请输入用户名称")
            return
        }
        val endIndex = et_bottom_phone.text.toString().trim().length;
        if (endIndex == 0) {
            snackBar("请输入用户手机号")
            return
        }

        val bean = xReportRepairAdapter?.getData(1)

        bean?.clientName = et_bottom_customer_name.text.toString().trim()

        bean?.clientPhone = et_bottom_phone.text.toString().trim()

        if (bean != null) {
            xReportRepairAdapter?.addData(bean)
        }

        if (bean != null) {
            bean.currentPosition?.let {
                re_content.smoothScrollToPosition(it + 1)
            }
        }

        setBottomView(bottom_two)
    }

    /**
     * Needs both a building and a room. It copies the building's name, coordinates and address and
     * the room's region, floor and space into card 2, then sets progress to 66% and opens the fix
     * type panel.
     */
    private fun nextTwo() {
        if (mViewModel?.selectedLocation == null) {
            snackBar("请选择位置楼栋")
            return;
        }
        if (mViewModel?.selectedRoom == null) {
            snackBar("请选择详细地址")
            return;
        }
        val bean = xReportRepairAdapter?.getData(2)
        bean?.name = mViewModel!!.selectedLocation!!.name
        bean?.lon = mViewModel!!.selectedLocation!!.lon
        bean?.lat = mViewModel!!.selectedLocation!!.lat
        bean?.address = mViewModel!!.selectedLocation!!.address
        bean?.buildRegionName = mViewModel!!.selectedRoom!!.buildRegionName
        bean?.buildFloorName = mViewModel!!.selectedRoom!!.buildFloorName
        bean?.buildSpaceName = mViewModel!!.selectedRoom!!.buildSpaceName
        if (bean != null) {
            xReportRepairAdapter?.addData(bean)
        }
        if (bean != null) {
            bean.currentPosition?.let {
                re_content.smoothScrollToPosition(it + 1)
            }
        }
        progress.progress = 66
        tv_progress.text = "66%"
        setBottomView(bottom_three)
    }

    /**
     * Needs a fix type. It stores the type name and the importance grid's current name and level
     * in card 3, then sets progress to 100% and shows the final panel.
     */
    private fun nextThree() {

        if (mViewModel?.selectedFixType == null) {
            snackBar("请选择维修类型")
            return;
        }
        val bean = xReportRepairAdapter?.getData(3)
        bean?.fixTypeName = mViewModel!!.selectedFixType!!.name
        bean?.importance = mImportanceContainerAdapter?.getOrderLevelName()
        bean?.importanceLevel = mImportanceContainerAdapter?.getOrderLevel()

        if (bean != null) {
            xReportRepairAdapter?.addData(bean)
        }

        if (bean != null) {
            bean.currentPosition?.let {
                re_content.smoothScrollToPosition(it + 1)
            }
        }
        progress.progress = 100
        tv_progress.text = "100%"
        setBottomView(bottom_four)
    }


    /**
     * 设置Location
     */
    private fun setLocation() {
        // The room search needs a building, so this step is blocked until one is chosen.
        if (mViewModel?.selectedLocation == null) {
            snackBar("请选择楼栋地址")
            return
        }
        val intent = Intent(this, FloorAndRoomSearchingActivity::class.java)
        // A null address is replaced with an empty string, because concatenating a null String?
        // would otherwise put the text "null" into the title passed to the search screen.
        mViewModel?.selectedLocation?.address =
            if (mViewModel?.selectedLocation?.address == null) "" else mViewModel?.selectedLocation?.address
        intent.putExtra("name", mViewModel?.selectedLocation?.address + "  " + mViewModel?.selectedLocation?.name)
        intent.putExtra("locationId", mViewModel?.selectedLocation?.id)
        // The current room, if any, is passed so the search screen can show it. The chosen room
        // comes back under request code 1.
        intent.putExtra("selectedRoom", mViewModel?.selectedRoom as Serializable?)
        startActivityForResult(intent, 1)
    }

    /**
     * Shows exactly one of the four panels. On the final panel the progress bar and continue
     * button are hidden, because sending is done with the sure button there.
     */
    private fun setBottomView(v: View) {
        bottom_one.visibility = View.GONE
        bottom_two.visibility = View.GONE
        bottom_three.visibility = View.GONE
        bottom_four.visibility = View.GONE
        v.visibility = View.VISIBLE
        if (v == bottom_four) {
            bottom_progress.visibility = View.GONE
            bt_continue.visibility = View.GONE
        } else {
            bottom_progress.visibility = View.VISIBLE
            bt_continue.visibility = View.VISIBLE
        }

    }

    /**
     * Fires each time the view model posts fix types, which is after a tap on bottom_fix_type. It
     * closes the loading dialog and opens the dropdown under the fix type line.
     */
    private fun observeFixTypeList() {
        mViewModel?.fixTypeList?.observe(this) {
            dismissLoadingDialog()
            showWorkOrderTypeDialog(bottom_fix_type_line)
        }
    }

    /**
     * Shows a popup as wide as the anchor, just below it, listing the view model's fix types. If
     * the list is null, no adapter is set and the popup stays empty.
     */
    private fun showWorkOrderTypeDialog(v: View) {
        val view = View.inflate(this, R.layout.pop_work_order_type, null)
        val popupWindow = PopupWindow(v.width, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = view
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(v)
        val rcContainer = view.findViewById<RecyclerView>(R.id.rc_container)
        val bg = view.findViewById<View>(R.id.view_bg)
        rcContainer.layoutManager = LinearLayoutManager(this)
        var orderTypePopAdapter: OrderTypePopAdapter? = null
        if (mViewModel?.fixTypeList?.value != null) {
            orderTypePopAdapter =
                OrderTypePopAdapter(this, mViewModel!!.fixTypeList?.value!!)
        }
        rcContainer.adapter = orderTypePopAdapter
        rcContainer.isNestedScrollingEnabled=false
        // Tapping the popup's background view closes it, and so does touching outside the popup
        // because of isOutsideTouchable.
        bg.setOnClickListener { popupWindow.dismiss() }
        // Picking an entry labels the button, stores the FixType in the view model and calls
        // nextThree straight away, so the fix type panel ends as soon as a type is chosen.
        orderTypePopAdapter?.setOnItemSelectedListener { position: Int ->
            bottom_fix_type.text = mViewModel?.fixTypeList?.value?.get(position)?.name
            val bean: FixType? = mViewModel?.fixTypeList?.value?.get(position)
            mViewModel?.selectedFixType = bean

            nextThree()
            popupWindow.dismiss()
        }
    }


    /**
     * Blocks sending until an importance level is stored in card 3. With photos or a voice path,
     * media is uploaded first and the order is sent later by observeNetImageList. Otherwise the
     * order is sent at once.
     */
    private fun send() {
        if (xReportRepairAdapter?.getData(3)?.importanceLevel == null) {
            snackBar("请选择重要程度")
            return
        }
        showLoadingDialog("上传中...")
        val bean = xReportRepairAdapter?.getData(4)
        val imageList = bean?.imageList
        // Either condition sends both together: the image list, even if empty, and the voice path,
        // even if null, go to uploadMultiType.
        if (imageList!!.size!=0||mViewModel?.voicePath != null) {
            mViewModel?.uploadMultiType(
                xReportRepairAdapter?.getData(4)?.imageList!!,
                mViewModel?.voicePath
            )
        } else {
            val name = mViewModel?.selectedLocation?.name
            if (name != null) {
                // Submits the order with an empty first argument, the client name and phone from
                // card 1, the building name, the level from card 3, the problem text and the room
                // label.
                mViewModel?.orders(
                    "",
                    xReportRepairAdapter?.getData(1)!!.clientName!!,
                    xReportRepairAdapter?.getData(1)!!.clientPhone!!,
                    name,
                    xReportRepairAdapter?.getData(3)!!.importanceLevel!!,
                    et_bottom_problem_detail.text.toString().trim(),
                    bottom_location.text.toString().trim()
                )
            } else {
                // With no building name, no order is sent and only the loading dialog is closed.
                dismissLoadingDialog()
            }
        }
    }

    //楼栋地址
    private fun observeLocationList() {
        // If the current building differs from the first item of the new list, the room, fix type,
        // staff and their labels are cleared. The first building is then always selected. An empty
        // list hides the whole location group.
        mViewModel?.locationList?.observe(this) {
            when {
                it.isNotEmpty() -> {
                    if (mViewModel?.locationList?.value?.size!! > 0) {
                        if (mViewModel?.selectedLocation != null) {
                            if (mViewModel?.selectedLocation?.id != mViewModel?.locationList?.value?.get(
                                    0
                                )?.id
                            ) {
                                mViewModel?.selectedRoom = null
                                mViewModel?.selectedFixType = null
                                mViewModel?.selectedStaff = null
                                location.text = null
                                fix_type.text = null
                                fix_people.text = null
                            }
                        }
                        mViewModel?.selectedLocation = mViewModel?.locationList?.value?.get(0)
                        // Uses an empty address so the label shows two spaces and the name instead
                        // of the text "null".
                        if (mViewModel?.selectedLocation?.address == null) {
                            mViewModel?.selectedLocation?.address = ""
                        }
                        bottom_address.text =
                            mViewModel?.selectedLocation?.address + "  " + mViewModel?.selectedLocation?.name
                    }
                }
                else -> group_location.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the importance grid whenever the view model posts order levels. The grid's selection
     * later feeds card 3.
     */
    private fun observeOrderLevelList() {
        mViewModel?.orderLevelList?.observe(this@XReportRepairActivity) {
            mImportanceContainerAdapter?.updateData(it)

        }
    }


    /**
     * Any value posted to the order result closes the loading dialog and finishes the activity.
     * The value itself is not inspected.
     */
    private fun observeIfSendSucceed() {
        mViewModel?.ordersReturn?.observe(this@XReportRepairActivity) {
            dismissLoadingDialog()
            finish()
        }
    }

    /**
     * Runs after uploadMultiType posts the uploaded files. Audio gives the voice URL, and every
     * other file adds its thumbnail and full URL to two comma-joined lists, after which the order
     * is submitted with them.
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this@XReportRepairActivity) { v: List<FileBean?> ->
            var imagesUrl: String? = null
            var allImagesUrl: String? = null
            var voiceUrl: String? = null
            if (v.isNotEmpty()) {
                for (bean in v) {
                    // For example, two images with thumbs t1 and t2 and one audio file give
                    // imagesUrl "t1,t2", allImagesUrl with the two full URLs, and voiceUrl set to
                    // the audio URL. If several audio files came back, the last one would win.
                    if (bean!!.fileType == "audio") {
                        voiceUrl = bean.url
                    } else {
                        imagesUrl =
                            if (imagesUrl == null) bean.thumbImgUrl
                            else imagesUrl + "," + bean.thumbImgUrl

                        allImagesUrl =
                            if (allImagesUrl == null) bean.url
                            else allImagesUrl + "," + bean.url
                    }
                }
            }
            // This is the same submission as the direct path in send, plus the image and voice
            // URLs. A null fourth extra argument is passed before them.
            val name = mViewModel?.selectedLocation?.name
            if (name != null) {
                val clientName = xReportRepairAdapter?.getData(1)!!.clientName!!
                val clientPhone = xReportRepairAdapter?.getData(1)!!.clientPhone!!
                val level = xReportRepairAdapter?.getData(3)!!.importanceLevel!!
                mViewModel?.orders(
                    "", clientName, clientPhone, name, level,
                    et_bottom_problem_detail.text.toString().trim(),
                    bottom_location.text.toString().trim(), null, imagesUrl, allImagesUrl, voiceUrl
                )
            } else {
                dismissLoadingDialog()
            }

        }
    }

    /**
     * Tapping a card for step 1, 2 or 3 reopens that step's panel. Any other card type only
     * expands the sheet.
     */
    internal fun itemClickListener(orderBean: OrderBean) {
        when (orderBean.itemType) {
            1 -> setBottomView(bottom_one)
            2 -> setBottomView(bottom_two)
            3 -> setBottomView(bottom_three)
        }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * The tapped position is not used. Card 3 is refreshed from the importance adapter's current
     * name and level, and send later checks that level.
     */
    private fun onImportanceSelectedListener(position: Int) {
        val bean = xReportRepairAdapter?.getData(3)
        bean?.importance = mImportanceContainerAdapter?.getOrderLevelName()
        bean?.importanceLevel = mImportanceContainerAdapter?.getOrderLevel()

        if (bean != null) {
            xReportRepairAdapter?.addData(bean)
        }

    }

    /**
     * Both callbacks only defer to the base listener.
     */
    inner class OnContentScroll : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Set when the camera is launched, so that result code 4 knows which file the photo was
     * written to.
     */
    private var takePicFile: File? = null
    /**
     * Only successful results are handled. Code 2 is a building, code 1 is a room, and code 4 is a
     * camera photo. Cancelled results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2 -> {
                    val location = data?.extras?.getSerializable("selectedLocation") as Location?
                    if (mViewModel?.selectedLocation != null) {
                        // Choosing a different building clears the room and its label, because the
                        // room belongs to the earlier building. Choosing the same building keeps
                        // them.
                        if (mViewModel?.selectedLocation?.id != null && mViewModel?.selectedLocation?.id != location?.id) {
                            mViewModel?.selectedRoom = null
                            bottom_location.text = ""
                        }
                    }
                    mViewModel?.selectedLocation = location
                    val locationAddress =
                        if (mViewModel?.selectedLocation?.address == null) "" else mViewModel?.selectedLocation?.address
                    val locationName =
                        if (mViewModel?.selectedLocation?.name == null) "" else mViewModel?.selectedLocation?.name
                    // For example, address "" and name "Block A" show "Block A", while address
                    // "North" shows "North  Block A" with two spaces.
                    bottom_address.text =
                        if (locationAddress != null && locationAddress.isEmpty()) locationName else locationAddress + "  " + locationName
                }
                1 -> {

                    mViewModel?.selectedRoom =
                        data?.extras?.getSerializable("selectedRoom") as Room?
                    bottom_location.text =
                        (if (mViewModel?.selectedRoom?.buildRegionName == null) "" else mViewModel?.selectedRoom?.buildRegionName) + " " +
                                (if (mViewModel?.selectedRoom?.buildFloorName == null) "" else mViewModel?.selectedRoom?.buildFloorName) + " " +
                                (if (mViewModel?.selectedRoom?.buildSpaceName == null) "" else mViewModel?.selectedRoom?.buildSpaceName)
                    // A room result also completes the location step, so card 2 is filled and the
                    // fix type panel opens.
                    nextTwo()
                }
                4 -> {
                    if (takePicFile != null
                        && takePicFile!!.absolutePath != null
                    ) {
                        // The captured file goes through compress with 40 and false, and the
                        // returned file's path is stored rather than the original.
                        val file: File? = compress(takePicFile!!.absolutePath, 40, false)
                        val addImageBean = xReportRepairAdapter?.getData(4)
                        val path = file?.absolutePath
                        if (path != null) {
                            // Creates card 4's image list if it is still null, before the path is
                            // appended.
                            addImageBean?.imageList ?: let { addImageBean?.imageList = ArrayList() }
                            addImageBean?.imageList?.add(path)

                        }
                        if (addImageBean != null) {
                            xReportRepairAdapter?.addData(addImageBean)
                        }

                        if (addImageBean != null) {
                            addImageBean.currentPosition?.let {
                                re_content.smoothScrollToPosition(it + 1)
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 选择照片dialog
     */

    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog = PhotoSelectedDialog(this)
        photoSelectedDialog.show().addAlbumClickListener(PhotoSelectedDialog.OnAlbumClickListener {
            val maxSelectEnabledMask: PictureSelectionModel = PictureSelector.create(this@XReportRepairActivity)
                .openGallery(PictureMimeType.ofImage()) //全部.isAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项,   否则报空指针
                .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle()) // 设置相册主题
                .setPictureWindowAnimationStyle(mWindowAnimationStyle) // 自定义相册启动退出动画
                .isWeChatStyle(false) // 是否开启微信图片选择风格
                .isUseCustomCamera(true) // 是否使用自定义相机
                .isPageStrategy(true) // 是否开启分页策略 & 每页多少条；默认开启
                .setRecyclerAnimationMode(animationMode) // 列表动画效果
                .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(true)
            val maxSelectNum = 8
            val maxVideoSelectNum = 1
            val imageSpanCount = 4
            // For example, with 3 images already added the picker allows 5 more. With none added,
            // the full 8 are allowed.
            if (xReportRepairAdapter?.getData(4)?.imageList!!.size != 0) {
                maxSelectEnabledMask.maxSelectNum(
                    maxSelectNum - xReportRepairAdapter?.getData(4)?.imageList!!.size
                ) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .maxVideoSelectNum(maxVideoSelectNum) // 视频最大选择数量，不传默认跟maxSelectNum个数一致
                    .imageSpanCount(imageSpanCount) // 每行显示个数
                    .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回

                    .closeAndroidQChangeWH(true) //如果视频或者照片路径不存在，会自动重置宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频路径不存在，是否使用本地宽高
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置相册Activity方向，不设置默认使用系统
                    .isOriginalImageControl(false) // 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                    .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
                    .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                    .isPreviewImage(true) // 是否可预览图片
                    .isPreviewVideo(true) // 是否可预览视频
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .isEnableCrop(false) // 是否裁剪
                    .isCompress(true) // 是否压缩
                    .compressQuality(40) // 图片压缩后输出质量 0~ 100
                    .synOrAsy(false) //同步false或异步true 压缩 默认同步
                    .withAspectRatio(3, 2) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false) // 是否显示uCrop工具栏，默认不显示
                    .isGif(false) // 是否显示gif图片
                    .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .isOpenClickSound(false) // 是否开启点击声音
                    .selectionData(null) // 是否传入已选图片
                    .cutOutQuality(90) // 裁剪输出质量 默认100
                    .minimumCompressSize(100) // 小于100kb的图片不压缩
                    .forResult(MyResultCallback())
            } else {
                maxSelectEnabledMask.maxSelectNum(
                    maxSelectNum
                ) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .maxVideoSelectNum(maxVideoSelectNum) // 视频最大选择数量，不传默认跟maxSelectNum个数一致
                    .imageSpanCount(imageSpanCount) // 每行显示个数
                    .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回

                    .closeAndroidQChangeWH(true) //如果视频或者照片路径不存在，会自动重置宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频路径不存在，是否使用本地宽高
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置相册Activity方向，不设置默认使用系统
                    .isOriginalImageControl(false) // 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                    .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
                    .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                    .isPreviewImage(true) // 是否可预览图片
                    .isPreviewVideo(true) // 是否可预览视频
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .isEnableCrop(false) // 是否裁剪
                    .isCompress(true) // 是否压缩
                    .compressQuality(40) // 图片压缩后输出质量 0~ 100
                    .synOrAsy(false) //同步false或异步true 压缩 默认同步
                    .withAspectRatio(3, 2) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false) // 是否显示uCrop工具栏，默认不显示
                    .isGif(false) // 是否显示gif图片
                    .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .isOpenClickSound(false) // 是否开启点击声音
                    .selectionData(null) // 是否传入已选图片
                    .cutOutQuality(90) // 裁剪输出质量 默认100
                    .minimumCompressSize(100) // 小于100kb的图片不压缩
                    .forResult(MyResultCallback())
            }
        })
            .addTakePicListener(PhotoSelectedDialog.OnTakePicListener {
                val intent =  Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The new file is kept in takePicFile, and a content URI for it is handed to the
                // camera as its output. The read-URI flag is added to the intent.
                takePicFile = createImageFile()
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
                startActivityForResult(intent, 4)
            })

    }


    /**
     * Steps back one panel at a time and finishes the activity only from the first panel. super is
     * not called, so if no panel is visible, the back press has no effect.
     */
    override fun onBackPressed() {
        if (bottom_four.visibility == View.VISIBLE) {
            setBottomView(bottom_three)
        } else if (bottom_three.visibility == View.VISIBLE) {
            setBottomView(bottom_two)
        } else if (bottom_two.visibility == View.VISIBLE) {
            setBottomView(bottom_one)
        } else if (bottom_one.visibility == View.VISIBLE) {
            finish()
        }
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "报事报修(Beta)"
    }

    /**
     * Releases the location client created in getLocation before the base teardown.
     */
    override fun onDestroy() {
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

    /**
     * Takes the compressed path of each picked item and adds them to card 4's existing list, then
     * passes the card back and scrolls to the card's own position.
     */
    private inner class MyResultCallback : OnResultCallbackListener<LocalMedia?> {
        override fun onResult(result: MutableList<LocalMedia?>) {
            val images = java.util.ArrayList<String>()
            for (imageItem in result) {
                images.add(imageItem!!.compressPath)
            }
            val addImageBean = xReportRepairAdapter?.getData(4)
            addImageBean?.imageList?.addAll(images)
            if (addImageBean != null) {
                xReportRepairAdapter?.addData(addImageBean)
            }

            if (addImageBean != null) {
                addImageBean.currentPosition?.let {
                    re_content.smoothScrollToPosition(it)
                }
            }
        }

        /**
         * Cancelling the picker leaves the image list unchanged.
         */
        override fun onCancel() {}
    }
}
