/*
 * Registers who is claiming a lost-and-found order: the claimant's name and phone, optional extra
 * text, and up to nine photos shown in a three-column grid. Photos come from the gallery picker or
 * from the system camera, and each image path ends up in InputImageAdapter. Pressing send
 * validates the form and shows a loading dialog. With no photos the ViewModel submits directly;
 * otherwise it uploads first, and the netImageList observer submits once the image URLs arrive. A
 * success response with code "200" is posted on EventBus and the success view is shown, while
 * failure only hides the dialog.
 */
package com.dz.module_lost_and_found.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.view.adapter.InputImageAdapter
import com.dz.module_lost_and_found.viewModel.ClaimViewModel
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
import kotlinx.android.synthetic.main.activity_module_lost_and_found_claim.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference

class ClaimActivity:BaseActivity<ClaimViewModel>(),View.OnClickListener {
    /**
     * Holds the chosen image paths; its image count sets the "n/9" label and how many more the
     * picker may select.
     */
    private var inputImageAdapter: InputImageAdapter? = null
    /**
     * Created in openCamera before the camera starts, and read back when request 4 or the editor
     * launch needs the captured file.
     */
    private var takePicFile: File? = null
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }
    /**
     * ViewModelProvider scopes the ViewModel to this activity, so it outlives configuration
     * changes.
     */
    override fun createViewModule(): ClaimViewModel {
       return ViewModelProvider(this).get(ClaimViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_lost_and_found_claim
    }

    override fun setTitle(): String {
        return "认领登记"
    }

    /**
     * The adapter's add tile opens the photo source dialog, and tapping a thumbnail opens the
     * full-screen preview.
     */
    override fun initView() {
        input_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter
        inputImageAdapter?.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter?.setOnImageItemClickListener { position: Int -> imageItemClickListener(position) }
        send.setOnClickListener(this)
    }

    override fun initData() {
        // The nullable cast yields null when the "order" extra is missing. Observers are
        // registered here before any send can start.
        mViewModel?.order = intent.extras?.getSerializable("order") as LostAndFoundOrder?
        observeIfResponseSucceed()
        observeNetImageList()
        observeFailureMessage()
    }

    /**
     * A failure only dismisses the loading dialog that beginSend opened, and the form stays filled
     * for another try.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
    }

    /**
     * Joins the uploaded images into comma-separated strings, e.g. urls a and b become "a,b". An
     * empty list leaves both strings null. The form fields are read again at this moment, not when
     * send was pressed.
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, Observer {
            var url: String? = null
            var thumbUrl: String? = null
            for (bean in it) {
                if (thumbUrl == null) {
                    thumbUrl = bean.thumbImgUrl
                } else {
                    thumbUrl += "," + bean.thumbImgUrl
                }

                if (url == null) {
                    url = bean.url
                } else {
                    url += "," + bean.url
                }
            }

            mViewModel?.receiveProperty(
                tv_claimer_name_name.text.toString().trim(),
                tv_claimer_phone.text.toString().trim(),
                extra_info.text.toString().trim(),
                url,
                thumbUrl
            )
        })
    }

    private fun observeIfResponseSucceed() {
        // Only code "200" posts to EventBus and shows success. Its data is overwritten with
        // "60000" before the whole response object is posted. Any other code just hides the
        // dialog.
        mViewModel?.ifResponseSucceed?.observe(this, Observer { response ->
            dismissLoadingDialog()
            if(response.code == "200"){
                response.data = "60000"
                EventBus.getDefault().post(response)
                showSucceedView()
            }
        })
    }

    fun imageItemClickListener(position: Int) {
        // The tapped cell's screen position is passed along with its index and all image paths, so
        // the preview can start from that spot.
        val location = IntArray(2)
        input_image_container.getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", inputImageAdapter?.getDataStr()!!)
        intent.putExtra("location", location)
        startActivity(intent)
    }

    /**
     * Only the send button is registered with this listener.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.send -> beginSend()
        }
    }

    /**
     * The checks run in order, and the first failure shows a snackbar and stops. The phone must be
     * exactly 11 characters starting with '1', e.g. "13800000000" passes while "1380000000" (10
     * chars) fails. The loading dialog opens only after every check passes.
     */
    private fun beginSend() {
        val name = tv_claimer_name_name.text.toString().trim()
        if (name.isEmpty()) {
            snackBar("请填写领取人姓名")
            return
        }

        val phone = tv_claimer_phone.text.toString().trim()
        if (phone.isEmpty()) {
            snackBar("请填写领取人电话")
            return
        }

        if (phone.isNotEmpty() && (phone[0] != '1' || phone.length != 11)) {
            snackBar("请你填写正确的手机号")
            return
        }

        showLoadingDialog("上传中...")
        val dataList = inputImageAdapter?.getDataList()
        // With no images, receiveProperty is called without URLs. Otherwise uploadMultiType runs,
        // and submission continues in observeNetImageList.
        if (inputImageAdapter != null && dataList != null && dataList.size == 0) {
            val extra = extra_info.text.toString().trim()
            mViewModel?.receiveProperty(name, phone, extra)
        } else {
            val dataList = inputImageAdapter?.getDataList()
            mViewModel?.uploadMultiType(dataList!!)
        }
    }

    private fun showPhotoSelectedDialog() {
        // The dialog offers two sources: the album picker and the camera.
        PhotoSelectedDialog(this).show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                // The selection limit is 9 minus the images already held, e.g. 4 held allows 5
                // more. Selected images are compressed at quality 40, except those at or under 100
                // KB, and are delivered to MyResultCallback.
                PictureSelector.create(this@ClaimActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                    .isWeChatStyle(false)
                    .isUseCustomCamera(true) //是否使用自定义相机
                    .isPageStrategy(true) //分页模式
                    .setRecyclerAnimationMode(animationMode)
                    .isWithVideoImage(true)
                    .isMaxSelectEnabledMask(true)
                    .maxSelectNum(9 - inputImageAdapter?.getImageNum()!!) // 最大图片选择数量 int
                    .minSelectNum(1) // 最小选择数量 int
                    .maxVideoSelectNum(1) // 视频最大选择数量
                    .imageSpanCount(4)
                    .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalImageControl(false)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isSingleDirectReturn(true)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false)
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .isEnableCrop(false)
                    .isCompress(true)
                    .compressQuality(40)
                    .synOrAsy(false) //同步true或异步false 压缩
                    .withAspectRatio(3, 2)// 裁剪比例
                    .hideBottomControls(false)
                    .isGif(false)// 是否显示gif
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .isOpenClickSound(false)// 是否开启点击声音
                    .selectionData(null)// 是否传入已选图片
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于等于指定kb的图片将不压缩  单位kb
                    .forResult(MyResultCallback(inputImageAdapter))
            }
        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                // Without the camera permission this only requests it and does not open the camera
                // on this tap.
                if (checkPermission(this@ClaimActivity, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(this@ClaimActivity, arrayOf(Manifest.permission.CAMERA))
                }
            }
        })
    }

    /**
     * An inner class so it can update tv_input_image. It holds the adapter through a weak
     * reference, so the pending picker callback does not keep the adapter alive.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter?> = WeakReference(adapter)
        override fun onResult(result: MutableList<LocalMedia>) {
            val images: MutableList<String> = ArrayList()
            for (media in result) {
                // The compressed path is taken because compression is enabled in the picker
                // request.
                val path = media.compressPath
                images.add(path)
            }
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()!!.addImages(images)
            }
            // The label count is read from the activity's adapter field, not from the weak
            // reference.
            tv_input_image.text = ("上传照片 (" + (inputImageAdapter?.getImageNum()) + "/9)")
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

    }

    /**
     * The file is created first so that its URI can be handed to the camera as EXTRA_OUTPUT. The
     * full-size photo is written there, and request code 4 routes the result back to
     * onActivityResult.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //创建保存图片的文件,并获取该文件的 uri,并传递给系统相机
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        startActivityForResult(intent, 4)
    }

    /**
     * Opens the graffiti editor on the captured file with the user name and paint size 10. Request
     * code 5 returns the edited image path.
     */
    private fun onPicTacked() {
        takePicFile?.let {
            val path = it.absolutePath
            val params = GraffitiParams()
            params.mUserName = PreferenceManager.getUserName()
            params.mImagePath = path
            params.mPaintSize = 10f
            GraffitiActivity.startActivityForResult(this, params, 5)
        }
    }

    /**
     * A null or empty path is ignored. Otherwise the image is appended and the "n/9" label is
     * refreshed.
     */
    fun picCompressed(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        inputImageAdapter?.addImage(path!!)
        tv_input_image.text = ("上传照片 (" + (inputImageAdapter?.getImageNum()) + "/9)")
    }

    /**
     * Only RESULT_OK results are handled. For request 4 the captured file is compressed at quality
     * 40, and only a non-null result is added. For request 5 the path comes from the
     * "key_image_path" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4 -> {
                    takePicFile?.absolutePath?.let { path ->
                        compress(
                            path,
                            40,
                            false
                        )?.absolutePath?.let {
                            picCompressed(it)
                        }
                    }
                }
                5 -> {
                    // With no data intent, this returns before super.onActivityResult is reached.
                    data ?: return
                    val picPath = data.getStringExtra("key_image_path")
                    picCompressed(picPath)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
