/*
 * Collects what is needed to close a work order (service items, goods, photos, notes and hours)
 * and submits it through FinishWorkOrderViewModel. initData copies the work order id, project id,
 * status and repair type from the intent into the view model and registers the observers, while
 * initView wires the three lists and the image preview overlay. Submission takes one of two paths:
 * with no photos it calls repairSuccess at once; otherwise it hands the photo paths to
 * uploadMultiType, and the netImageList observer builds comma-joined path strings and then calls
 * repairSuccess. Child screens report back through onActivityResult using request codes 1, 2, 4
 * and 5, and the hour total is recomputed from quantity times manHour whenever the service items
 * change.
 */
package com.dz.module_work_order.view.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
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
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference

/**
 * The activity is its own View.OnClickListener, so the three text buttons registered at the end of
 * initView share the single dispatcher in onClick.
 */
class FinishWorkOrderActivity : BaseActivity<FinishWorkOrderViewModel>(), View.OnClickListener {

    /**
     * Assigned in initView and read by finishWorkOrder, the hour recalculations and
     * addFixTypeListener, so none of these may run before initView.
     */
    private lateinit var fixTypeListAdapter: SelectedFixTypeListAdapter
    /**
     * Holds the chosen goods. It is sent to the goods picker as the current selection, and the
     * whole list is replaced when request code 1 returns.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter

    /**
     * Getting the model through ViewModelProvider scoped to this activity keeps the same instance,
     * with its ids and LiveData, across configuration changes.
     */
    override fun createViewModule(): FinishWorkOrderViewModel {
        return ViewModelProvider(this).get(FinishWorkOrderViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_finish_order
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "完成工单"
    }

    /**
     * Nested scrolling is turned off on each of the three RecyclerViews so that the lists do not
     * scroll on their own inside the surrounding page.
     */
    override fun initView() {

        findViewById<RecyclerView>(R.id.fix_type_container).layoutManager =
            LinearLayoutManager(this)
        fixTypeListAdapter = SelectedFixTypeListAdapter(this)
        findViewById<RecyclerView>(R.id.fix_type_container).adapter = fixTypeListAdapter
        // The adapter's add-type callback and the tv_add_fix_type button both lead to
        // addFixTypeListener, so either one opens the service type list.
        fixTypeListAdapter.setOnAddTypeListener {
            addFixTypeListener()
        }
        findViewById<RecyclerView>(R.id.fix_type_container).isNestedScrollingEnabled = false
        // Plus and minus get separate handlers because only the minus path clears the editable
        // real-time field once the list is empty.
        fixTypeListAdapter.setAdd {
            addFixTypeNum()
        }
        fixTypeListAdapter.setMinus {
            minusFixTypeNum()
        }

        findViewById<RecyclerView>(R.id.goods_container).layoutManager =
            LinearLayoutManager(this)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        findViewById<RecyclerView>(R.id.goods_container).adapter = selectedGoodsListAdapter
        findViewById<RecyclerView>(R.id.goods_container).isNestedScrollingEnabled = false

        // Photos are shown in a three-column grid.
        findViewById<RecyclerView>(R.id.rc_image_container).layoutManager =
            GridLayoutManager(this, 3)
        mReportRepairImageAdapter = ReportRepairImageAdapter(this)
        findViewById<RecyclerView>(R.id.rc_image_container).adapter = mReportRepairImageAdapter
        findViewById<RecyclerView>(R.id.rc_image_container).isNestedScrollingEnabled = false

        mReportRepairImageAdapter.setOnAddImageListener {
            showPhotoSelectedDialog()
        }

        mReportRepairImageAdapter.setOnDeleteImageListener {
        }

        // Each tap builds one ViewData per image at an 80dp target size. Every entry takes the
        // on-screen origin of the tapped child, and watch(position) opens the viewer at that
        // image. For example, tapping index 2 of five photos gives five entries that all start
        // from child 2's location.
        mReportRepairImageAdapter.setOnImageItemClickListener { position ->
            mVdList = ArrayList()
            val location = IntArray(2)
            findViewById<RecyclerView>(R.id.rc_image_container).getChildAt(position)
                .getLocationOnScreen(location)
            for (s in mReportRepairImageAdapter.dataList) {
                val viewData: ViewData = ViewData()
                viewData.imageSrc = s
                viewData.targetWidth = Utils.dp2px(this@FinishWorkOrderActivity, 80f)
                viewData.targetHeight = Utils.dp2px(this@FinishWorkOrderActivity, 80f)
                viewData.targetX = location[0]
                viewData.targetY = location[1]
                mVdList.add(viewData)
            }
            imageViewer.viewData(mVdList).watch(position)
        }
        // Must run before any image tap, because imageViewer is lateinit and the click listener
        // above uses it.
        addImageViewer()

        findViewById<TextView>(R.id.tv_add_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_fix_type).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_add_goods -> {
                // Opens the goods picker through an ARouter path, passing the current goods and
                // type 3. Request code 1 is matched by the first branch of onActivityResult.
                val postcard =
                    ARouter.getInstance().build("/module_storage_room/StorageRoomActivity")
                val withSerializable =
                    postcard.withSerializable("selectedGoods", selectedGoodsListAdapter.getData())
                        .withSerializable("type", 3)
                withSerializable.navigation(this, 1)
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
     * Only a status other than "15" requires at least one service item; an empty status is also
     * held to this check.
     */
    private fun finishWorkOrder() {
        if (mViewModel?.status != "15") {
            if (fixTypeListAdapter.getData().size == 0) {
                snackBar("请添加服务信息")
                return
            }
        }

        // The loading dialog stays up until the ifResponseSucceed or failureMessage observer
        // dismisses it.
        showLoadingDialog()
        // Without photos, repairSuccess is called with no path arguments. The work order id is
        // passed as both the first and the fourth argument, and the hour values are sent as the
        // raw text of their fields.
        if (mReportRepairImageAdapter.getImageNum() == 0) {
            mViewModel?.repairSuccess(
                mViewModel?.workOrderId!!,
                selectedGoodsListAdapter.getData(),
                fixTypeListAdapter.getData(),
                mViewModel?.workOrderId!!,
                findViewById<EditText>(R.id.extra_info).text.toString(),
                findViewById<EditText>(R.id.tv_real_time).text.toString(),
                findViewById<TextView>(R.id.tv_time).text.toString()
            )
        } else {
            // With photos, every adapter path is uploaded, and the submission goes on in
            // observeNetImageList.
            val list = mReportRepairImageAdapter.dataList
            mViewModel?.uploadMultiType(list)
        }
    }

    /**
     * The launching intent must carry an extras bundle; the string defaults cover only keys
     * missing from it, with an empty string for most and "1" for reportRepairType.
     */
    override fun initData() {
        mViewModel?.workOrderId = intent.extras?.getString("workOrderId", "")!!
        mViewModel?.projectId = intent.extras?.getString("projectId", "")!!
        mViewModel?.status = intent.extras?.getString("status", "")!!
        mViewModel?.reportRepairType = intent?.extras?.getString("reportRepairType", "1")!!

        observeNetImageList()//上传（图片，语音）多文件


        // The observers are registered here, once per activity, so each submission result reaches
        // exactly these handlers.
        observeIfResponseSucceed()
        observeFailureMessage()
        mViewModel?.getUsePage()
    }

    /**
     * A failure only dismisses the loading dialog; the message itself is not shown here.
     */
    private fun observeFailureMessage() {


        mViewModel?.failureMessage?.observe(this,
            { t ->
                dismissLoadingDialog()
            })
    }

    /**
     * On code "200", the response's data is set to "10000" and the response is posted as a sticky
     * EventBus event, so subscribers that register later still receive it. RESULT_OK is then set
     * for the caller. Any other code only dismisses the dialog.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this,
            { t ->
                dismissLoadingDialog()
                if (t.code == "200") {
                    t.data = "10000"
                    EventBus.getDefault().postSticky(t)
                    setResult(Activity.RESULT_OK)
                    showSucceedView()
                }
            })
    }

    /**
     * 增加服务项目
     */
    fun addFixTypeListener() {
        // Sends the current selection, projectId and reportRepairType. The list returned under
        // request code 2 replaces the adapter data as a whole.
        val intent = Intent(this, FixTypeListActivity::class.java)
        intent.putExtra("selectedFixTypeList", fixTypeListAdapter.getData())
        intent.putExtra("projectId", mViewModel?.projectId)
        intent.putExtra("reportRepairType", mViewModel?.reportRepairType)
        startActivityForResult(intent, 2)
    }

    /**
     * Splits the uploaded files: an audio entry's url goes to voicePath, and all other entries are
     * appended in order. imagePaths gathers thumbImgUrl and imageMinPaths gathers url. For
     * example, two images with url a, b and thumbs ta, tb give imagePaths "ta,tb" and
     * imageMinPaths "a,b".
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, { t ->
            var imagePaths: String? = null
            var imageMinPaths: String? = null
            var voicePath: String? = null
            for (i in t.indices) {
                if (t[i].fileType == "audio") {
                    voicePath = t[i].url
                } else {
                    imagePaths =
                        if (imagePaths == null) t[i].thumbImgUrl else imagePaths + "," + t[i].thumbImgUrl
                    imageMinPaths =
                        if (imageMinPaths == null) t[i].url else imageMinPaths + "," + t[i].url
                }
            }
            mViewModel?.repairSuccess(
                mViewModel?.workOrderId!!,
                selectedGoodsListAdapter.getData(),
                fixTypeListAdapter.getData(),
                mViewModel?.workOrderId!!,
                findViewById<EditText>(R.id.extra_info).text.toString(),
                findViewById<EditText>(R.id.tv_real_time).text.toString(),
                findViewById<TextView>(R.id.tv_time).text.toString(),
                imagePaths,
                imageMinPaths
            )
        })
    }

    /**
     * Passed to the picker as its grid animation mode.
     */
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog: PhotoSelectedDialog = PhotoSelectedDialog(this)
        photoSelectedDialog
            .show()
            .addAlbumClickListener(
                object : PhotoSelectedDialog.OnAlbumClickListener {
                    override fun albumClick() {
                        // The picker is capped at 9 minus the photos already held. With 4 held, up
                        // to 5 more can be chosen, which keeps the total at 9. The chosen images
                        // are compressed and passed to MyResultCallback.
                        PictureSelector.create(this@FinishWorkOrderActivity)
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
                }
            )
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                // When the camera permission is missing, it is requested, and
                // onRequestPermissionsResult opens the camera once it is granted.
                override fun takePic() {
                    if (checkPermission(this@FinishWorkOrderActivity, permission.CAMERA)) {
                        openCamera()
                    } else {
                        requestPermission(this@FinishWorkOrderActivity, permission.CAMERA)
                    }
                }
            })
    }

    /**
     * Set by openCamera and read back under request code 4, so it must keep the file until the
     * camera returns.
     */
    private var takePicFile: File? = null

    /**
     * 打开相机
     */
    private fun openCamera() {
        // The target file is created first, and its content URI from getUriForFile is passed as
        // EXTRA_OUTPUT with a read grant. The camera writes the full image into that file, which
        // is why request code 4 reads takePicFile and not the returned intent.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            getUriForFile(this, takePicFile!!)
        )
        startActivityForResult(intent, 4)
    }

