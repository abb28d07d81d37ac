/*
 * Collects photos for one order and submits them as a check or as a completion, chosen by the
 * "type" extra. Images come either from the gallery picker, as compressed paths, or from the
 * camera followed by the graffiti editor; both routes add paths to CheckOrderImageAdapter, which
 * is shown in a grid, and tapping a tile opens an ImageViewer overlay. On confirm the paths go to
 * the view model for upload. The netImageList observer then joins the returned URLs and calls
 * check or complete, and the ifResponseSucceed observer closes the loading dialog, posting a
 * sticky event and finishing the screen when the code is "200".
 */
package com.evlevia.module_xiao_xing.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.PERMISSION_REQUEST_CODE
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.view.adapter.CheckOrderImageAdapter
import com.evlevia.module_xiao_xing.viewModel.CheckOrderViewModel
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
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_module_xiao_xing_check.*

import org.greenrobot.eventbus.EventBus

/**
 *核对完成
 */
class CheckOrderActivity : BaseActivity<CheckOrderViewModel>(), View.OnClickListener {
    private lateinit var mCheckOrderImageAdapter: CheckOrderImageAdapter
    /**
     * Holds the camera output file between openCamera and onActivityResult, because the capture
     * result intent carries no path when EXTRA_OUTPUT is set.
     */
    private var takePicFile: File? = null
    /**
     * Rebuilt from scratch on every tile tap, so it always mirrors the adapter's current paths.
     */
    private lateinit var mVdList: ArrayList<ViewData>
    /**
     * Created in addImageViewer; tile taps can only happen after initView has finished, so it is
     * set before first use.
     */
    private lateinit var imageViewer: ImageViewer

