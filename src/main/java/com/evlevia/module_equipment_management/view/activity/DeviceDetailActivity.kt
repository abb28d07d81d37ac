/*
 * Shows one device from a task, lets the user enter meter readings, pick a run status and attach
 * photos or videos, then saves them. The order is initData → getDeviceData → the device observer →
 * setViews. initData copies the intent extras into the view model and registers observers.
 * getDeviceData then takes a Device from the intent or asks the view model to load one, and the
 * device observer fills every section. New media comes in two ways: the camera (request 4), whose
 * stills pass through the graffiti editor (request 5), or the gallery, whose picks go through
 * MyResultCallback. Save checks the photo count and the meter values before calling saveData, and
 * a successful response returns the device's id and status to the caller.
 */
package com.evlevia.module_equipment_management.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.equipment.Device
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.adapter.DeviceMeterListAdapter
import com.evlevia.module_equipment_management.view.adapter.DeviceStatusAdapter
import com.evlevia.module_equipment_management.view.adapter.InputImageAdapter
import com.evlevia.module_equipment_management.viewModel.DeviceDetailViewModel
import com.sytevia.camera.MyCameraXActivity
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureVideoPlayActivity
import com.luck.picture.lib.PictureSelector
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

/**
 * Registers itself as the click listener for the cancel and save buttons, and onClick tells them
 * apart by view id.
 */
class DeviceDetailActivity : BaseActivity<DeviceDetailViewModel>() ,View.OnClickListener{

    private val TAG = "DeviceDetailActivity"

    /**
     * The three adapters are created in initView, and setViews uses them, so no device value may
     * arrive before initView has run.
     */
    private lateinit var deviceMeterListAdapter: DeviceMeterListAdapter
    private lateinit var deviceStatusAdapter: DeviceStatusAdapter
    private lateinit var inputImageAdapter : InputImageAdapter

    /**
     * The view model is scoped to this activity through ViewModelProvider, so it survives
     * configuration changes.
     */
    override fun createViewModule(): DeviceDetailViewModel = ViewModelProvider(this).get(DeviceDetailViewModel::class.java)

    override fun getLayoutId(): Int =  R.layout.activity_module_equipment_device_detail
    /**
     * Holds the file from the latest camera result, and onPicTacked reads it to start the graffiti
     * editor.
     */
    private var takePicFile: File? = null

    //PictureSelect
    private val mWindowAnimationStyle: PictureWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    /**
     * Passed unchanged to setRecyclerAnimationMode in the gallery picker.
     */
    private val animationMode: Int = -1 //动画


    override fun initView() {
        setTitleBarColor("#3D68FF","#ffffff")
        //检测仪器
        findViewById<RecyclerView>(R.id.device_meter_container).layoutManager = LinearLayoutManager(this)
        deviceMeterListAdapter = DeviceMeterListAdapter(this)
        findViewById<RecyclerView>(R.id.device_meter_container).adapter = deviceMeterListAdapter
        // With nested scrolling off, the meter list passes scroll gestures to its parent instead
        // of scrolling on its own.
        findViewById<RecyclerView>(R.id.device_meter_container).isNestedScrollingEnabled = false

        //设备照片
        findViewById<RecyclerView>(R.id.pic_container).layoutManager = GridLayoutManager(this,3)
        inputImageAdapter = InputImageAdapter(this)
        findViewById<RecyclerView>(R.id.pic_container).adapter = inputImageAdapter
        inputImageAdapter.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter.setOnImageItemClickListener(::imageItemClickListener)
        inputImageAdapter.setOnDeleteImageListener(::deleteImageListener)

        //设备状态
        findViewById<RecyclerView>(R.id.device_status_container).layoutManager = GridLayoutManager(this,4)
        deviceStatusAdapter = DeviceStatusAdapter(this)
        findViewById<RecyclerView>(R.id.device_status_container).adapter = deviceStatusAdapter
        deviceStatusAdapter.setOnItemSelectedListener(::onDeviceStatusSelected)

        //按钮
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

    }

     /**
      * Refreshes the "current/required" photo label after a delete; if the device or its photoNum
      * is absent, the required part prints as "null".
      */
     fun deleteImageListener() {
        findViewById<TextView>(R.id.tv_device_pic).text = ("设备照片 (${inputImageAdapter.imageNum}/${mViewModel?.device?.value?.photoNum})")
    }