    /**
     * Only RESULT_OK results are handled; cancelled results go straight to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                //返回选中的物品
                1 -> selectedGoodsListAdapter.setData(
                    data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>
                )

                //返回选中的服务项目
                2 -> {
                    // Quantities of 0 are raised to 1 before being multiplied by manHour. The sum
                    // fills both the planned time and the editable real time. For example, items
                    // (qty 0, manHour 2) and (qty 3, manHour 1) give 1×2 + 3×1 = 5.
                    val list = data?.extras?.getSerializable("selectedFixTypeList")
                            as ArrayList<FixType>?
                    fixTypeListAdapter.setData(list!!)
                    var num = 0
                    list.forEach {
                        if (it.quantity == 0) {
                            it.quantity = 1
                        }
                        val totalNum = it.quantity * it.manHour!!
                        num += totalNum
                    }
                    findViewById<TextView>(R.id.tv_time).text = "$num"
                    findViewById<EditText>(R.id.tv_real_time).setText(num.toString())
                }

                //返回拍照图片路径
                4 -> {
                    // The captured photo opens in GraffitiActivity with the user name and a paint
                    // size of 10. Its result comes back under request code 5.
                    takePicFile?.absolutePath?.let {
                        val params = GraffitiParams()
                        params.mUserName = PreferenceManager.getUserName()
                        params.mImagePath = it
                        params.mPaintSize = 10f
                        GraffitiActivity.startActivityForResult(
                            this, params, 5
                        )
                    }
                }

                //返回涂鸦图片的路径
                5 -> {
                    // The edited image path is returned under "key_image_path". A null intent or
                    // an empty path leaves the image list unchanged.
                    if (data == null) {
                        return
                    }
                    val stringExtra = data.getStringExtra("key_image_path")
                    if (TextUtils.isEmpty(stringExtra)) {
                        return
                    }
                    mReportRepairImageAdapter.addImage(stringExtra!!)
                }
            }
        }
        // Called after the branches above so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 减少服务项目数量后重新计算工时
     */
    fun minusFixTypeNum() {
        // Uses the same quantity-times-manHour sum as request code 2, but it only clears the
        // real-time field when no items remain. Otherwise the value the user typed stays as it is.
        var num = 0
        fixTypeListAdapter.getData().forEach {
            if (it.quantity == 0) {
                it.quantity = 1
            }
            val totalNum = it.quantity * it.manHour!!
            num += totalNum
        }
        findViewById<TextView>(R.id.tv_time).text = "$num"

        if (fixTypeListAdapter.getData().size == 0) {
            findViewById<EditText>(R.id.tv_real_time).setText("")
        }
    }