    override fun createViewModule(): CheckOrderViewModel = ViewModelProvider(this).get(CheckOrderViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.activity_module_xiao_xing_check
    override fun initView() {
        // Three tiles per row; nested scrolling is turned off so the grid does not scroll on its
        // own inside the page.
        staff_container.layoutManager = GridLayoutManager(this, 3)
        mCheckOrderImageAdapter = CheckOrderImageAdapter(this)
        staff_container.adapter = mCheckOrderImageAdapter
        staff_container.isNestedScrollingEnabled = false
        mCheckOrderImageAdapter.setOnAddImageListener {
            showPhotoSelectedDialog()
        }
        mCheckOrderImageAdapter.setOnImageItemClickListener {
            mVdList = arrayListOf()
            val localPhotoViewLocation = IntArray(2)
            // Screen coordinates of the tapped tile, taken from the RecyclerView child at the
            // tapped position and used as the start point of the viewer's zoom animation.
            staff_container.getChildAt(it).getLocationOnScreen(localPhotoViewLocation)

            // One ViewData per stored path, in adapter order, so the index passed to watch matches
            // the tapped tile; every entry shares the tapped tile's position and an 80dp target
            // size.
            mCheckOrderImageAdapter.dataList.forEach { path ->
                ViewData().apply {
                    //设置查看图片地址
                    imageSrc = path

                    //设置查看图片中点图片的宽高，这里设置80dp
                    targetWidth = Utils.dp2px(this@CheckOrderActivity, 80f)
                    targetHeight = Utils.dp2px(this@CheckOrderActivity, 80f)

                    //设置查看图片中点图片的位置，取点击项在屏幕上的坐标
                    targetX = (localPhotoViewLocation[0])
                    targetY = (localPhotoViewLocation[1])

                }.run {
                    mVdList.add(this)
                }
            }
            //查看图片位置从0开始，这里设置点击的position，设置查看图片的集合并开始查看图片
            imageViewer.viewData(mVdList).watch(it)
        }

        et_extra.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Caps the note at 200 characters: 205 typed characters are trimmed and cut to the
                // first 200. The setText call fires afterTextChanged again, but the new length is
                // at most 200, so it does not loop.
                if (et_extra.text.length > 200) {
                    et_extra.setText(et_extra.text.toString().trim().take(200))
                }
            }
        })

        // Must run before the click listeners are used, since tile taps call imageViewer.
        addImageViewer()
        bt_sure.setOnClickListener(this)
        bt_close.setOnClickListener(this)
    }

    override fun initData() {
        mViewModel?.orderId = intent.extras?.getString("id").toString()
        // getInt falls back to 1 when "type" is absent from the extras; type 1 selects check, and
        // any other value selects complete, both here for the title and later when submitting.
        mViewModel?.type = intent.extras?.getInt("type", 1)!!
        findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = if (mViewModel?.type == 1) "检查" else "完成"
        observeNetImageList()
        observeIfResponseSucceed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_sure -> {
                sure()
            }
            R.id.bt_close -> {
                finish()
            }
        }
    }
    /**
     * 设置标题
     */
    override fun setTitle(): String? {
        return "核对完成"
    }

    /**
     * 是否有标题
     */
    override fun isHaveTitles(): Boolean {
        return true
    }

    /**
     * 是否有状态
     */
    override fun isHaveStatus(): Boolean {
        return true
    }

    private fun sure() {
        // At least one image is required; with none, a hint is shown and nothing is sent.
        if (mCheckOrderImageAdapter.getImageNum() == 0) {
            snackBar("请添加完成图片")
            return
        }
        // The dialog is dismissed in the ifResponseSucceed observer, whether or not the response
        // succeeded.
        showLoadingDialog()


        // With images present, the paths are handed to uploadMultiType, and submission continues
        // in observeNetImageList once the uploaded URLs arrive.
        if (mCheckOrderImageAdapter.getImageNum() == 0) {
            if (mViewModel?.type == 1)
                mViewModel?.check(et_extra.text.toString().trim())
            else
                mViewModel?.complete(et_extra.text.toString().trim())
        } else mViewModel?.uploadMultiType(mCheckOrderImageAdapter.dataList)

    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this) { it ->
            dismissLoadingDialog()
            // Only code "200" sets data, posts the response and closes the screen; any other code
            // just removes the loading dialog and leaves the user here. postSticky lets a
            // subscriber that registers later still receive the event.
            if (it.code == "200") {
                it.data = "20000"
                EventBus.getDefault().postSticky(it)
                finish()
            }
        }
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this) {
            var imgArr: String? = null
            var smallImgArr: String? = null
            // Joins the fields into comma-separated strings: thumbImgUrl values go into imgArr and
            // url values into smallImgArr. For beans (a, x) and (b, y) this gives imgArr "a,b" and
            // smallImgArr "x,y". An empty list leaves both null. smallImgArr is passed second and
            // imgArr third.
            it.forEach { bean ->
                imgArr = if (imgArr == null) bean.thumbImgUrl else imgArr + "," + bean.thumbImgUrl
                smallImgArr = if (smallImgArr == null) bean.url else smallImgArr + "," + bean.url
            }
            if (mViewModel?.type == 1)
                mViewModel?.check(findViewById<EditText>(R.id.et_extra).text.toString().trim(), smallImgArr, imgArr)
            else {
                mViewModel?.complete(findViewById<EditText>(R.id.et_extra).text.toString().trim(), smallImgArr, imgArr)
            }
        }

    }

    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer//不设置透明状态栏
            .overlayStatusBar(false)
            //设置图片加载器
            .imageLoader(PhotoLoader())
        // Added to the root layout so the viewer draws over the screen's content.
        root.addView(imageViewer)
    }

    /**
     * glide图片加载类
     */
    inner class PhotoLoader : ImageLoader() {
        /**
         * Loads src through Glide, tied to the activity's lifecycle. Only the ready callback is
         * overridden, so onLoadSucceed is reported only when a drawable arrives, and nothing is
         * reported on failure.
         */
        override fun displayImage(src: Any?,
                                  imageView: ImageView,
                                  callback: LoadCallback?) {


            val target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(src)
                }

            }

            Glide.with(this@CheckOrderActivity).load(src).into(target)
        }
    }

    /**
     * Holds the adapter weakly so that a pending picker result does not keep the adapter alive. If
     * the adapter has been collected, the picked images are dropped.
     */
    private class MyResultCallback(adapter: CheckOrderImageAdapter) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<CheckOrderImageAdapter> = WeakReference(adapter)
        override fun onResult(result: MutableList<LocalMedia>) {
            val list : ArrayList<String> = arrayListOf()
            result.forEach {
                // Uses compressPath because compression is enabled in the picker setup.
                list.add(it.compressPath)
            }
            if (mAdapterWeakReference.get() != null) {
                val adapter = mAdapterWeakReference.get()
                adapter!!.addImages(list)
            }
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

    private val animationMode = AnimationType.DEFAULT_ANIMATION
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    /**
     * Offers album and camera choices. For the album, the selection limit is 9 minus the images
     * already held, so the total stays at 9; with 4 stored, at most 5 more can be picked.
     */
    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this).show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                PictureSelector.create(this@CheckOrderActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .setPictureUIStyle(
                        PictureSelectorUIStyle.ofSelectTotalStyle()
                    )
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                    .isWeChatStyle(false)// 是否开启微信图片选择风格
                    .isUseCustomCamera(true) // 是否使用自定义相机
                    .isPageStrategy(true) // 是否开启分页策略
                    .setRecyclerAnimationMode(animationMode) // 列表动画效果
                    .isWithVideoImage(true)
                    .isMaxSelectEnabledMask(true)
                    .maxSelectNum(9 - mCheckOrderImageAdapter.getImageNum()) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .maxVideoSelectNum(1) // 视频最大选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .isReturnEmpty(false)
                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕方向
                    .isOriginalImageControl(false) // 是否显示原图控制按钮
                    .selectionMode(PictureConfig.MULTIPLE) //单选 or 多选
                    .isSingleDirectReturn(true) // 单选模式下是否直接返回
                    .isPreviewImage(true) // 是否可预览图片
                    .isPreviewVideo(true) // 是否可预览视频
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .isEnableCrop(false) // 是否裁剪
                    .isCompress(true) // 是否压缩
                    .compressQuality(40) // 图片压缩后输出质量
                    .synOrAsy(false) //同步false或异步true 压缩
                    .withAspectRatio(3, 2) // 裁剪比例
                    .hideBottomControls(false) // 是否隐藏uCrop工具栏
                    .isGif(false) // 是否显示gif图片
                    .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框
                    .showCropGrid(false) // 是否显示裁剪矩形网格
                    .isOpenClickSound(false) // 是否开启点击声音
                    .selectionData(null) // 是否传入已选图片
                    .cutOutQuality(90) // 裁剪输出质量
                    .minimumCompressSize(100) // 小于该大小的图片不压缩
                    .forResult(MyResultCallback(mCheckOrderImageAdapter));
            }

        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                // Without camera permission, a request is made instead, and the camera is opened
                // later from onRequestPermissionsResult.
                if (checkPermission(this@CheckOrderActivity, Manifest.permission.CAMERA)) {
                    //去拍照
                    openCamera()
                } else
                    requestPermission(this@CheckOrderActivity, arrayOf(Manifest.permission.CAMERA))
            }

        })
    }

    /**
     * Creates the target file first and passes its content URI as EXTRA_OUTPUT, so the camera app
     * writes the full-size photo there. The read-grant flag lets that app access the URI. Request
     * code 4 routes the result to the graffiti step.
     */
    private fun openCamera() {
        //打开相机
        val takeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //创建file对象，用于存储拍照后的图片
        takePicFile = createImageFile()
        takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val photoURI: Uri? = getUriForFile(this, takePicFile!!)
        // 传递file的路径，用于保存图片
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        startActivityForResult(takeIntent, 4)
    }

    /**
     * 结果的回调方法，requestCode是区分你调用了多个请求时看是哪个请求的返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled capture or edit leaves the image list unchanged.
        if (resultCode == RESULT_OK) {
            // Code 4 means the photo was written to takePicFile. It is then opened in the graffiti
            // editor with the user name and a paint size of 10, and that result returns under code
            // 5.
            if (requestCode == 4) {
                takePicFile?.absolutePath?.let {
                    val params = GraffitiParams()
                    params.mUserName = PreferenceManager.getUserName()
                    //需要编辑图片的地址
                    params.mImagePath = it
                    //画笔大小
                    params.mPaintSize = 10f
                    //启动涂鸦界面
                    GraffitiActivity.startActivityForResult(this, params, 5)
                }
            } else if (requestCode == 5) {
                // Code 5 is the edited image; its path is read from the "key_image_path" extra. A
                // missing intent or an empty path is ignored, so the adapter only receives a
                // non-empty path.
                if (data == null) {
                    return
                }
                //涂鸦之后得到存储图片的地址路径
                val path = data.getStringExtra("key_image_path")
                if (TextUtils.isEmpty(path)) {
                    return
                }
                mCheckOrderImageAdapter.addImage(path!!)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only PERMISSION_REQUEST_CODE is handled. Each granted entry opens the camera, and each
            // denied one shows the hint.
            PERMISSION_REQUEST_CODE -> {
                grantResults.forEach { it ->
                    if (it == PERMISSION_GRANTED) openCamera() else {
                        snackBar("您已关闭相机权限，请您手动开启")
                    }
                }
            }
        }
    }


}