    override fun initData() {
        mViewModel?.spaceId = intent.extras?.getString("spaceId")
        val title = intent.extras?.getString("title")
        if (!TextUtils.isEmpty(title)) title?.let { this.title = it }
        // Bundle.getLong returns 0 when the key is missing, so taskId is null only when the intent
        // carries no extras at all.
        mViewModel?.taskId = intent.extras?.getLong("taskId")

        mViewModel?.deviceId = intent.extras?.getLong("deviceId")

        // getInt also defaults to 0 for a missing key, so the fallback of 1 applies only when the
        // extras bundle itself is null.
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType") ?: 1
        mViewModel?.isActive = intent.getBooleanExtra("isActive", false)
        observeDevice()
        observeIsResponseSucceed()
        observeFailureMessage()
        getDeviceData()
    }

    /**
     * A serialized Device in the intent is used directly; without one, the view model loads the
     * data itself. Either way the device observer receives the result.
     */
    private fun getDeviceData() {
        showLoadingView()
        intent.getSerializableExtra("device")?.let {
            val device = it as Device
            mViewModel?.device?.value = device
        }?:run {
            mViewModel?.getData()
        }
    }

    /**
     * A failure only closes the loading dialog; this activity does not display the message.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    /**
     * On success, the caller receives the device id and the status fields chosen here, and the
     * screen closes.
     */
    private fun observeIsResponseSucceed() {
        mViewModel?.isResponseSucceed?.observe(this) { response ->
            dismissLoadingDialog()
            setResult(RESULT_OK, Intent().apply {
                putExtra("deviceId",mViewModel?.deviceId)
                putExtra("runStatus",mViewModel?.device?.value?.runStatus)
                putExtra("runStatusName",mViewModel?.device?.value?.runStatusName)
            })
            finish()
        }
    }

    private fun observeDevice() {
        mViewModel?.device?.observe(this, {
            normal()
            setViews(it)
        })
    }

    /**
     * Fills the name line, the meter list, the status grid, the photos and the buttons from one
     * Device.
     */
    private fun setViews(it: Device) {

        XLog.i(TAG ,"device: $it")
        XLog.i(TAG ,"device taskSpaceDeviceItemList: ${it.taskSpaceDeviceItemList}")
        XLog.i(TAG ,"device imgList: ${it.imgList}")

        findViewById<TextView>(R.id.tv_device_name).text = ("#${it.deviceCode} ${it.deviceName}")

        val taskSpaceDeviceItemList = it.taskSpaceDeviceItemList
        deviceMeterListAdapter.setData(taskSpaceDeviceItemList)
        deviceMeterListAdapter.setIsActive(mViewModel?.isActive)

        // The status grid is preselected and made editable unless maintainPlan is 0, meterReadPlan
        // is 0 and patrolPlan is 1; for example, a device with the values (0, 0, 1) skips this
        // block.
        if (it.maintainPlan != 0 || it.meterReadPlan != 0 || it.patrolPlan != 1){

            deviceStatusAdapter.setSelectedPosition(it.runStatus)
            deviceStatusAdapter.setIsActive(mViewModel?.isActive)
        }

        initImageData(it)

        setButtonIsActive()
    }

    private fun setButtonIsActive() {
        if (mViewModel?.isActive == true){
            findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }
    }

    /**
     * For each image it keeps the first non-empty URL in the order originUrl, imgUrl, thumbImgUrl.
     * An image with all three empty is skipped. For example, an image with originUrl empty and
     * imgUrl "a" adds "a".
     */
    private fun initImageData(it: Device) {
        val images: MutableList<String> = mutableListOf()
        if (!it.imgList.isNullOrEmpty()){
            for (image in it.imgList){
                when {
                    !TextUtils.isEmpty(image.originUrl) -> {
                        images.add(image.originUrl)
                    }
                    !TextUtils.isEmpty(image.imgUrl) -> {
                        images.add(image.imgUrl)
                    }
                    !TextUtils.isEmpty(image.thumbImgUrl) -> {
                        images.add(image.thumbImgUrl)
                    }
                }
            }
        }

        // Called even when the list is empty, and editing is allowed only when the task is active.
        inputImageAdapter.addImages(images)
        mViewModel?.let { inputImageAdapter.setEditAble(it.isActive) }

        // A photoNum of 0 or less hides the whole photo section. Otherwise it caps the adapter at
        // photoNum and shows, for example, "设备照片 (1/3)" for one image of three.
        if (it.photoNum <= 0){
            findViewById<Group>(R.id.group_image).visibility = View.GONE
        }else {
            inputImageAdapter.setMaxNum(it.photoNum)
            findViewById<Group>(R.id.group_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_device_pic).text = "设备照片 (${inputImageAdapter.imageNum}/${it.photoNum})"
        }
    }

