/*
 * Builds a praise, complaint or suggestion form that gathers a type, feedback text, a project, a
 * contact and up to nine images, then hands them to the view model. Clicks on the three type views
 * set a type code in the view model, and create() checks each field in turn before showing a
 * loading dialog. With images, the files are uploaded first and save is called from the
 * netImageList observer with comma-joined URLs; without images, save is called at once. Images
 * come from the gallery picker or from the camera, whose photo is passed through GraffitiActivity
 * before it is added to the grid.
 */
package com.evlevia.module_customer_service.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.InputImageAdapter
import com.evlevia.module_customer_service.view.dialog.ProjectSelectedDialog
import com.evlevia.module_customer_service.viewModel.CreateComplaintSuggestionOrderViewModel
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
import kotlinx.android.synthetic.main.activity_customer_service_create_order.*

import java.io.File
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class CreateComplaintSuggestionOrderActivity : BaseActivity<CreateComplaintSuggestionOrderViewModel>(), View.OnClickListener {
    /**
     * Owns the picked image paths; create() reads its dataList to choose between uploading and
     * saving directly.
     */
    private var inputImageAdapter: InputImageAdapter? = null
    /**
     * Set by openCamera() before the capture intent starts, and read again when request code 4
     * returns, so the path must outlive the trip to the camera app.
     */
    private var takePicFile:File? = null
    
    /**
     * 选择框动画
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    /**
     * Passed to the picker as its list animation mode.
     */
    private val animationMode = AnimationType.DEFAULT_ANIMATION
    override fun createViewModule(): CreateComplaintSuggestionOrderViewModel? {
        return ViewModelProvider(this).get(CreateComplaintSuggestionOrderViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_service_create_order
    }

    override fun initView() {
        // Three columns, so the nine-image limit used in the picker fills at most three rows.
        input_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter
        inputImageAdapter?.setOnAddImageListener { showPhotoSelectedDialog() }
        deal_suggestion.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Calling setText here fires this watcher again, but the second pass stops because the
            // text is then at most 200 characters.
            override fun afterTextChanged(s: Editable?) {
                // 限制反馈内容最多200字
                if (deal_suggestion.text.length > 200){
                    // Trims before cutting, so 250 characters with 10 leading spaces become the
                    // first 200 of the remaining 240.
                    deal_suggestion.setText(deal_suggestion.text.toString().trim().take(200))
                }
            }

        })
        send.setOnClickListener(this)
        tv_praise.setOnClickListener(this)
        tv_complaint.setOnClickListener(this)
        tv_suggestion.setOnClickListener(this)
        tv_project.setOnClickListener(this)
    }

    override fun initData() {
        // Both observers are registered before the project list is requested, so no response
        // arriving after this point is missed by them.
        observeIfResponseSucceed()
        observeNetImageList()
        mViewModel?.getProjectList()

    }

    override fun setTitle(): String {
        return "投诉建议"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.send -> {
                create()
            }
            R.id.tv_praise -> {
                setType(1)
            }
            R.id.tv_complaint -> {
                setType(2)
            }
            R.id.tv_suggestion -> {
                setType(3)
            }
            R.id.tv_project -> {
                // projectList is asserted non-null with !!, so the dialog can only open once the
                // list is set; the chosen project is stored in the view model, which create()
                // checks.
                ProjectSelectedDialog(this, mViewModel?.projectList!!).show().setOnProjectSelectedListener {
                    mViewModel?.selectedProject = it
                    tv_project.setText(it.name)
                }
            }
        }
    }


    private fun create(){
        // Type 0 means none of the three type views is selected, either at start or after setType
        // toggled one off.
        if (mViewModel?.type == 0){
            Toast.makeText(this, "请选择表扬或是投诉建议", Toast.LENGTH_SHORT).show()
            return
        }
        // Checks run in screen order and stop at the first failure, so only one toast shows per
        // tap.
        if (deal_suggestion.text.toString().trim().isEmpty()){
            Toast.makeText(this, "请填写您要反馈的内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (mViewModel?.selectedProject == null){
            Toast.makeText(this, "请选择所属项目", Toast.LENGTH_SHORT).show()
            return
        }
        if (connect_phone.text.toString().trim().isEmpty()){
            Toast.makeText(this, "请添加联系人电话", Toast.LENGTH_SHORT).show()
            return
        }
        if (!isMobile(connect_phone.text.toString().trim())){
            Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog is dismissed only in the ifResponseSucceed observer, which is the path both
        // branches below are expected to end on.
        showLoadingDialog()
        if (inputImageAdapter?.dataList!!.size > 0){
            // save is not called here; it runs from the netImageList observer once that LiveData
            // emits the uploaded files.
            mViewModel?.uploadMultiType(inputImageAdapter?.dataList!!)
        }else{
            mViewModel?.save(mViewModel?.type!!, connect_person.text.toString().trim(), connect_phone.text.toString().trim(), deal_suggestion.text.toString().trim())
        }
    }

    private fun setType(type: Int){
        // Every type view is reset to gray first, so at most one view is green after this method
        // returns.
        tv_praise.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_praise_gray), null, null)
        tv_complaint.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_cry_gray), null, null)
        tv_suggestion.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_laugh_gray), null, null)
        tv_praise.setTextColor(0xFF999999.toInt())
        tv_complaint.setTextColor(0xFF999999.toInt())
        tv_suggestion.setTextColor(0xFF999999.toInt())
        // Tapping the selected type again clears it: with type 2 set, setType(2) leaves all three
        // gray and type 0.
        if (mViewModel?.type == type){
            mViewModel?.type = 0
            return
        }
        mViewModel?.type = type

        // Codes match onClick: 1 praise, 2 complaint, 3 suggestion; any other value leaves all
        // views gray while still storing it.
        when(type){
            1 -> {
                tv_praise.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_praise_green), null, null)
                tv_praise.setTextColor(0xFF29B349.toInt())
            }
            2 -> {
                tv_complaint.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_cry_green), null, null)
                tv_complaint.setTextColor(0xFF29B349.toInt())
            }
            3 -> {
                tv_suggestion.setCompoundDrawables(null, getTopDrawable(R.mipmap.icon_customer_service_laugh_green), null, null)
                tv_suggestion.setTextColor(0xFF29B349.toInt())
            }
        }

    }

    private fun getTopDrawable(id: Int): Drawable{
        var drawable = resources.getDrawable(id)
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size and not appear.
        drawable.setBounds(0,0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    

    private fun observeIfResponseSucceed(){
        mViewModel?.ifResponseSucceed?.observe(this, Observer<BaseResponse<Any>> {
            dismissLoadingDialog()
            // Any other code only dismisses the loading dialog, leaving the form filled so the
            // user can retry.
            if (it.code == "200"){
                finish()
            }
        })
    }

    private fun observeNetImageList(){
        mViewModel?.netImageList?.observe(this, Observer<List<FileBean>> {

            // Both start null, so an empty list passes null URLs and thumbnails to save.
            var thumbnails: String? = null
            var urls: String? = null
            // Joins with commas in list order; files a and b give urls "a,b" and thumbnails in the
            // same order, so the two strings stay index-aligned.
            it.forEach {
                if (thumbnails == null)
                    thumbnails = it.thumbImgUrl
                else
                    thumbnails += "," + it.thumbImgUrl
                
                if (urls == null)
                    urls = it.url
                else
                    urls += "," + it.url
            }
            mViewModel?.save(mViewModel?.type!!, connect_person.text.toString().trim(), connect_phone.text.toString().trim(), deal_suggestion.text.toString().trim(), urls, thumbnails)
        })
    }

    private fun showPhotoSelectedDialog(){
        // The album path returns results through MyResultCallback, while the camera path returns
        // through onActivityResult with request codes 4 and 5.
        PhotoSelectedDialog(this).show().addAlbumClickListener { 
            // Compression is on, which is why MyResultCallback reads compressPath rather than the
            // original path.
            PictureSelector.create(this@CreateComplaintSuggestionOrderActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle()) // 动态自定义相册主题
                .setPictureWindowAnimationStyle(mWindowAnimationStyle) // 自定义相册启动退出动画
                .isWeChatStyle(false) // 是否开启微信图片选择风格
                .isUseCustomCamera(true) // 是否使用自定义相机
                .isPageStrategy(true) // 是否开启分页策略
                .setRecyclerAnimationMode(animationMode) // 列表动画效果
                .isWithVideoImage(true) // 图片和视频是否可以同选
                .isMaxSelectEnabledMask(true) // 选择数到了时，是否开启蒙层
                .maxSelectNum(9 - inputImageAdapter?.getImageNum()!!) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4) // 每行显示个数
                .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true) // Android Q版本下是否需要转换宽高
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // Android Q版本下重新获取视频宽高和时长
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //指定横竖屏
                .isOriginalImageControl(false) // 是否显示原图按钮
                .selectionMode(PictureConfig.MULTIPLE)
                .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isPreviewImage(true) // 是否可预览图片
                .isPreviewVideo(true) // 是否可预览视频
                .isEnablePreviewAudio(false) // 是否可播放音频
                .isCamera(false) // 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .isEnableCrop(false) // 是否裁剪
                .isCompress(true) // 是否压缩
                .compressQuality(40) // 图片压缩质量
                .synOrAsy(false) //同步true或异步false 压缩
                .withAspectRatio (3, 2) //裁剪比例
                .hideBottomControls(false) // 是否隐藏uCrop工具栏
                .isGif(false) // 是否显示gif图片
                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                .circleDimmedLayer(false) // 是否圆形裁剪
                .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false) // 是否开启点击声音
                .selectionData(null)// 是否传入已选图片
                .cutOutQuality(90) // 裁剪输出质量
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .forResult(MyResultCallback(inputImageAdapter))
        }.addTakePicListener {
            // Without the permission this tap only asks for it and does not open the camera; the
            // user has to tap again once it is granted.
            if (checkPermission(this@CreateComplaintSuggestionOrderActivity, Manifest.permission.CAMERA)){
                openCamera()
            }else{
                requestPermission(this@CreateComplaintSuggestionOrderActivity, arrayOf(Manifest.permission.CAMERA))
            }
        }
    }
    /**
     * Holds the adapter only through a WeakReference, so a pending picker result does not keep the
     * adapter alive after the screen is gone.
     */
    private class MyResultCallback(adapter: InputImageAdapter?): OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference = WeakReference(adapter)
        override fun onResult(result: MutableList<LocalMedia>) {
            val filePathList = ArrayList<String>()
            result.forEach {
                // compressPath is set because the picker compresses each image before returning
                // it.
                filePathList.add(it.compressPath)
            }
            // If the adapter has been collected, the picked paths are dropped.
            if (mAdapterWeakReference.get() != null){
                mAdapterWeakReference.get()!!.addImages(filePathList)
            }
        }

        override fun onCancel() {
            XLog.i("", "PictureSelector Cancel")
        }

    }

    /**
     * Request code 4 marks the camera result; onActivityResult then sends the saved photo on to
     * drawing.
     */
    private fun openCamera(){
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        takePicFile = createImageFile()
        // The output file is shared as a content URI from getUriForFile, and this flag lets the
        // camera app access that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))  //将拍取的照片保存到指定URI
        startActivityForResult(intent, 4)
    }

    /**
     * Builds the same GraffitiParams as the request-code-4 branch of onActivityResult and starts
     * drawing on the last photo.
     */
    fun onPicTacked(){
        if (takePicFile != null){
            val path = takePicFile!!.absolutePath
            if (path != null){
                val bundle = GraffitiParams()
                bundle.mUserName = PreferenceManager.getUserName()
                bundle.mImagePath = path
                bundle.mPaintSize = 10f
                GraffitiActivity.startActivityForResult(this, bundle, 5) //开始涂鸦
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results skip both branches, but super still receives every result
        // below.
        if (resultCode == RESULT_OK){
            when(requestCode){
                4 -> {
                    // takePicFile is null unless openCamera ran first, and in that case nothing is
                    // launched.
                    if (takePicFile != null){
                        val path = takePicFile!!.absolutePath
                        if (path != null){
                            val bundle = GraffitiParams()
                            bundle.mUserName = PreferenceManager.getUserName()
                            bundle.mImagePath = path
                            bundle.mPaintSize = 10f
                            GraffitiActivity.startActivityForResult(this, bundle, 5) //开始涂鸦
                        }
                    }
                }
                // Request code 5 is the drawing screen; the edited image path comes back in the
                // "key_image_path" extra, and an empty or missing path adds nothing.
                5 -> {
                    if (data == null)
                        return
                    val outputPath = data.getStringExtra("key_image_path")
                    if (TextUtils.isEmpty(outputPath))
                        return
                    inputImageAdapter?.addImage(outputPath!!)
                }
                else -> {}
            }
            
        }
        
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun isMobile(phone: String?): Boolean {
        // Accepts 11 digits starting with 1 whose second and third digits fit one of the listed
        // groups; "13812345678" matches as 1, 38 and then eight digits, while "12012345678" fails
        // at the second digit.
        val regex: String = "^[1](" +
                "([358][\\d])|" +
                "([4][456789])|" +
                "([6][2567])|" +
                "([7][0-8])|" +
                "([9][189]))[\\d]{8}\$"
        // Empty or null input returns false before the pattern runs.
        return if (TextUtils.isEmpty(phone)) false else Pattern.compile(regex).matcher(phone).matches()
    }

}
