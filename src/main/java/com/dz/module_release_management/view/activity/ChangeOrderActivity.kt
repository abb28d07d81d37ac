/*
 * Loads an existing release order by the id in the launching intent, fills an editable form with
 * it, and resubmits it through ChangeOrderViewModel. The view model's order LiveData fills the
 * form, and its current value is also the working copy: building, floor, room and image-URL edits
 * are written straight into that object. Sending validates the fields and uploads any local image
 * paths first; the uploaded-URL list comes back through netImageList, which merges it with the
 * order's existing URLs and submits. Request codes 1 and 2 (location pickers), 4 (camera) and 5
 * (graffiti editor) tie each startActivityForResult call to its branch in onActivityResult.
 */
package com.dz.module_release_management.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.isMobile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_release_management.R
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.view.adapter.InputImageAdapter
import com.dz.module_release_management.view.dialog.DaySelectedDialog
import com.dz.module_release_management.viewModel.ChangeOrderViewModel
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureSelector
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
import kotlinx.android.synthetic.main.activity_module_release_change_order.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference

/**
 * Form screen for changing a release order; it also handles clicks on its own buttons and location
 * fields.
 */
class ChangeOrderActivity : BaseActivity<ChangeOrderViewModel>(), View.OnClickListener {

    /**
     * Window animation style handed to the gallery picker when the album option is chosen.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    private val animationMode = AnimationType.DEFAULT_ANIMATION

    /**
     * Grid adapter holding every image shown on the form, both remote URLs from the order and
     * local file paths not yet uploaded; it is created in initView and then used for the rest of
     * the screen's life.
     */
    private var inputImageAdapter: InputImageAdapter? = null

    /**
     * File the camera app writes into; it is set in openCamera and read again when request code 4
     * returns.
     */
    private var takePicFile: File? = null

    override fun createViewModule(): ChangeOrderViewModel =
        ViewModelProvider(this).get(ChangeOrderViewModel::class.java)

    override fun getLayoutId() = R.layout.activity_module_release_change_order

