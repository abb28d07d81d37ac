/*
 * Records the repair done on one work order (service items with hour totals, spare parts, notes
 * and up to nine photos) and submits it through FinishWorkOrderViewModel. initView sets up three
 * RecyclerViews and an in-layout image viewer, and initData copies the intent extras into the view
 * model and registers its LiveData observers before the first request. Parts and service items
 * come back from other screens through onActivityResult. Photos come from the gallery callback or
 * from a camera-then-graffiti chain. Without photos, submission calls repairSuccess directly; with
 * photos it uploads them first, and the netImageList observer then calls repairSuccess with the
 * returned URLs, both paths ending in the ifResponseSucceed observer.
 */
package com.dz.module_work_order.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.PERMISSION_REQUEST_CODE
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.view.adapter.ReportRepairImageAdapter
import com.dz.module_work_order.view.adapter.SelectedFixTypeListAdapter
import com.dz.module_work_order.view.adapter.SelectedGoodsListAdapter
import com.dz.module_work_order.viewModel.FinishWorkOrderViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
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

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_module_work_order_finish_order.*

import org.greenrobot.eventbus.EventBus

/**
 * Screen with a title bar whose state lives in the adapters and in FinishWorkOrderViewModel; the
 * request codes 1, 2, 4 and 5 used here are matched in onActivityResult.
 */
class FixContentActivity : BaseActivity<FinishWorkOrderViewModel>(), View.OnClickListener {
    private lateinit var fixTypeListAdapter: SelectedFixTypeListAdapter
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter
    private lateinit var imageViewer: ImageViewer
    /**
     * Set by openCamera before the camera starts and read when request 4 returns, so the path
     * survives until the drawing step.
     */
    private var takePicFile: File? = null
    private lateinit var mReportRepairImageAdapter: ReportRepairImageAdapter
    /**
     * Rebuilt from scratch on every image tap, so it always mirrors the adapter's current images.
     */
    private lateinit var mVdList: ArrayList<ViewData>
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    private val animationMode = AnimationType.DEFAULT_ANIMATION

    override fun createViewModule(): FinishWorkOrderViewModel {
        return ViewModelProvider(this).get(FinishWorkOrderViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_finish_order
    }

    override fun initView() {
        fix_type_container.layoutManager = LinearLayoutManager(this)
        fixTypeListAdapter = SelectedFixTypeListAdapter(this)
        fix_type_container.adapter = fixTypeListAdapter
        // Both the row's add action and the tv_add_fix_type button open the same selection screen.
        fixTypeListAdapter.setOnAddTypeListener { addFixTypeListener() }
        fix_type_container.isNestedScrollingEnabled = false
        // Changing a quantity in a row recomputes the hour total shown in tv_time.
        fixTypeListAdapter.setAdd { addFixTypeNum() }
        fixTypeListAdapter.setMinus { minusFixTypeNum() }
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        rc_image_container.layoutManager = GridLayoutManager(this, 3)
        mReportRepairImageAdapter = ReportRepairImageAdapter(this)
        rc_image_container.adapter = mReportRepairImageAdapter
        rc_image_container.isNestedScrollingEnabled = false
        mReportRepairImageAdapter.setOnAddImageListener { showPhotoSelectedDialog() }
        mReportRepairImageAdapter.setOnDeleteImageListener { }
        // Builds a ViewData for every image so the viewer can page through all of them, starting
        // at the tapped one.
        mReportRepairImageAdapter.setOnImageItemClickListener { position ->
            mVdList = ArrayList()
            val location = IntArray(2)
            // The tapped cell's screen position is used as the zoom origin for every entry, each
            // sized 80dp square.
            rc_image_container.getChildAt(position).getLocationOnScreen(location)
            for (item in mReportRepairImageAdapter.dataList) {
                val data = ViewData()
                data.setImageSrc(item)
                data.setTargetWidth(Utils.dp2px(this@FixContentActivity, 80f))
                data.setTargetHeight(Utils.dp2px(this@FixContentActivity, 80f))
                data.setTargetX(location[0])
                data.setTargetY(location[1])
                mVdList.add(data)
            }
            imageViewer.viewData(mVdList).watch(position)
        }
        addImageViewer()
        tv_add_goods.setOnClickListener(this)
        tv_finish.setOnClickListener(this)
        tv_add_fix_type.setOnClickListener(this)
    }

    override fun initData() {
        // The !! makes this throw when the intent carries no extras; a missing key gives an empty
        // string, and reportRepairType falls back to "1".
        mViewModel?.workOrderId = intent.extras?.getString("workOrderId", "")!!
        mViewModel?.projectId = intent.extras?.getString("projectId", "")!!
        mViewModel?.status = intent.extras?.getString("status", "")!!
        mViewModel?.reportRepairType = intent?.extras?.getString("reportRepairType", "1")!!

        // The observers are attached before getUsePage so that no response to that request or to a
        // later submission is missed.
        observeNetImageList()
        observeIfResponseSucceed()
        observeFailureMessage()
        mViewModel?.getUsePage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_add_goods -> {
                // Request code 1 sends the current parts list so the storage screen can start from
                // it; its reply replaces the list in onActivityResult.
                ARouter.getInstance().build("/module_storage_room/StorageRoomActivity")
                        .withSerializable("selectedGoods", selectedGoodsListAdapter.getData() as Serializable)
                        .withSerializable("type", 3)
                        .navigation(this, 1)
            }
            R.id.tv_finish -> {
                finishWorkOrder()
            }
            R.id.tv_add_fix_type -> {
                addFixTypeListener()
            }
        }
    }

