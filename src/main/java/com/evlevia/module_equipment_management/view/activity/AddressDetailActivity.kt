/*
 * Shows one space of an inspection task: its address, inspection standards with qualified and
 * unqualified counts, required space photos and its devices split by plan type. An active user can
 * add photos, open devices or standards, raise a work order and save. initData copies intent
 * extras into the view model and registers observers, then gets the space; every value the space
 * LiveData emits runs setViews, which redraws all sections. Photos come from the gallery callback
 * or from the camera and graffiti screens (request codes 4 and 5) into InputImageAdapter, whose
 * count is checked against the space's photoNum before saveData. Device (6) and standard (7)
 * results update the shown space in place, and a successful save returns spaceId and finishFlag to
 * the caller and closes the screen.
 */
package com.evlevia.module_equipment_management.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.equipment.Device
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.StandardDetail
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.adapter.InputImageAdapter
import com.evlevia.module_equipment_management.view.adapter.TaskDeviceListAdapter
import com.evlevia.module_equipment_management.view.dialog.StandardListDialog
import com.evlevia.module_equipment_management.viewModel.AddressDetailViewModel
import com.sytevia.camera.MyCameraXActivity
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureVideoPlayActivity
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.bridarex.graffiti.GraffitiActivity
import com.bridarex.graffiti.GraffitiParams

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_module_equipment_address_detail.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.greenrobot.greendao.DaoException

/**
 * Handles clicks for bg_two, tv_save and tv_order itself. mViewModel is nullable here, so each
 * access goes through a safe call and is skipped while it is null.
 */
class AddressDetailActivity : BaseActivity<AddressDetailViewModel>(), View.OnClickListener {
    /**
     * Window animation style handed to the gallery picker in showPhotoSelectedDialog.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    private val animationMode = AnimationType.DEFAULT_ANIMATION

    private lateinit var inputImageAdapter: InputImageAdapter
    private lateinit var taskDeviceListAdapter: TaskDeviceListAdapter

    /**
     * Set from the camera result (request code 4) before onPicTacked reads its path; null until
     * the first photo or video returns.
     */
    private var takePicFile: File? = null

    /**
     * Order matters: index 0, 1 and 2 are the tab positions, the values of tabSelectLive, the
     * filter codes of filterData and the title sent to DeviceDetailActivity.
     */
    private val deviceTab = arrayOf("巡检", "抄表", "保养")

    override fun createViewModule() = ViewModelProvider(this)[AddressDetailViewModel::class.java]

    override fun getLayoutId() = R.layout.activity_module_equipment_address_detail

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        task_device_container.layoutManager = LinearLayoutManager(this)
        taskDeviceListAdapter = TaskDeviceListAdapter(this)
        task_device_container.adapter = taskDeviceListAdapter
        // Nested scrolling is turned off so the device list leaves scrolling to its enclosing
        // scrolling parent.
        task_device_container.isNestedScrollingEnabled = false
        taskDeviceListAdapter.setOnDeviceClickListener { onDeviceClickListener(it) }

        // imageItemClickListener later reads pic_container.getChildAt(position), so the grid's
        // child at an index is taken to be the image at that adapter position.
        pic_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        pic_container.adapter = inputImageAdapter
        inputImageAdapter.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter.setOnImageItemClickListener { imageItemClickListener(it) }
        inputImageAdapter.setOnDeleteImageListener { deleteImageListener() }

        // Tabs are added in deviceTab order, so a tab's position equals its filter index.
        deviceTab.forEach {
            tab_device.addTab(tab_device.newTab().setText(it))
        }
        // The listener's init sets tabSelectLive to 0 when it is built, so a filter value exists
        // before any tab event arrives.
        tab_device.addOnTabSelectedListener(OnTabSelectedListener())