    override fun initView() {
        // Images are laid out three to a row.
        input_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter
        inputImageAdapter?.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter?.setOnImageItemClickListener(this::imageItemClickListener)
        inputImageAdapter?.setOnDeleteImageListener(this::imageDeleteListener)
        // Caps the goods list at 200 characters; a 250-character paste is cut to its first 200.
        // Calling setText fires this watcher again, but by then the length is 200, so the
        // truncation runs only once.
        goods_sheet.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (goods_sheet.text.length > 200) {
                    goods_sheet.setText(goods_sheet.text.subSequence(0, 200))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // Applies the same 200-character cap to the extra-information field.
        extra_info.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (extra_info.text.length > 200) {
                    extra_info.setText(extra_info.text.subSequence(0, 200))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        send.setOnClickListener(this)
        reset.setOnClickListener(this)
        tv_plain_time.setOnClickListener(this)
        tv_connect_building.setOnClickListener(this)
        tv_connect_address.setOnClickListener(this)
    }

    /**
     * Only the id of the serialized order is used; the form is filled from the details the view
     * model fetches, delivered through observeOrder. If the "order" extra is missing, no request
     * is made and the form stays empty.
     */
    override fun initData() {
        (intent.extras?.getSerializable("order") as ReleaseOrder?)?.apply {
            mViewModel?.getDetails(id)
        }
        observeOrder()
        observeNetImageList()
        observeIfResponseSucceed()
        observeFailureMessage()
    }

    /**
     * Copies the order into the form; image URLs are split on commas and added to the adapter
     * after any images it already holds.
     */
    private fun setOrderView(it: ReleaseOrder) {
        tv_apply_people.setText(it.applicantName)
        tv_connect_phone.setText(it.applicantPhone)
        tv_plain_time.setText(it.applicantReleaseDate)
        goods_sheet.setText(it.applicantReleaseProperty)
        extra_info.setText(it.applicantInfo)
        setAddressView(it)
        if (!TextUtils.isEmpty(it.imgUrl)) {
            it.imgUrl?.split(",")?.let { it1 -> inputImageAdapter?.addImages(it1) }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setAddressView(it: ReleaseOrder) {
        // Splits the stored address on "-": the first part becomes the building and the rest is
        // joined back with "-" as the address. Example: "A-2F-201" gives building "A" and address
        // "2F-201"; with no "-", only the building text is set.
        val list = it.address.split("-")

        if (list.size > 0) {
            tv_connect_building.text = "${list[0]}"
        }

        for ((index, value) in list.withIndex()) {
            if (index > 0) {
                if (index == 1) {
                    tv_connect_address.text = "$value"
                } else {
                    tv_connect_address.text = "${tv_connect_address.text}-$value"
                }
            }
        }
    }

    /**
     * A failed request only closes the loading dialog; the form keeps its current values.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
    }

    /**
     * Runs after uploadMultiType finishes. It joins the uploaded URLs and thumbnail URLs into
     * comma-separated strings, then puts the order's existing strings in front, so older images
     * come first. Example: the order has "a,b" and the upload returns c, giving "a,b,c".
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, Observer {
            var imgUrl: String? = null

            var thumbUrl: String? = null

            for (fileBean in it) {
                if (thumbUrl == null) {
                    thumbUrl = fileBean.thumbImgUrl
                } else {
                    thumbUrl += ",${fileBean.thumbImgUrl}"
                }

                if (imgUrl == null) {
                    imgUrl = fileBean.url
                } else {
                    imgUrl += ",${fileBean.url}"
                }

            }

            if (!TextUtils.isEmpty(mViewModel?.order?.value?.imgUrl)) {
                imgUrl = "${mViewModel?.order?.value?.imgUrl},$imgUrl"
            }

            if (!TextUtils.isEmpty(mViewModel?.order?.value?.thumbImgUrl)) {
                thumbUrl = "${mViewModel?.order?.value?.thumbImgUrl},$thumbUrl"
            }

            // The address is rebuilt as "building-address", the same shape setAddressView splits
            // apart.
            mViewModel?.applicantion(
                tv_apply_people.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                "${tv_connect_building.text}-" + tv_connect_address.text.toString().trim(),
                tv_plain_time.text.toString().trim(),
                goods_sheet.text.toString().trim(),
                extra_info.text.toString().trim(),
                imgUrl,
                thumbUrl
            )
        })
    }

    /**
     * Only a response with code "200" counts as success; its data is overwritten before it is
     * posted on the EventBus and the success view is shown. Any other code only closes the loading
     * dialog.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            if (it.code == "200") {
                it.data = "70000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    private fun observeOrder() {
        mViewModel?.order?.observe(this, Observer {
            setOrderView(it)
        })
    }

    /**
     * Opens ImageScanActivity with the tapped position, all adapter images as one string from
     * getDataStr, and the on-screen location of the tapped grid child.
     */
    private fun imageItemClickListener(position: Int) {
        val location = IntArray(2)
        input_image_container.getChildAt(position).getLocationOnScreen(location)
        val outLoc = Intent(this, ImageScanActivity::class.java)
        outLoc.putExtra("position", position)
        outLoc.putExtra("imgUrl", inputImageAdapter?.getDataStr()!!)
        outLoc.putExtra("location", location)
        startActivity(outLoc)
    }

    /**
     *
     * 删除一张图片， 并把剩余的图片拼接回到下面两个字段，以“，”分割
     */
    private fun imageDeleteListener(deleteImgUrl: String) {

        // Only the order's saved URL strings are edited here. A local path that has not been
        // uploaded matches nothing, and if either saved string is null the method returns without
        // any change.
        if (mViewModel?.order?.value == null) {
            return
        }

        val imgUrls = mViewModel?.order?.value?.imgUrl?.split(",") ?: return

        val thumbImgUrls = mViewModel?.order?.value?.thumbImgUrl?.split(",") ?: return

        val imgUrlList = arrayListOf<String>()

        val thumbImgUrlList = arrayListOf<String>()

        imgUrlList.addAll(imgUrls)

        thumbImgUrlList.addAll(thumbImgUrls)

        var position = -1

        // If the URL appears more than once, the last match is the one removed.
        for ((index, value) in imgUrlList.withIndex()) {
            if (value == deleteImgUrl) {
                position = index
            }
        }
        if (position != -1) {
            imgUrlList.removeAt(position)
        }

        var thumbPosition = -1
        // A thumbnail matches when removing "-thumbnail" from it gives the full URL. Example:
        // "p-thumbnail.jpg" splits into "p" and ".jpg", giving "p.jpg". A thumbnail without that
        // marker is compared as it is.
        for ((index, value) in thumbImgUrlList.withIndex()) {
            val list = if (value.contains("-thumbnail")) {
                value.split("-thumbnail")
            } else {
                arrayListOf(value, "")
            }

            if (list[0] + list[1] == deleteImgUrl) {
                thumbPosition = index
            }
        }
        if (thumbPosition != -1) {
            thumbImgUrlList.removeAt(thumbPosition)
        }


        // When no entries remain the field is set to null rather than an empty string; otherwise
        // the loop below joins the rest with commas.
        if (thumbImgUrlList.size == 0) {
            mViewModel?.order?.value?.thumbImgUrl = null
        }

        for ((index, value) in thumbImgUrlList.withIndex()) {
            if (index == 0) {
                mViewModel?.order?.value?.thumbImgUrl = value
            } else {
                mViewModel?.order?.value?.thumbImgUrl =
                    "${mViewModel?.order?.value?.thumbImgUrl},$value"
            }

        }

        if (imgUrlList.size == 0) {
            mViewModel?.order?.value?.imgUrl = null
        }

        for ((index, value) in imgUrlList.withIndex()) {
            if (index == 0) {
                mViewModel?.order?.value?.imgUrl = value
            } else {
                mViewModel?.order?.value?.imgUrl =
                    "${mViewModel?.order?.value?.imgUrl},$value"
            }

        }
    }

    /**
     * Shows the dialog offering the album or the camera. The album picker allows up to six images
     * in total: with four already on the form, maxSelectNum is 2.
     */
    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog = PhotoSelectedDialog(this).show()
        photoSelectedDialog.addAlbumClickListener(object :
            PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                // The picker compresses each image to quality 40 and skips compression below the
                // minimum size; MyResultCallback adds each compressed path to the adapter.
                PictureSelector.create(this@ChangeOrderActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                    .isWeChatStyle(false)
                    .isUseCustomCamera(true)
                    .isPageStrategy(true)
                    .setRecyclerAnimationMode(animationMode)
                    .isWithVideoImage(true)
                    .isMaxSelectEnabledMask(true)
                    .maxSelectNum(6 - inputImageAdapter?.getImageNum()!!)
                    .minSelectNum(1)
                    .maxVideoSelectNum(1)
                    .imageSpanCount(4)
                    .isReturnEmpty(false)
                    .closeAndroidQChangeWH(true)//如果图片有旋转角度则对Q版本返回的宽高进行交换处理
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频有旋转角度则对Q版本返回的宽高进行交换处理
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//选择屏幕的方向
                    .isOriginalImageControl(false)//是否开启原图功能
                    .selectionMode(PictureConfig.MULTIPLE)//多选
                    .isSingleDirectReturn(true)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)//是否可预览视频
                    .isEnablePreviewAudio(false) //是否可播放音频
                    .isCamera(false)
                    .isZoomAnim(true)
                    .isEnableCrop(false)
                    .isCompress(true)
                    .compressQuality(40)//图片压缩后输出质量 0~ 100
                    .synOrAsy(false)//同步true或异步false 压缩
                    .withAspectRatio(
                        3,
                        2
                    )//裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false)//是否显示uCrop工具栏
                    .isGif(false)//是否显示gif图片
                    .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                    .circleDimmedLayer(false)//是否圆形裁剪
                    .showCropFrame(false)//是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)//是否显示裁剪矩形网格
                    .isOpenClickSound(false)//是否开启点击声音
                    .selectionData(null)//是否传入已选图片
                    .cutOutQuality(90)//裁剪输出质量
                    .minimumCompressSize(100)
                    //小于multiSize kb的图片不压缩
                    .forResult(MyResultCallback(inputImageAdapter))
            }
        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            // Without camera permission this only asks for it and does not open the camera in the
            // same tap.
            override fun takePic() {
                if (checkPermission(this@ChangeOrderActivity, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(this@ChangeOrderActivity, arrayOf(Manifest.permission.CAMERA))
                }
            }
        })
    }


    /**
     * The output file is created before the intent is built so its content URI can go into
     * EXTRA_OUTPUT; the result comes back under request code 4.
     */
    private fun openCamera() {
        val takePicIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.getUriForFile(takePicFile!!))
        startActivityForResult(takePicIntent, 4)
    }

    /**
     * Opens the graffiti editor on the captured file with the stored user name and a paint size of
     * 10; its result comes back under request code 5 as "key_image_path".
     */
    private fun onPicTacked() {
        takePicFile?.absolutePath?.let {
            val paramas = GraffitiParams()
            paramas.mUserName = PreferenceManager.getUserName()
            paramas.mImagePath = it
            paramas.mPaintSize = 10f
            GraffitiActivity.startActivityForResult(
                this,
                paramas, 5
            )
        }
    }

    /**
     * Adds a local image path to the grid; a null or empty path is ignored. beginSend later
     * uploads such paths because they do not contain "http".
     */
    fun picCompressed(path: String?) {
        if (TextUtils.isEmpty(path)) return
        inputImageAdapter?.addImage(path!!)
    }

    override fun setTitle() = "放行申请"

    override fun isHaveTitles() = true

    override fun isHaveStatus() = true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.send -> {
                beginSend()
            }
            R.id.reset -> {
                beginReset()
            }
            R.id.tv_plain_time -> {
                showDaySelectedDialog()
            }
            R.id.tv_connect_building -> {
                // Opens the building picker under request code 1; the fixed "0.0" coordinates and
                // the "release" origin are passed as they are.
                ARouter.getInstance()
                    .build("/module_work_order/LocationSelectedActivity")
                    .withString("latitude", "0.0")
                    .withString("longitude", "0.0")
                    .withString("origin", "release")
                    .navigation(this, 1)
            }
            // The floor and room picker needs a building first and receives the order's buildId;
            // its result uses request code 2.
            R.id.tv_connect_address -> {
                if (tv_connect_building.text.toString().isEmpty()) {
                    snackBar("请选择楼栋")
                    return
                }
                ARouter.getInstance()
                    .build("/module_work_order/FloorAndRoomSearchingActivity")
                    .withString("name", "${tv_connect_building.text}")
                    .withString("locationId", mViewModel?.order?.value?.buildId)
                    .withString("origin", "release")
                    .navigation(this, 2)
            }
        }
    }

    /**
     * The chosen day is written straight into the date field as text.
     */
    private fun showDaySelectedDialog() {
        DaySelectedDialog(this).show()
            .setOnDaySelectedListener {
                tv_plain_time.text = it
            }
    }

    /**
     * Checks the fields in order and stops at the first failure with a message: name, phone
     * presence, phone format, building, address, date. The loading dialog shown afterwards is
     * closed by the success or failure observers.
     */
    private fun beginSend() {
        if (tv_apply_people.text.toString().isEmpty()) {
            snackBar("请输入申请人姓名")
            return
        }

        if (tv_connect_phone.text.toString().isEmpty()) {
            snackBar("请输入申请人电话")
            return
        }

        if (!isMobile(tv_connect_phone.text.toString())) {
            snackBar("请输入正确手机号")
            return
        }

        if (tv_connect_building.text.toString().isEmpty()) {
            snackBar("请选择楼栋")
            return
        }
        if (tv_connect_address.text.toString().isEmpty()) {
            snackBar("请选择地址")
            return
        }

        if (tv_plain_time.text.toString().isEmpty()) {
            snackBar("请输选择出行日期")
            return
        }
        showLoadingDialog("上传中...")
        val data = inputImageAdapter?.dataList
        val filePathList = ArrayList<String>()
        // Any entry whose text does not contain "http" is treated as a local file that must be
        // uploaded first.
        for (path in data!!) {
            if (!path.contains("http")) {
                filePathList.add(path)
            }
        }

        // With local files, submission waits for the upload result in observeNetImageList;
        // otherwise it submits at once with the order's saved URL strings.
        if (filePathList.size > 0) {
            mViewModel?.uploadMultiType(filePathList)
        } else {
            mViewModel?.applicantion(
                tv_apply_people.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                "${tv_connect_building.text}-" + tv_connect_address.text.toString().trim(),
                tv_plain_time.text.toString().trim(),
                goods_sheet.text.toString().trim(),
                extra_info.text.toString().trim(),
                mViewModel?.order?.value?.imgUrl,
                mViewModel?.order?.value?.thumbImgUrl
            )
        }

    }

    /**
     * Clears every text field and all location ids and names on both the order and the view model.
     * Images and the order's saved image URLs are left as they are.
     */
    @SuppressLint("SetTextI18n")
    private fun beginReset() {
        tv_apply_people.setText("")
        tv_connect_phone.setText("")
        tv_connect_address.setText("")
        tv_connect_building.setText("")
        tv_plain_time.setText("")
        goods_sheet.setText("")
        extra_info.setText("")

        mViewModel?.order?.value?.buildRegionId = null
        mViewModel?.order?.value?.buildFloorId = null
        mViewModel?.order?.value?.buildSpaceId = null
        mViewModel?.order?.value?.buildId = null
        mViewModel?.buildRegionId = null
        mViewModel?.buildRegionName = null
        mViewModel?.buildFloorId = null
        mViewModel?.buildFloorName = null
        mViewModel?.buildSpaceId = null
        mViewModel?.buildSpaceName = null
        mViewModel?.buildingId = null
        mViewModel?.buildingName = null

    }


    /**
     * Result handler for the gallery picker; it holds the adapter only through a weak reference,
     * so a result that arrives after the adapter is gone is dropped.
     */
    private inner class MyResultCallback
    /**
     * 自定义回调
     *
     * @param adapter
     */
        (adapter: InputImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter?> =
            WeakReference(adapter)

        // Uses compressPath because the picker is set to compress; the whole list is added to the
        // adapter at once.
        override fun onResult(result: MutableList<LocalMedia>) {
            val imageUrlList = ArrayList<String>()
            for (localMedia in result) {
                //图片的最终选择数据
                imageUrlList.add(localMedia.compressPath)
            }
            mAdapterWeakReference.get()?.addImages(imageUrlList)

        }

        // Cancelling only writes a log line; nothing on the form changes.
        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

    }


    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; super is still called for the other cases.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A new building makes the old region, floor and room invalid, so their ids on the
                // order and the address text are cleared. The view model's own region, floor and
                // room fields are not reset here.
                1 -> {
                    mViewModel?.buildingId = data?.extras?.getString("buildingId")
                    mViewModel?.buildingName = data?.extras?.getString("buildingName")
                    tv_connect_building.text = mViewModel?.buildingName
                    mViewModel?.order?.value?.buildId = mViewModel?.buildingId
                    mViewModel?.order?.value?.buildName = mViewModel?.buildingName

                    //清空
                    mViewModel?.order?.value?.buildRegionId = null
                    mViewModel?.order?.value?.buildFloorId = null
                    mViewModel?.order?.value?.buildSpaceId = null
                    tv_connect_address.text = ""
                }
                2 -> {
                    mViewModel?.buildRegionId = data?.extras?.getString("buildRegionId")
                    mViewModel?.buildRegionName = data?.extras?.getString("buildRegionName")
                    mViewModel?.buildFloorId = data?.extras?.getString("buildFloorId")
                    mViewModel?.buildFloorName = data?.extras?.getString("buildFloorName")
                    mViewModel?.buildSpaceId = data?.extras?.getString("buildSpaceId")
                    mViewModel?.buildSpaceName = data?.extras?.getString("buildSpaceName")
                    mViewModel?.order?.value?.buildRegionId = mViewModel?.buildRegionId
                    mViewModel?.order?.value?.buildFloorId = mViewModel?.buildFloorId
                    mViewModel?.order?.value?.buildSpaceId = mViewModel?.buildSpaceId

                    // Joins region, floor and room with "-" and skips null parts. Example: region
                    // null, floor "2F", room "201" gives "-2F-201"; the leading "-" is then
                    // removed, giving "2F-201".
                    var addressLocation =
                        (mViewModel?.buildRegionName ?: "") + (if (mViewModel?.buildFloorName == null) "" else "-" + mViewModel?.buildFloorName) + if (mViewModel?.buildSpaceName == null) ""
                    else "-" + mViewModel?.buildSpaceName
                    if (addressLocation.startsWith("-")) {
                        addressLocation = addressLocation.substring(1, addressLocation.length)
                    }
                    tv_connect_address.text = addressLocation
                }
                // The photo from the camera is compressed to quality 40 and the compressed file's
                // path is added to the grid.
                4 -> {
                    takePicFile?.absolutePath?.let {
                        val compressedFile = it.compress(40, false)
                        compressedFile?.absolutePath?.let {
                            picCompressed(it)
                        }
                    }
                }

                // Adds the graffiti editor's output path; if no data came back, the method returns
                // at this point.
                5 -> {
                    if (data == null) return
                    picCompressed(data.getStringExtra("key_image_path"))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