    /**
     * Validates, shows the loading dialog and picks one of the two submission paths; the dialog is
     * closed by the success or failure observer.
     */
    private fun finishWorkOrder() {
        // At least one service item is required unless the status is "15"; otherwise a snackbar
        // asks for service information and nothing is sent.
        if (mViewModel?.status != "15") {
            if (fixTypeListAdapter.getData().size == 0) {
                snackBar("请添加服务信息")
                return
            }
        }
        showLoadingDialog()
        if (mReportRepairImageAdapter.getImageNum() == 0) {
            mViewModel?.run {
                // The work order id is passed in two argument positions, followed by the notes,
                // the real-time field and the computed hour total.
                repairSuccess(mViewModel?.workOrderId!!, selectedGoodsListAdapter.getData(), fixTypeListAdapter.getData(),
                        mViewModel?.workOrderId!!, extra_info.text.toString(), tv_real_time.text.toString(),
                        tv_time.text.toString())
            }
        } else {
            mViewModel?.run {
                // Uploads the local image paths; the reply arrives through netImageList, which
                // finishes the submission.
                uploadMultiType(mReportRepairImageAdapter.dataList)
            }
        }
    }

    private fun observeFailureMessage() {
        // A failure only closes the loading dialog, leaving the form as entered so the user can
        // retry.
        mViewModel?.failureMessage?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
        })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            // Only code "200" counts as success: data is overwritten with "10000", the response is
            // posted as a sticky EventBus event, RESULT_OK is set and the success view is shown;
            // any other code just closes the dialog.
            if (it.code == "200") {
                it.data = "10000"
                EventBus.getDefault().postSticky(it)
                setResult(Activity.RESULT_OK)
                showSucceedView()
            }
        })
    }

    /**
     * Opens the service item picker with request code 2, passing the current selection plus the
     * project and repair type that the picker needs.
     */
    fun addFixTypeListener() {
        val intent = Intent(this, FixTypeListActivity::class.java)
        intent.putExtra("selectedFixTypeList", fixTypeListAdapter?.getData() as Serializable)
        intent.putExtra("projectId", mViewModel?.projectId)
        intent.putExtra("reportRepairType", mViewModel?.reportRepairType)
        startActivityForResult(intent, 2)
    }

    private fun observeNetImageList() {
        // Joins the uploaded files into two comma-separated strings, skipping audio entries; for
        // returned URLs a and b this gives "a,b", and with no image entries both strings stay
        // null.
        mViewModel?.netImageList?.observe(this, androidx.lifecycle.Observer { list ->
            var imageStr: String? = null
            var thumbnailImageStr: String? = null
            for (fileBean in list) {
                if (fileBean.fileType == "audio") {
                    val voiceStr = fileBean.url
                    continue
                }
                thumbnailImageStr = if (thumbnailImageStr == null) fileBean.thumbImgUrl else "$thumbnailImageStr,${fileBean.thumbImgUrl}"
                imageStr = if (imageStr == null) fileBean.url else "$imageStr,${fileBean.url}"
            }
            mViewModel?.apply {
                mViewModel?.run {
                    // Same call as the no-photo path in finishWorkOrder, with the thumbnail and
                    // full image strings appended.
                    repairSuccess(mViewModel?.workOrderId!!, selectedGoodsListAdapter.getData(), fixTypeListAdapter.getData(),
                            mViewModel?.workOrderId!!, extra_info.text.toString(), tv_real_time.text.toString(),
                            tv_time.text.toString(),thumbnailImageStr,imageStr)
                }
            }
        })
    }

    /**
     * Sums quantity times manHour over all items, raising a quantity of 0 to 1 first; items (2,
     * 3h) and (0, 4h) give 2*3 + 1*4 = 10, and a null quantity or manHour throws.
     */
    fun minusFixTypeNum() {
        var time = 0
        val data = fixTypeListAdapter.getData()
        for (type in data) {
            if (type.quantity == 0) {
                type.quantity = 1
            }
            time += type.quantity!! * type.manHour!!
        }
        //如果数据清空了就清空实际维修框
        tv_time.text = time.toString()
        // When the last item has been removed, the real-time field is cleared as well as the total
        // being set to 0.
        if (data.size == 0) {
            tv_real_time.setText("")
        }
    }

    /**
     * Same total as minusFixTypeNum, but it leaves tv_real_time untouched.
     */
    fun addFixTypeNum() {
        var time = 0
        for (type in fixTypeListAdapter.getData()) {
            if (type.quantity == 0) {
                type.quantity = 1
            }
            time += type.quantity!! * type.manHour!!
        }
        tv_time.text = time.toString()
    }

    /**
     * Results are handled only when RESULT_OK; a cancelled camera or picker leaves everything as
     * it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //添加配件
                1 -> {
                    // Replaces the whole parts list with what the storage screen returned; a reply
                    // without this extra makes the cast throw.
                    val selectedGoods = data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>
                    selectedGoodsListAdapter.setData(selectedGoods)
                }
                //添加维修项
                2 -> {
                    // Replaces the service items, then computes the total with the same
                    // quantity-times-hours rule used in addFixTypeNum.
                    val selectedFixTypes = data?.extras?.getSerializable("selectedFixTypeList") as ArrayList<FixType>
                    fixTypeListAdapter.setData(selectedFixTypes)
                    var time = 0
                    for (type in selectedFixTypes) {
                        if (type.quantity == 0) {
                            type.quantity = 1
                        }
                        time += type.quantity!! * type.manHour!!
                    }
                    tv_time.text = time.toString()
                    // Unlike the row add and minus actions, a new selection also overwrites any
                    // real time the user typed with the computed total.
                    tv_real_time.setText(time.toString())
                }
                // The camera wrote the full-size photo into takePicFile, so that path is handed on
                // to the drawing screen rather than reading data.
                4 -> {
                    if (takePicFile != null) {
                        //照片保存的路径
                        val path = takePicFile?.absolutePath
                        if (path != null) {
                            val graffitiParams = GraffitiParams()
                            //用户名称
                            graffitiParams.mUserName = PreferenceManager.userName
                            //设置照片路径
                            graffitiParams.mImagePath = path //path为本地图片路径
                            graffitiParams.mPaintSize = 10f
                            // Request code 5 brings back the annotated image; the raw camera photo
                            // is never added to the list directly.
                            GraffitiActivity.startActivityForResult(this, graffitiParams, 5)
                        }
                    }
                }
                // Only a non-empty key_image_path from the drawing screen becomes a new image in
                // the grid.
                5 -> {
                    if (data == null) {
                        return
                    }
                    val path = data.getStringExtra("key_image_path")
                    if (TextUtils.isEmpty(path)) {
                        return
                    }
                    mReportRepairImageAdapter.addImage(path!!)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The dialog offers two sources: the gallery returns through MyResultCallback, and the camera
     * goes through the permission check and then requests 4 and 5.
     */
    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog = PhotoSelectedDialog(this)
        photoSelectedDialog.show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                // Multiple selection of images only, compressed at quality 40, capped at nine in
                // total; with 4 images already in the grid, at most 9 - 4 = 5 more can be picked.
                PictureSelector.create(this@FixContentActivity)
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
                        .maxSelectNum(9 - mReportRepairImageAdapter.getImageNum())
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
                        .forResult(MyResultCallback(mReportRepairImageAdapter))
            }
        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                // With the permission already held the camera opens at once; otherwise the
                // request's answer arrives in onRequestPermissionsResult.
                if (checkPermission(this@FixContentActivity, android.Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(this@FixContentActivity, arrayOf(android.Manifest.permission.CAMERA))
                }
            }
        })
    }

    /**
     * Holds the image adapter weakly so the pending picker callback does not keep it alive; if the
     * adapter is gone, the picked files are dropped.
     */
    private inner class MyResultCallback(adapter: ReportRepairImageAdapter) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<ReportRepairImageAdapter>

        override fun onResult(result: List<LocalMedia>) {
            val files = ArrayList<String>()
            for (localMedia in result) {
                // compressPath is taken because the picker is configured with isCompress(true).
                files.add(localMedia.compressPath)
            }
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()?.addImages(files)
            }
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }

    /**
     * The file must exist before the content URI is made, and EXTRA_OUTPUT makes the camera write
     * the full-resolution photo into it instead of returning a thumbnail.
     */
    private fun openCamera() {
        val takePicIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //生成Uri
        val imgUri = getUriForFile(this, takePicFile!!)
        //指定存储路径，这样就可以保存原图了
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        startActivityForResult(takePicIntent, 4)

    }

    /**
     * Created once in initView and added to the root layout, so it overlays the form when an image
     * is tapped.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer.overlayStatusBar(false).imageLoader(PhotoLoader())
        root.addView(imageViewer)
    }


    /**
     * Loads viewer images through Glide into a custom target, then sets the drawable and reports
     * success with the source; a failed load never invokes the callback.
     */
    inner class PhotoLoader : ImageLoader() {
        public override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val target: Target<Drawable> = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(src)
                }
            }
            Glide.with(this@FixContentActivity).load(src).into(target)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only PERMISSION_REQUEST_CODE is handled, and each granted entry opens the camera.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    snackBar("您已关闭相机权限，请您手动开启")
                }
            }
        }
    }

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle()="维修内容"
}