    /**
     * The position in the grid, 0 to 3, becomes runStatus 1 to 4 and the matching name; for
     * example, position 2 gives runStatus 3 and "检修". A position outside 0 to 3 throws on the list
     * lookup.
     */
    fun onDeviceStatusSelected(position : Int){
        mViewModel?.device?.value?.runStatus = position + 1

            //runStatusName
        val statusList = mutableListOf("运行", "备用" , "检修" , "停运")
        mViewModel?.device?.value?.runStatusName = statusList[position]
    }

    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this)
                .hideAlbum()
                .show()
                .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                    override fun takePic() {
                        // The camera opens only if permission is already granted; otherwise this
                        // tap only requests it, and nothing else happens here.
                        if (checkPermission(Manifest.permission.CAMERA)){
                            openCamera()
                        }else{
                            requestPermission(Manifest.permission.CAMERA)
                        }
                    }
                })
                .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener{
                    override fun albumClick() {
                        PictureSelector.create(this@DeviceDetailActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine()) //图片加载引擎
                                .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                                .setPictureWindowAnimationStyle(mWindowAnimationStyle) //自定义相册启动退出动画
                                .isWeChatStyle(false) // 是否开启微信图片选择风格
                                .isUseCustomCamera(true) // 是否使用自定义相机
                                .isPageStrategy(true) // 是否开启分页策略
                                .setRecyclerAnimationMode(animationMode) // recyclerView加载方式
                                .isWithVideoImage(true) // 是否混选视频
                                .isMaxSelectEnabledMask(true)
                                .maxSelectNum(mViewModel?.device?.value?.photoNum!! - inputImageAdapter.imageNum)
                                .minSelectNum(1)
                                .maxVideoSelectNum(1)
                                .imageSpanCount(4)
                                .isReturnEmpty(false)
                                .closeAndroidQChangeWH(true)
                                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isOriginalImageControl(false)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .isSingleDirectReturn(true)
                                .isPreviewImage(true)
                                .isPreviewVideo(true)
                                .isEnablePreviewAudio(false)
                                .isCamera(false)
                                .isZoomAnim(true)
                                .isEnableCrop(false)
                                .isCompress(true)
                                .compressQuality(40)
                                .synOrAsy(false)
                                .withAspectRatio(3, 2)
                                .hideBottomControls(false)
                                .isGif(false)
                                .freeStyleCropEnabled(true)
                                .circleDimmedLayer(false)
                                .showCropFrame(false)
                                .showCropGrid(false)
                                .isOpenClickSound(false)
                                .selectionData(null)
                                .cutOutQuality(90)
                                .minimumCompressSize(100)
                                .forResult(MyResultCallback(inputImageAdapter))
                    }

                })
    }

    /**
     * Request code 4 is matched in onActivityResult, which reads the "path" extra from the result.
     */
    private fun openCamera() {
        startActivityForResult(Intent(this , MyCameraXActivity::class.java),4)
    }

    /**
     * Opens the graffiti editor on the photo just taken, with the user name, a paint size of 10
     * and text tagging on. It also adds the task's business type name when taskId is set and the
     * stored task has a non-empty one. The edited image comes back under request code 5.
     */
    private fun onPicTacked(){
        val imagePath = takePicFile?.absolutePath
        if (imagePath != null){
            val mGraffitiParams = GraffitiParams().apply {
                val userName = PreferenceManager.getUserName()
                if (mViewModel!!.taskId != null){
                    val task = TaskManager.queryTaskFromNative(mViewModel!!.taskId!!)
                    if (task != null && !TextUtils.isEmpty(task.businessTypeName)){
                        businessTypeName = task.businessTypeName
                    }
                }
                addTextTag = true
                mUserName = userName
                mPaintSize = 10f
                mImagePath = imagePath
            }

            GraffitiActivity.startActivityForResult(this, mGraffitiParams, 5)
        }
    }

    /**
     * Receives the gallery selection. It holds the adapter only through a WeakReference, so a
     * pending callback does not keep the adapter reachable.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter) : OnResultCallbackListener<LocalMedia> {

        private val mAdapterWeakReference: WeakReference<InputImageAdapter> = WeakReference(adapter)
        override fun onResult(result: List<LocalMedia>) {
            val paths = mutableListOf<String>()
            // Uses each item's compressPath, since the picker was set to compress at quality 40.
            for (media in result) {
                paths.add(media.compressPath)
            }
            mAdapterWeakReference.get()?.addImages(paths)
            // The label reads the outer inputImageAdapter, not the weakly held one.
            findViewById<TextView>(R.id.tv_device_pic).text = "设备照片 (${inputImageAdapter.imageNum}/${mViewModel?.device?.value?.photoNum})"
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

    }

    /**
     * Adds one finished media path and refreshes the photo counter; a null or empty path is
     * ignored.
     */
    fun picCompressed(path : String?){
        if (TextUtils.isEmpty(path)) return
        inputImageAdapter.addImage(path!!)
        findViewById<TextView>(R.id.tv_device_pic).text = "设备照片 (${inputImageAdapter.imageNum}/${mViewModel?.device?.value?.photoNum})"
    }

    /**
     * Only RESULT_OK results are handled. From the camera (4), an "mp4" path, in any letter case,
     * goes straight into the list, and any other path opens the editor first. From the editor (5),
     * the edited image path is added. When request 5 returns null data, the early return skips the
     * super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4 -> {
                    val path = data?.getStringExtra("path")
                    if (path != null){
                        if (path.endsWith("mp4",true)){
                            takePicFile = File(path)
                            picCompressed(path)
                        }else {
                            takePicFile = File(path)
                            onPicTacked()
                        }
                    }

                }
                5 -> {
                    if (data == null) return
                    picCompressed(data.getStringExtra("key_image_path"))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * A tapped video opens the video player.
     */
    fun imageItemClickListener(position: Int){
        val videoPath = inputImageAdapter.dataList[position]
        if (videoPath.endsWith("mp4",true)){
            startActivity(
                Intent(this,PictureVideoPlayActivity::class.java)
                    .apply {
                        putExtra("videoPath",videoPath)
                    }
            )
            return
        }

        // For an image, it sends the tapped cell's screen position, its index and all adapter
        // paths as one string to the image viewer. The viewer opens only when that string is
        // non-empty.
        val location = IntArray(2)
        findViewById<RecyclerView>(R.id.pic_container).getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this,ImageScanActivity::class.java)
        intent.putExtra("position",position)
        val dataStr = inputImageAdapter.getDataStr()
        intent.putExtra("imgUrl",dataStr)
        intent.putExtra("location",location)
        if (!TextUtils.isEmpty(dataStr)){
            startActivity(intent)
        }
    }

    override fun setTitle(): String  = "执行任务"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_cancel -> finish()
            R.id.tv_save -> {
                // Saving is blocked while fewer than photoNum media are attached; for example,
                // photoNum 3 with 2 images shows "请添加3张照片". A null or non-positive photoNum skips
                // this check.
                if (mViewModel?.device?.value?.photoNum != null && mViewModel?.device?.value?.photoNum!! > 0 && inputImageAdapter.imageNum < mViewModel?.device?.value?.photoNum!!){
                    snackBar("请添加${mViewModel?.device?.value?.photoNum}张照片")
                    return
                }
                val deviceMeters = deviceMeterListAdapter.deviceMeterList
                // Every meter item must have a non-empty itemValue; the first empty one stops the
                // save.
                if (!deviceMeters.isNullOrEmpty()){
                    for (deviceMeter in deviceMeters){
                        if (TextUtils.isEmpty(deviceMeter.itemValue)) {
                            snackBar("仪器数据不能为空值")
                            return
                        }
                    }
                }
                showLoadingDialog("保存中..")
                // Sends every path in the adapter. The result comes back through isResponseSucceed
                // or failureMessage, and both close this loading dialog.
                mViewModel?.saveData(inputImageAdapter.dataList)
            }
        }
    }

}
