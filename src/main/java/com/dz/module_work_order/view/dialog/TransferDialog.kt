/*
 * Shows a bottom-anchored dialog that collects a reason (required, at most 200 characters), an
 * optional staff member and optional photos, then passes them to the caller's sure callback. The
 * constructor runs initDialog, which inflates the views and wires every click handler; callers
 * then chain the setters and call show(). Gallery picks come back through PictureSelector into
 * MyResultCallback. Camera shots leave through openCameraListener and return when the host calls
 * onPicTacked, which then sends out a graffiti intent through openGraffitiListener. The host adds
 * a finished image path with picCompressed, so openCamera must run before onPicTacked.
 */
package com.dz.module_work_order.view.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.requestPermission
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.adapter.ReportRepairImageAdapter
import com.dz.module_work_order.view.adapter.StaffSelectedAdapter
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
import java.io.File
import java.lang.ref.WeakReference

/**
 * The title is copied into tvTag once, during initDialog, so assigning it after construction does
 * not change the label. staffList is read each time the staff popup is built.
 */
class TransferDialog(
    var context: Context,
    var staffList: List<Staff>? = null,
    var title: String = "提示",
) {

    private lateinit var dialog: Dialog

    private lateinit var dealPeople: TextView
    private lateinit var cancel: TextView
    private lateinit var sure: TextView
    private lateinit var reason: EditText
    private lateinit var inputImage: TextView
    private lateinit var tvTag: TextView
    private lateinit var imageContainer: RecyclerView
    private lateinit var mReportRepairImageAdapter: ReportRepairImageAdapter
    private lateinit var groupImage: View
    private lateinit var groupPeople: View

    /**
     * Receives the selected staff, which can be null when a staff member is not required, the
     * trimmed reason and the adapter's image path list.
     */
    private var onSureClickListener: ((Staff?, String, ArrayList<String>) -> Unit)? = null
    /**
     * Called with the current selection when the people row is tapped; the host can then choose a
     * staff member and pass it back through setSelectedStaff.
     */
    private var selectedPeopleListener: ((Staff?) -> Unit)? = null
    /**
     * Receives the capture intent and the request code 4, which the host must launch and route
     * back to onPicTacked.
     */
    private var openCameraListener: ((Intent, Int) -> Unit)? = null
    /**
     * Receives the graffiti intent and the request code 5, which the host must launch.
     */
    private var openGraffitiListener: ((Intent, Int) -> Unit)? = null
    private var selectedStaff: Staff? = null
    /**
     * Makes the sure button require a staff member; only setIfNeedPeople(true) sets it.
     */
    private var isNeedPeople: Boolean = false
    /**
     * Set by openCamera and read later by onPicTacked, so it must survive across the camera round
     * trip on this same instance.
     */
    private var takePicFile: File? = null

    private val mWindowAnimationStyle: PictureWindowAnimationStyle =
        PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    // 列表动画模式
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    /**
     * Runs before any setter, so every lateinit view already exists once the constructor returns.
     */
    init {
        initDialog()
    }


    private fun initDialog() {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.dialog_work_order_customer_and_reason, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(rootView)
        val window = dialog.window
        // The window attributes are changed and then assigned back, giving a full-width,
        // content-height dialog pinned to the bottom.
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = lp

        dealPeople = rootView.findViewById(R.id.deal_people)
        cancel = rootView.findViewById(R.id.tv_cancel)
        sure = rootView.findViewById(R.id.tv_sure)
        reason = rootView.findViewById(R.id.et_reason)
        tvTag = rootView.findViewById(R.id.tv_tag)
        imageContainer = rootView.findViewById(R.id.input_image_container)
        inputImage = rootView.findViewById(R.id.tv_input_image)
        groupImage = rootView.findViewById(R.id.group_image)
        groupPeople = rootView.findViewById(R.id.group_people)

        // Images appear in a grid of three columns. Tapping the adapter's add tile opens the album
        // or camera chooser.
        imageContainer.layoutManager = GridLayoutManager(context, 3)
        mReportRepairImageAdapter = ReportRepairImageAdapter(context)
        imageContainer.adapter = mReportRepairImageAdapter
        mReportRepairImageAdapter.setOnAddImageListener {
            // 添加图片
            showPhotoSelectedDialog()
        }

        tvTag.text = title

        cancel.setOnClickListener {
            dialog.dismiss()
        }

        // Validation runs in order: staff first (only if required), then the reason. A failing
        // check shows a toast and keeps the dialog open, and only a full pass fires the callback
        // and dismisses.
        sure.setOnClickListener {
            if (isNeedPeople) {
                if (null == selectedStaff) {
                    Toast.makeText(context, "请选择工程师", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // Because the text is trimmed, a reason made only of whitespace counts as empty.
            val trim = reason.text.toString().trim()

            if (trim.isEmpty()) {
                Toast.makeText(context, "请填写原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            onSureClickListener?.invoke(selectedStaff, trim, mReportRepairImageAdapter.dataList)

            dialog.dismiss()
        }

        dealPeople.setOnClickListener {
            selectedPeopleListener?.invoke(selectedStaff)
        }

        reason.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Long input is cut back to its first 200 characters; for example, pasting 250 leaves
            // 200. The setText call fires this watcher again, but the text is then 200 long, so
            // the cut stops there.
            override fun afterTextChanged(s: Editable?) {
                if (reason.text.toString().length > 200) {
                    val substring = reason.text.toString().substring(0, 200)
                    reason.setText(substring)
                }
            }

        })
    }

    fun show(): TransferDialog {
        dialog.show()
        return this
    }

    /**
     * Shows a popup list of staffList under the anchor view, as wide as the anchor and 80dp tall.
     * Picking an entry stores it, shows its name and closes the popup.
     */
    private fun selectedStaff(v: View) {
        val rv = View.inflate(context, R.layout.pop_work_order_staff, null) as RecyclerView
        val popupWindow = PopupWindow(v.width, context.dip2px(80f))
        popupWindow.contentView = rv
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(v)

        rv.layoutManager = LinearLayoutManager(context)

        val mAdapter = StaffSelectedAdapter(context)
        rv.adapter = mAdapter
        // A null staffList leaves the list empty.
        staffList?.let {
            mAdapter.setData(it)
        }

        mAdapter.setOnItemClickListener {
            selectedStaff = it
            dealPeople.text = it.name
            popupWindow.dismiss()
        }
    }

    fun setOnSureClickListener(listener: (Staff?, String, ArrayList<String>) -> Unit): TransferDialog {
        onSureClickListener = listener
        return this
    }

    fun setOnSelectedPeopleListener(listener: (Staff?) -> Unit): TransferDialog {
        selectedPeopleListener = listener
        return this
    }

    fun setOnOpenCameraListener(listener: (Intent, Int) -> Unit): TransferDialog {
        openCameraListener = listener
        return this
    }

    fun setOnOpenGraffitiListener(listener: (Intent, Int) -> Unit): TransferDialog {
        openGraffitiListener = listener
        return this
    }

    /**
     * Not chainable; it updates both the label and the staff value that the sure button checks.
     */
    fun setSelectedStaff(staff: Staff) {
        dealPeople.text = staff.name
        selectedStaff = staff
    }

    /**
     * Only ever makes the image group visible; passing false leaves the visibility the layout
     * defines.
     */
    fun setIfNeedImage(isNeedImage: Boolean): TransferDialog {
        if (isNeedImage) {
            groupImage.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * The flag and the visibility change only for true, so false keeps the defaults.
     */
    fun setIfNeedPeople(isNeedPeople: Boolean): TransferDialog {
        if (isNeedPeople) {
            groupPeople.visibility = View.VISIBLE
            this.isNeedPeople = isNeedPeople
        }
        return this
    }

    // 选择照片的对话框
    private fun showPhotoSelectedDialog() {
        // Offers two paths: album selection through PictureSelector, and taking a picture with the
        // camera.
        PhotoSelectedDialog(context).show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                // The context must be an Activity, or this cast throws. The selection limit is
                // nine minus the images already held; for example, 3 held allows 6 more.
                // Compression is on, which is why the callback reads compressPath.
                val selectionModel = PictureSelector.create(context as Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle) // 自定义相册启动退出动画
                    .isWeChatStyle(false) // 是否开启微信图片选择风格
                    .isUseCustomCamera(true) // 是否使用自定义相机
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
                // The callback holds the adapter only weakly.
                selectionModel.forResult(MyResultCallback(mReportRepairImageAdapter))
            }
        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                // The camera opens only if the permission is already granted when the button is
                // tapped. Otherwise the permission is requested and this tap ends.
                if (checkPermission(context, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(context as Activity, arrayOf(Manifest.permission.CAMERA))
                }
            }
        })
    }

    private fun openCamera() {
        // With EXTRA_OUTPUT set, the camera writes the full image to the URI for takePicFile, and
        // the read grant lets the camera app use that URI.
        val tackPicIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        tackPicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = getUriForFile(context, takePicFile!!)
        tackPicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        openCameraListener?.invoke(tackPicIntent, 4)
    }

    /**
     * Does nothing if openCamera never ran on this instance, because takePicFile is then null.
     * Otherwise it packs the user name, the photo path and a paint size of 10 into GraffitiParams
     * under "key_graffiti_params".
     */
    fun onPicTacked() {
        val imagePath = takePicFile?.absolutePath
        imagePath?.let {
            val graffitiParams = GraffitiParams()
            graffitiParams.mUserName = PreferenceManager.userName
            graffitiParams.mImagePath = imagePath
            graffitiParams.mPaintSize = 10f
            val intent = Intent(context as Activity, GraffitiActivity::class.java)
            intent.putExtra("key_graffiti_params", graffitiParams)
            openGraffitiListener?.invoke(intent, 5)
        }
    }

    /**
     * A null or empty path is ignored. Otherwise the image is added and the counter refreshed; for
     * example, four images show "(4/9)".
     */
    fun picCompressed(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        mReportRepairImageAdapter.addImage(path!!)
        inputImage.text = "上传照片 (${mReportRepairImageAdapter.getImageNum()}/9)"
    }

    /**
     * An inner class so that it can update inputImage on the enclosing dialog.
     */
    private inner class MyResultCallback(adapter: ReportRepairImageAdapter) :
        OnResultCallbackListener<LocalMedia> {

        private val mAdapterWeakReference: WeakReference<ReportRepairImageAdapter> =
            WeakReference(adapter)

        override fun onResult(result: MutableList<LocalMedia>) {
            val list = ArrayList<String>()
            // Each result contributes its compressPath, matching isCompress(true) in the selector
            // setup.
            for (media in result) {
                list.add(media.compressPath)
            }
            mAdapterWeakReference.get()?.addImages(list)
            // The count is read from the outer adapter field, not through the weak reference.
            inputImage.text = "上传照片 (${mReportRepairImageAdapter.getImageNum()}/9)"
        }

        /**
         * Cancelling only logs and leaves the images unchanged.
         */
        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

}