        bg_two.setOnClickListener(this@AddressDetailActivity)
        tv_save.setOnClickListener(this@AddressDetailActivity)
        tv_order.setOnClickListener(this@AddressDetailActivity)
    }


    /**
     * Missing extras fall back as follows: fragmentType becomes 1, isActive becomes false, and a
     * missing standardVersion reads as 0, so isNewStandard is false; taskId is null only when
     * there are no extras at all.
     */
    override fun initData() {
        mViewModel?.spaceId = intent.extras?.getString("spaceId")
        mViewModel?.taskId = intent.extras?.getLong("taskId")
        mViewModel?.fragmentType = intent.getIntExtra("fragmentType", 1)
        mViewModel?.isActive = intent.getBooleanExtra("isActive", false)
        mViewModel?.isNewStandard = intent.extras?.getInt("standardVersion") == 1
        // Observers are registered before the space is loaded, so the value set by getSpaceData
        // reaches setViews.
        observeIsResponseSucceed()
        observeFailureMessage()
        observeSpace()
        // The launch waits for getSpaceData to finish before checking the standards. An active
        // space with standards opens the standard view right away.
        lifecycleScope.launch {
            async {
                getSpaceData()
            }.await()
            mViewModel?.run {
                if (isActive && space?.value?.standardList?.isNotEmpty() == true) {
                    showStandard()
                }
            }
        }
    }

    /**
     * With fragmentType 3 the view model loads the space itself; for any other type the Space
     * comes as the Serializable extra "space" and may be null.
     */
    private suspend fun getSpaceData() {
        if (mViewModel?.fragmentType == 3) {
            mViewModel?.getData()
        } else {
            mViewModel?.space?.value = intent.getSerializableExtra("space") as Space?
        }
    }


    private fun observeFailureMessage() {
        // A failure only closes the loading dialog; the screen stays open so the user can save
        // again.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    /**
     * 保存  刷新
     */
    private fun observeIsResponseSucceed() {
        // Any emission counts as a successful save: the caller gets RESULT_OK with spaceId and the
        // space's finishFlag, and this screen finishes.
        mViewModel?.isResponseSucceed?.observe(this) {
            dismissLoadingDialog()
            val intent = Intent()
            intent.putExtra("spaceId", mViewModel?.spaceId)
            intent.putExtra("finishFlag", mViewModel?.space?.value?.finishFlag)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun observeSpace() {
        mViewModel?.space?.observe(this) {
            // A posted space becomes read-only. Clearing isActive before setViews hides the save
            // and order buttons and makes the photos non-editable in that same pass.
            if (it.isPost) {
                // 空间已提交
                mViewModel?.isActive = false
            }
            setViews(it)
        }
    }

    private fun setViews(space: Space) {
        // Header texts come straight from the launching intent each time the space is redrawn.
        tv_task_name.text = intent.extras?.getString("taskName")
        tv_task_type.text = intent.extras?.getString("businessTypeName")
        tv_surplus_time.text = intent.extras?.getString("surplusTime")
        // taskSpaceDeviceList is a lazily resolved GreenDao relation. It throws when the entity
        // has no DAO session, as with a Space deserialized from the intent. The catch attaches the
        // current user's session and reads the list again.
        try {
            device_str.text =
                "包含设备 ( ${space.taskSpaceDeviceList.size} 台 )"
        } catch (e: Exception) {
            space.__setDaoSession(
                GreenDaoManager.getInstance(this, PreferenceManager.getUserId()).session
            )
            device_str.text =
                "包含设备 ( ${space.taskSpaceDeviceList.size} 台 )"
        }

        // A missing scan time is stamped with the current time the first time the space is shown;
        // this only changes the in-memory object.
        if (space.scanCodeTime == null) {
            space.scanCodeTime = gety_m_d_h_m_s_String(System.currentTimeMillis())
        }

        setAddressName(space)

        setStandard(space)

        initImageData(space)

        setCanButtonActive()

        val taskSpaceDeviceList = space.taskSpaceDeviceList

        // The list passed to the adapter is the same object that dealPatrolPlan changes in place.
        // While active, devices needing no meter reading and no photos are always marked finished;
        // when inactive, this happens only if the whole space has finishFlag 1.
        if (mViewModel?.isActive!!) {
            taskDeviceListAdapter.setData(dealPatrolPlan(space.taskSpaceDeviceList))
        } else {
            if (space.finishFlag == 1) {
                dealPatrolPlan(taskSpaceDeviceList)
            }
            taskDeviceListAdapter.setData(taskSpaceDeviceList)
        }
        // The device section is hidden when the space has no devices.
        bg_three.visibility = if (taskSpaceDeviceList.isEmpty()) View.GONE else View.VISIBLE

        // Each tab change filters this call's full device list again, so the adapter always shows
        // a subset of it and never of a previous filter result.
        mViewModel?.tabSelectLive?.observe(this) {
            taskDeviceListAdapter.setData(filterData(taskSpaceDeviceList, it))
        }
        setTabItem(taskSpaceDeviceList)
    }

    /**
     * 设备列表Tab
     */
    fun setTabItem(deviceList: MutableList<Device>) {
        // A device in several plans is counted under each. For example, devices with plans (patrol
        // 1, meter 1, maintain 0) and (0, 0, 1) give the counts 1, 1 and 1.
        var tab0 = 0
        var tab1 = 0
        var tab2 = 0

        for (i in deviceList) {
            if (i.patrolPlan == 1) tab0++
            if (i.meterReadPlan == 1) tab1++
            if (i.maintainPlan == 1) tab2++
        }
        tab_device.getTabAt(0)?.text = deviceTab[0].plus(" $tab0")
        tab_device.getTabAt(1)?.text = deviceTab[1].plus(" $tab1")
        tab_device.getTabAt(2)?.text = deviceTab[2].plus(" $tab2")

        // With no patrol devices, the meter tab is chosen if it has any, otherwise the maintenance
        // tab if it has any. For example, counts 0, 0 and 3 select tab 2. Selecting fires
        // onTabSelected, which updates tabSelectLive and so filters the list.
        if (tab0 == 0 && tab1 > 0) {
            tab_device.getTabAt(1)?.select()
        } else if (tab0 == 0 && tab2 > 0) {
            tab_device.getTabAt(2)?.select()
        }

    }

    /**
     *    筛选设备所属计划
     */
    fun filterData(data: List<Device>, filter: Int) = ArrayList<Device>().apply {
        // Each branch keeps the devices whose flag for that plan is exactly 1. Any filter value
        // other than 0, 1 or 2 yields an empty list.
        when (filter) {
            0 -> data.forEach {
                if (it.patrolPlan == 1)
                    this.add(it)
            }
            1 -> data.forEach {
                if (it.meterReadPlan == 1)
                    this.add(it)
            }
            2 -> data.forEach {
                if (it.maintainPlan == 1)
                    this.add(it)
            }
        }
    }


    /**
     * Marks as finished, in place, the devices that belong only to the patrol plan (patrol 1,
     * meter reading 0, maintenance 0), and returns the same list.
     */
    fun dealSpaceResult(taskSpaceDeviceList: MutableList<Device>): MutableList<Device> {
        if (taskSpaceDeviceList.isNotEmpty()) {
            for (i in taskSpaceDeviceList) {
                if (i.maintainPlan == 0 && i.meterReadPlan == 0 && i.patrolPlan == 1) {
                    i.setFinishFlag(1)
                }
            }
        }
        return taskSpaceDeviceList
    }


    /**
     * A device with meterReadPlan 0 and photoNum 0 is marked finished whatever its patrol or
     * maintenance flags. For example, meterReadPlan 0 with photoNum 2 stays as it was. The list is
     * changed in place and returned.
     */
    fun dealPatrolPlan(taskSpaceDeviceList: MutableList<Device>): MutableList<Device> {
        if (taskSpaceDeviceList.isNotEmpty()) {
            for (i in taskSpaceDeviceList) {
                if (i.meterReadPlan == 0 && i.photoNum == 0) {
                    i.setFinishFlag(1)
                }
            }
        }
        return taskSpaceDeviceList
    }

    /**
     * The work-order and save buttons exist only while the space can still be edited.
     */
    private fun setCanButtonActive() {
        if (mViewModel?.isActive == true) {
            tv_order.visibility = View.VISIBLE
            tv_save.visibility = View.VISIBLE
        } else {
            tv_order.visibility = View.GONE
            tv_save.visibility = View.GONE
        }
    }

    /**
     * 删除照片时回调
     */
    private fun deleteImageListener() {
        // Refreshes the photo counter after a delete, for example "2/3" for two images with
        // photoNum 3.
        tv_device_pic.text =
            "空间照片 (" + inputImageAdapter.imageNum + "/" + mViewModel?.space?.value?.photoNum + ")"
    }

    /**
     * 设备列表Item点击
     */
    private fun onDeviceClickListener(device: Device) {
        // Only ids are passed in fragmentType 3, where DeviceDetailActivity works without the
        // Device object. Other types also send the Device as a Serializable. The result comes back
        // under request code 6.
        val intent = Intent(this, DeviceDetailActivity::class.java)
        intent.putExtra("spaceId", device.buildSpaceId)
        intent.putExtra("deviceId", device.deviceId)
        intent.putExtra("taskId", device.taskId)
        intent.putExtra("fragmentType", mViewModel?.fragmentType)
        intent.putExtra("isActive", mViewModel?.isActive)
        // tabSelectLive holds 0 to 2 from the tab listener, so it indexes deviceTab directly.
        intent.putExtra("title", deviceTab[mViewModel?.tabSelectLive?.value!!])
        if (mViewModel?.fragmentType != 3) {
            intent.putExtra("device", device)
        }
        startActivityForResult(intent, 6)
    }

    private fun setStandard(space: Space) {
        // 标准列表
        val standardList = space.standardList
        // With no standards, the whole standard row is hidden and the counts are not touched.
        if (standardList.size == 0) {
            bg_two.visibility = View.GONE
        } else {
            bg_two.visibility = View.VISIBLE
            var qualified = 0
            var unqualified = 0
            // New-version standards are counted per detail item, old ones once per standard. For
            // example, with new standards whose detail flags are [1, 1, 0] and [0], the result is
            // 2 qualified and 2 unqualified.
            standardList.forEach { standard ->
                if (mViewModel?.isNewStandard == true) {
                    // The same detached-session recovery as for the device list. If the second
                    // read fails, or any other exception occurs, the standard counts as having no
                    // details and adds nothing.
                    val map = try {
                        standard.detailList
                    } catch (e: DaoException) {
                        standard.__setDaoSession(
                            GreenDaoManager.getInstance(this, PreferenceManager.getUserId())
                                .session
                        )
                        try {
                            standard.detailList
                        } catch (e: Exception) {
                            ArrayList<StandardDetail>()
                        }
                    } catch (e: Exception) {
                        ArrayList<StandardDetail>()
                    }?.groupBy { it.checkFlag }
                    qualified += map?.get(1)?.size ?: 0
                    unqualified += map?.get(0)?.size ?: 0
                } else {
                    // For old standards, any checkFlag other than 1 counts as unqualified.
                    standard.checkFlag.also {
                        if (it == 1) {
                            qualified += 1
                        } else {
                            unqualified += 1
                        }
                    }
                }
            }
            tv_unqualified.text = "不合格: $unqualified"
            tv_qualified.text = "合格: $qualified"
        }
    }

    /**
     * 初始化照片数据
     * 提示照片数量
     */
    private fun initImageData(space: Space) {
        val imgList = ArrayList<String>()
        // Each stored image gives the first non-empty URL from originUrl, imgUrl and thumbImgUrl;
        // an image with none of them is left out. The adapter's images are replaced, not appended.
        if (space.imgList?.isNotEmpty() == true) {
            space.imgList.forEach {
                if (!it.originUrl.isNullOrEmpty()) {
                    imgList.add(it.originUrl)
                } else if (!it.imgUrl.isNullOrEmpty()) {
                    imgList.add(it.imgUrl)
                } else if (!it.thumbImgUrl.isNullOrEmpty()) {
                    imgList.add(it.thumbImgUrl)
                }
            }
        }
        inputImageAdapter.updateImages(imgList)

        // With photoNum 0 or less the photo section is hidden, though the adapter still holds the
        // images set above. Otherwise photoNum caps the adapter, and editing follows isActive.
        if (space.photoNum <= 0) {
            group_image.visibility = View.GONE
        } else {
            inputImageAdapter.setMaxNum(space.photoNum)
            mViewModel?.let {
                inputImageAdapter.setEditAble(it.isActive)
            }
            group_image.visibility = View.VISIBLE
            tv_device_pic.text =
                "空间照片 (" + inputImageAdapter.imageNum + "/" + space.photoNum + ")"
        }
    }

    private fun setAddressName(space: Space) {
        // 地址
        var addressName = ""
        // The building, floor and space names are joined with ">" and empty parts are skipped. For
        // example, "A", "" and "101" give "A>101"; three empty names give an empty address.
        val addressArray = arrayListOf(
            space.buildName,
            space.buildFloorName,
            space.buildSpaceName
        )
        for (i in addressArray) {
            if (!TextUtils.isEmpty(i)) {
                addressName = if (addressName.isEmpty()) {
                    i
                } else {
                    "$addressName>$i"
                }
            }
        }
        tv_address.text = addressName
    }

    override fun isHaveTitles() = true

    override fun isHaveStatus() = true

    override fun setTitle() = "任务执行"

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bg_two -> showStandard()
            R.id.tv_save -> {
                // Ignores a quick second tap so saveData is not sent twice.
                if (SingleClick.isDouble()) return
                // Saving is blocked while there are fewer images than photoNum; for example,
                // photoNum 3 with 2 images shows the prompt. With photoNum 0 the check is skipped.
                if ((mViewModel?.space?.value?.photoNum ?: 0) > 0 && inputImageAdapter.imageNum < (mViewModel?.space?.value?.photoNum!!)) {
                    snackBar("请添加${mViewModel?.space?.value?.photoNum}张照片")
                    return
                }
                showLoadingDialog("保存中..")
                // The dialog is closed by the isResponseSucceed or failureMessage observer,
                // whichever fires.
                mViewModel?.saveData(inputImageAdapter.dataList)
            }
            R.id.tv_order -> {
                val bundle = Bundle()
                // Opens the work-order screen by ARouter path with the task id, the space id as
                // text and the Space itself.
                bundle.putLong("taskID", mViewModel?.taskId!!)
                bundle.putString("spaceId", mViewModel?.spaceId.toString())
                bundle.putSerializable("space", mViewModel?.space?.value)
                ARouter.getInstance()
                    .build("/module_work_order/ProblemRectificationActivity")
                    .with(bundle)
                    .navigation()
            }
        }
    }

    /**
     * 查看标准列表
     */
    private fun showStandard() {
        // New standards open StandardTaskActivity, whose result (request code 7) reloads the
        // space.
        if (mViewModel?.isNewStandard == true) {
            // 打开新 standard 详情
            val intent = Intent(this, StandardTaskActivity::class.java)
            intent.putExtra("spaceId", mViewModel?.spaceId)
            intent.putExtra("taskId", mViewModel?.taskId)
            intent.putExtra("fragmentType", mViewModel?.fragmentType)
            intent.putExtra("isActive", mViewModel?.isActive)
            startActivityForResult(intent, 7)
        } else {
            // Old standards open a dialog on the in-memory list; closing it counts the standards
            // again from the current space value.
            val standardList = mViewModel?.space?.value?.standardList
            standardList?.let {
                StandardListDialog(this, it, "空间")
                    .show()
                    .setCanActive(mViewModel?.isActive!!)
                    .setDismissListener {
                        setStandard(mViewModel?.space?.value!!)
                    }
            }
        }
    }

    /**
     * 选择图片并压缩
     */
    private fun showPhotoSelectedDialog() {
        // The dialog's album entry is hidden, so the camera path is its visible choice; both
        // listeners are still registered.
        PhotoSelectedDialog(this)
            .hideAlbum()
            .show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // maxSelectNum is the number of photos still allowed. For example, photoNum 5
                    // with 2 images allows 3 more. Compression is on, so MyResultCallback reads
                    // each item's compressPath.
                    PictureSelector.create(this@AddressDetailActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                        .isWeChatStyle(false)// 是否开启微信图片选择风格
                        .isUseCustomCamera(true)// 是否使用自定义相机
                        .isPageStrategy(true)
                        .setRecyclerAnimationMode(animationMode)
                        .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                        .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                        .maxSelectNum(mViewModel?.space?.value?.photoNum!! - inputImageAdapter.imageNum)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .maxVideoSelectNum(1) // 视频上限,不传默认与maxSelectNum一致
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true)//如果图片有旋转角度则校正
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则校正
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 选择照片转动方向
                        .isOriginalImageControl(false)// 是否开启原图功能
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .isPreviewImage(true)// 是否可预览图片
                        .isPreviewVideo(true) // 是否可预览视频
                        .isEnablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .isEnableCrop(false)// 是否裁剪
                        .isCompress(true)// 是否压缩
                        .compressQuality(40)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(false)//同步true或异步false 压缩 默认同步
                        .withAspectRatio(3, 2)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .isOpenClickSound(false)// 是否开启点击声音
                        .selectionData(null)// 是否传入已选图片
                        .cutOutQuality(90)// 裁剪输出质量 默认100
                        .minimumCompressSize(100)
                        .forResult(MyResultCallback(inputImageAdapter))
                }
            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                // The camera opens only when the CAMERA permission is already granted; otherwise
                // the permission is requested and nothing opens from this tap.
                override fun takePic() {
                    //调用相机拍照
                    if (checkPermission(
                            this@AddressDetailActivity,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        openCamera()
                    } else {
                        requestPermission(
                            this@AddressDetailActivity,
                            arrayOf(Manifest.permission.CAMERA)
                        )
                    }
                }
            })
    }


    private fun openCamera(

    ) {
        // The camera screen returns a photo or video path under request code 4.
        startActivityForResult(
            Intent(this, MyCameraXActivity::class.java),
            4
        )
    }


    private fun onPicTacked() {
        // Does nothing if no camera file has been recorded. Otherwise the photo goes to the
        // graffiti editor, which returns under request code 5.
        takePicFile?.absolutePath?.let {
            val params = GraffitiParams()
            val userName = PreferenceManager.getUserName()

            // The business type is read from the locally stored task and is set only when the task
            // exists and has a non-empty name.
            mViewModel?.taskId?.let {
                val task = TaskManager.queryTaskFromNative(it)
                if (task != null && !TextUtils.isEmpty(task.businessTypeName)) {
                    params.businessTypeName = task.businessTypeName
                }
            }


            params.addTextTag = true
            params.mUserName = userName
            params.mImagePath = it
            params.mPaintSize = 10f
            GraffitiActivity.startActivityForResult(
                this,
                params,
                5
            )
        }
    }

    fun picCompressed(path: String?) {
        // A null or empty path adds nothing and leaves the counter unchanged.
        if (TextUtils.isEmpty(path)) {
            return
        }
        inputImageAdapter.addImage(path!!)
        tv_device_pic.text =
            "空间照片 (" + inputImageAdapter.imageNum + "/" + mViewModel?.space?.value?.photoNum + ")"

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; a cancelled screen leaves the state as it was.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 拍照 / 录像返回
                4 -> {
                    val path = data?.getStringExtra("path")
                    if (path != null) {
                        // A path ending in mp4 (any case) is added directly; any other path first
                        // goes through the graffiti editor and is added when the editor returns
                        // under code 5.
                        if (path.endsWith("mp4", true)) {
                            takePicFile = File(path)
                            picCompressed(path)
                        } else {
                            takePicFile = File(path)
                            onPicTacked()
                        }
                    }
                }

                // 涂鸦编辑返回
                5 -> {
                    // With no data returned, the method leaves early and super.onActivityResult is
                    // not called.
                    if (data == null) {
                        return
                    }
                    val path = data.getStringExtra("key_image_path")
                    picCompressed(path)
                }

                // 设备详情返回
                6 -> {
                    // With no data, deviceId is null and matches no device. A missing runStatus
                    // reads as 0, which is still copied onto the device.
                    val deviceId = data?.getLongExtra("deviceId", 0L)
                    val runStatus = data?.getIntExtra("runStatus", 0)
                    val runStatusName = data?.getStringExtra("runStatusName")
                    // Without a loaded space or device list, nothing is changed.
                    val deviceList = mViewModel?.space?.value?.taskSpaceDeviceList ?: return
                    for (i in deviceList) {
                        if (i.deviceId == deviceId) {
                            // Only the first device with a matching id is updated; the list is
                            // sorted and redrawn, and the method returns without calling super.
                            i.setFinishFlag(1)
                            runStatus?.let { run ->
                                i.runStatus = run
                                i.runStatusName = runStatusName
                            }
                            taskDeviceListAdapter.sort()
                            taskDeviceListAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                }

                // 标准详情返回
                7 -> {
                    // Reloads the space through the view model and refreshes only the standard
                    // counts; a null result changes nothing.
                    lifecycleScope.launch {
                        val space = mViewModel?.updateSpaceDetail() ?: return@launch
                        setStandard(space)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 放大图片
     */
    private fun imageItemClickListener(position: Int) {
        // An mp4 item (any case) opens the video player. Any other item opens ImageScanActivity
        // with its position, all paths as one string and the tapped cell's screen location, and
        // only when that string is not empty.
        val data = inputImageAdapter.dataList[position]
        // 视频
        if (data.endsWith("mp4", true)) {
            // 预览视频
            val intent = Intent(this, PictureVideoPlayActivity::class.java)
            intent.putExtra("videoPath", data)
            startActivity(intent)
            return
        }
        // 选择图片处理

        val location = IntArray(2)
        // 通过getLocationOnScreen()，获取该ImageView在屏幕上的位置，location是一个长度为2的数组
        pic_container.getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        val dataStr = inputImageAdapter.getDataStr()
        intent.putExtra("imgUrl", dataStr)
        intent.putExtra("location", location)// 传递参数
        if (!TextUtils.isEmpty(dataStr)) {
            startActivity(intent)
        }
    }

    /**
     * The adapter is held weakly, so a callback arriving after the adapter is gone adds nothing.
     * The inner class still reads inputImageAdapter directly to refresh the counter.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter) : OnResultCallbackListener<LocalMedia> {

        private val mAdapterWeakReference: WeakReference<InputImageAdapter> = WeakReference(adapter)

        override fun onResult(result: List<LocalMedia>) {
            val list = ArrayList<String>()
            for (i in result) {
                // compressPath is used because the picker was set to compress.
                list.add(i.compressPath)
            }
            mAdapterWeakReference.get()?.addImages(list)
            tv_device_pic.text =
                "空间照片 (" + inputImageAdapter.imageNum + "/" + mViewModel?.space?.value?.photoNum + ")"
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

    inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        init {
            // Runs when the listener is built in initView, before any space is shown.
            mViewModel?.tabSelectLive?.value = 0
        }
        /**
         * Writes the selected position to tabSelectLive, which the setViews observer uses to
         * filter the device list.
         */
        override fun onTabSelected(p0: TabLayout.Tab?) {
            mViewModel?.tabSelectLive?.value = p0?.position
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

    }
}