    /**
     * 增加服务项目数量后重新计算工时
     */
    fun addFixTypeNum() {
        // Updates only the planned total; the editable real-time field is never changed here.
        var num = 0
        fixTypeListAdapter.getData().forEach {
            if (it.quantity == 0) {
                it.quantity = 1
            }
            val totalNum = it.quantity * it.manHour!!
            num += totalNum
        }
        findViewById<TextView>(R.id.tv_time).text = "$num"
    }

    /**
     * Created in addImageViewer and added to the root FrameLayout, so it sits on top of the page
     * content.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Rebuilt from scratch on every image tap.
     */
    private lateinit var mVdList: ArrayList<ViewData>

    /**
     * 添加预览控件
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        // Does not overlay the status bar, and loads images through PhotoLoader.
        imageViewer.overlayStatusBar(false)
            .imageLoader(PhotoLoader())
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
    }

    /**
     * Glide loads src into a SimpleTarget. When the drawable is ready, it is set on the view and
     * the viewer is told the load succeeded. No failure callback is overridden, so the viewer
     * hears only about successes.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(
            src: Any?,
            imageView: ImageView,
            callback: ImageLoader.LoadCallback?
        ) {
            val target = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    //正确加载后设置图片
                    imageView.setImageDrawable(resource)
                    //标记加载成功
                    callback?.onLoadSucceed(src)
                }
            }
            // Binding Glide to the activity ties the request to this activity's lifecycle.
            Glide.with(this@FinishWorkOrderActivity).load(src).into(target)
        }
    }

    /**
     * 处理权限问题
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only PERMISSION_REQUEST_CODE is handled, and each granted entry opens the camera.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else snackBar("您已关闭相机权限，请您手动开启")
            }
        }
    }

    /**
     * Property initializers run during construction, so this style is ready before
     * showPhotoSelectedDialog can use it, even though it is declared further down.
     */
    private val mWindowAnimationStyle =
        PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    /**
     * Holds the adapter through a WeakReference. If the adapter has been collected by the time the
     * picker returns, the result is dropped.
     */
    private inner class MyResultCallback(adapter: ReportRepairImageAdapter?) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<ReportRepairImageAdapter> =
            WeakReference(adapter)
        override fun onResult(result: List<LocalMedia>) {
            // Takes compressPath from each item, which matches the isCompress(true) setting in the
            // picker setup.
            val paths = ArrayList<String>()
            for (media in result) {
                paths.add(media.compressPath)
            }
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()!!.addImages(paths)
            }
        }

        // Cancelling only writes a log line and leaves the image list unchanged.
        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

    /**
     * Declared at the end but assigned in initView. It is used by the picker, the tap preview,
     * finishWorkOrder and request code 5.
     */
    private lateinit var mReportRepairImageAdapter: ReportRepairImageAdapter


}
