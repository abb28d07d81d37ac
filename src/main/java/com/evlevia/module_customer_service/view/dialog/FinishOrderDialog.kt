/*
 * Builds a dialog pinned to the bottom of the screen, where the user writes a handling suggestion
 * and attaches up to nine images before confirming. The constructor inflates and wires every view
 * at once, so show and setOnSureClickListener can be chained on a ready dialog. Images arrive by
 * two paths, which both feed InputImageAdapter. The gallery picker adds compressed paths through
 * MyResultCallback. The camera path saves to takePicFile, opens a doodle screen through
 * onPicTacked, and adds the final path through picCompressed. When Send is pressed, the trimmed
 * text and the adapter's image list go to the sure listener.
 */
package com.evlevia.module_customer_service.view.dialog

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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.XLog
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.InputImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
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
 * The gallery, camera and doodle paths cast context to Activity, so those paths need an Activity
 * context.
 */
class FinishOrderDialog(var context: Context) {

    private lateinit var dialog: Dialog
    private var inputImageAdapter: InputImageAdapter? = null
    private lateinit var tvInputImage: TextView
    private val mWindowAnimationStyle: PictureWindowAnimationStyle =
        PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    /**
     * This value is passed to setRecyclerAnimationMode and, as a val, stays -1.
     */
    private val animationMode: Int = -1
    /**
     * openCamera sets this before the capture intent starts, and onPicTacked reads it later. It is
     * the file the camera app writes into.
     */
    private var takePicFile: File? = null

    /**
     * This stays null until setOnSureClickListener is called. In that case Send only validates the
     * text and dismisses the dialog.
     */
    private var onSureListener: ((dealSuggestion: String,images: ArrayList<String>) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_customer_service_finish_order, null)
        // BottomDialogStyle and the window params below make the dialog full width, as tall as its
        // content, and pinned to the bottom edge.
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        // The edited attributes only reach the window once they are assigned back here.
        window?.attributes = layoutParams
        initView(view)
    }

    private fun initView(rootView: View) {
        val inputImageContainer = rootView.findViewById<RecyclerView>(R.id.input_image_container)
        val cancelView = rootView.findViewById<TextView>(R.id.cancel)
        val sendView = rootView.findViewById<TextView>(R.id.send)
        val dealSuggestion = rootView.findViewById<EditText>(R.id.deal_suggestion)
        tvInputImage = rootView.findViewById(R.id.tv_input_image)

        // The grid has three columns. The adapter's add cell opens the album-or-camera chooser.
        inputImageContainer.layoutManager = GridLayoutManager(context, 3)
        inputImageAdapter = InputImageAdapter(context)
        inputImageContainer.adapter = inputImageAdapter
        inputImageAdapter?.setOnAddImageListener {
            showPhotoSelectedDialog()
        }

        dealSuggestion.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Limit the suggestion to 200 characters
                if (dealSuggestion.text.length > 200) {
                    val text = dealSuggestion.text.toString().trim().take(200)
                    dealSuggestion.setText(text)
                }
            }
        })
        cancelView.setOnClickListener {
            dialog.dismiss()
        }
        sendView.setOnClickListener {
            // Blank or whitespace-only text blocks sending and keeps the dialog open with a toast.
            if (dealSuggestion.text.toString().trim().isEmpty()) {
                Toast.makeText(context, "请填写回复内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Images are optional, so an empty image list still reaches the listener.
            onSureListener?.invoke(
                dealSuggestion.text.toString().trim(),
                inputImageAdapter?.dataList!!
            )
            dialog.dismiss()
        }

    }

    /**
     * It returns this so that it can be chained with setOnSureClickListener.
     */
    fun show(): FinishOrderDialog {
        dialog.show()
        return this
    }

    fun setOnSureClickListener(listener: (dealSuggestion: String,images: ArrayList<String>) -> Unit): FinishOrderDialog {
        this.onSureListener = listener
        return this
    }

    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog = PhotoSelectedDialog(context)
        photoSelectedDialog.show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // The picker is capped at the remaining slots. For example, with 3 images
                    // already added, at most 6 more can be picked, with a minimum of 1.
                    // Compression is on at quality 40, and results go to MyResultCallback.
                    PictureSelector.create(context as Activity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine((GlideEngine.createGlideEngine() as ImageEngine))
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                        .isWeChatStyle(false)
                        .isUseCustomCamera(true)
                        .isPageStrategy(true)
                        .setRecyclerAnimationMode(animationMode)
                        .isWithVideoImage(true)
                        .isMaxSelectEnabledMask(true)
                        .maxSelectNum(9 - inputImageAdapter?.imageNum!!)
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
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                override fun takePic() {
                    // Without the camera permission, this branch only requests it. The camera is
                    // not opened by this call.
                    if (context.checkPermission(Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        (context as Activity).requestPermission(
                            arrayOf(
                                Manifest.permission.CAMERA
                            )
                        )
                    }
                }

            })
    }

    private fun openCamera() {
        // The capture starts from the Activity with request code 4, so the result is delivered to
        // that Activity rather than to this dialog.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The file is created before the intent is sent so that its URI can go in EXTRA_OUTPUT.
        // The camera app then writes the full-size photo there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, context.getUriForFile(takePicFile!!))
        (context as Activity).startActivityForResult(intent, 4)
    }

    /**
     * This does nothing until openCamera has created a file. Otherwise it opens the doodle screen
     * on the captured photo with request code 5, using the stored user name and a paint size of
     * 10.
     */
    fun onPicTacked() {
        takePicFile?.absolutePath?.let {
            // 跳转到涂鸦界面
            val params = GraffitiParams()
            params.mUserName = PreferenceManager.getUserName()
            params.mImagePath = it
            params.mPaintSize = 10f
            GraffitiActivity.startActivityForResult(context as Activity, params, 5)
        }
    }

    /**
     * Null or empty paths are ignored. Otherwise one image is appended and the counter label is
     * refreshed; for example, the fourth image shows 4/9.
     */
    fun picCompressed(path: String?) {
        if (TextUtils.isEmpty(path)) return
        inputImageAdapter?.addImage(path!!)
        tvInputImage.text = String.format("上传照片 (${inputImageAdapter?.imageNum}/9)")
    }
    /**
     * The callback holds the adapter through a weak reference, so results that arrive after the
     * adapter is collected are not added. It is an inner class so it can update tvInputImage.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter?) :
        OnResultCallbackListener<LocalMedia> {


        private val mAdapterWeakReference = WeakReference<InputImageAdapter>(adapter)
        override fun onResult(result: List<LocalMedia>) {
            val images: MutableList<String> = ArrayList()
            for (media in result) {
                // It reads compressPath because compression is enabled in the picker setup.
                images.add(media.compressPath)
            }
            val adapter = mAdapterWeakReference.get()
            adapter?.addImages(images)
            tvInputImage.text = "上传照片 (${inputImageAdapter?.imageNum}/9)"
        }

        override fun onCancel() {
            // Cancelling leaves the adapter and the label unchanged.
            XLog.i("", "PictureSelector Cancel")
        }
    }
}
