/*
 * Builds one form screen that files a complaint, praise, consultation or suggestion ticket, with
 * the variant chosen by the integer "type" extra. initData seeds the handler with the logged-in
 * user and attaches LiveData observers; the project, channel and grade lists each preselect their
 * first entry when they arrive. Pickers, the staff screen and the camera write their choices into
 * the view model or the image adapter. On send, the fields are validated in a fixed order and the
 * loading dialog is shown. With no images, saveFeedback runs at once; otherwise the images are
 * uploaded first and the netImageList observer calls saveFeedback with the returned URLs. The
 * loading dialog closes when either the success observer or the failure observer fires.
 */
package com.evlevia.module_customer_service.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.view.adapter.InputImageAdapter
import com.evlevia.module_customer_service.view.dialog.CommonSelectedDialog
import com.evlevia.module_customer_service.view.dialog.ProjectSelectedDialog
import com.evlevia.module_customer_service.viewModel.CreateOrderViewModel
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
import kotlinx.android.synthetic.main.activity_module_customer_service_create_order.*
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

/**
 * 新建工单（投诉、表扬、建议，一个页面）
 */
class CommonCreateOrderActivity : BaseActivity<CreateOrderViewModel>(), View.OnClickListener {

    /**
     * File the camera is told to write into; it is set in openCamera and read again when request
     * code 4 returns, so it must survive between those two calls.
     */
    private var takePicFile: File? = null
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION
    /**
     * Holds the local image paths for the form; its imageNum drives the 9-image limit and the
     * "(n/9)" counter label.
     */
    private var inputImageAdapter: InputImageAdapter? = null

    override fun createViewModule(): CreateOrderViewModel {
        return ViewModelProvider(this).get(CreateOrderViewModel::class.java)
    }

    override fun isHaveStatus(): Boolean {
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_module_customer_service_create_order
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return ""
    }

    override fun initView() {

        // The time field starts as the current moment, so a ticket can be sent without opening the
        // time picker.
        tv_time.text = gety_m_d_h_m_s_String(System.currentTimeMillis())
        tv_handler_people.text = PreferenceManager.userName

        // Three columns of image cells; the adapter supplies an add cell whose tap opens the photo
        // source dialog.
        input_image_container.layoutManager = GridLayoutManager(this, 3)

        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter

        inputImageAdapter?.setOnAddImageListener {
            showPhotoSelectedDialog()
        }

        inputImageAdapter?.setOnImageItemClickListener {
            imageItemClickListener(it)
        }

        tv_time.setOnClickListener(this)
        tv_project.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        tv_handler_people.setOnClickListener(this)
        tv_resource.setOnClickListener(this)
        tv_complaint_grade.setOnClickListener(this)
        send.setOnClickListener(this)
        tv_suggestion_praise.setOnClickListener(this)
    }

    override fun initData() {
        // Defaults the handler to the logged-in user, which matches the name shown in
        // tv_handler_people, so the handler check in send() passes unless the user picks someone
        // else.
        mViewModel?.selectedStaff =
            Staff(
                PreferenceManager.userId.toInt(),
                PreferenceManager.account,
                PreferenceManager.userName, false, 0, "",
                "", "", "", "", ""
            )
        // The observers are attached before setViewType, which for type 0 starts the grade
        // request, so that response has a listener waiting.
        observeIfResponseSucceed()
        observeNetImageList()
        observeFailureMessage()
        observeComplaintChannelList()
        observeComplaintGradeList()
        observeProjectList()
        setViewType()
    }

    private fun observeProjectList() {
        mViewModel?.projectList?.observe(this, Observer {
            // An empty list leaves selectedProject unset, and send() then stops at "请选择项目".
            if (it.size > 0) {
                //默认第一个
                mViewModel?.selectedProject = it[0]
                tv_project.text = mViewModel?.selectedProject?.name
            }
        })


    }

    private fun observeComplaintGradeList() {
        mViewModel?.complaintGradeList?.observe(this, Observer {
            // If this list is empty, selectedComplaintGrade stays null and a type 0 ticket cannot
            // pass send().
            if (it.size > 0) {
                //默认第一个
                mViewModel?.selectedComplaintGrade = it[0]
                tv_complaint_grade.text = mViewModel?.selectedComplaintGrade!!.name
            }
        })
    }

    private fun observeComplaintChannelList() {
        mViewModel?.complaintChannelList?.observe(this, Observer {
            // The first channel becomes the default source; an empty list keeps the source unset,
            // and send() asks for it.
            if (it.size > 0) {
                //默认第一个
                mViewModel?.selectedComplaintChannel = it[0]
                tv_resource.text = mViewModel?.selectedComplaintChannel!!.name
            }

        })
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            // Any failure only closes the "提交中..." dialog opened in send(); the form keeps its
            // input so it can be sent again.
            dismissLoadingDialog()
        })
    }


    /**
     * 根据页面类型设置页面的内容
     */
    private fun setViewType() {
        // A missing "type" key gives 0, the complaint variant.
        mViewModel?.type = this.intent.extras?.getInt("type", 0)!!
        when (mViewModel?.type) {
            0 -> {
                create_person_str.text = "投诉人"
                resource_str.text = "投诉来源"
                complaint_info_str.text = "投诉内容"
                // Only the complaint variant shows the grade row and loads grades; types 1 to 3
                // only relabel the fields, and any other value keeps the layout's default texts.
                group_complaint_grade.visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "开始投诉"
                mViewModel?.listComplaintGrade()
            }
            1 -> {
                create_person_str.text = "表扬人"
                resource_str.text = "诉求来源"
                complaint_info_str.text = "表扬内容"
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "开始表扬"
            }
            2 -> {
                create_person_str.text = "咨询人"
                resource_str.text = "诉求来源"
                complaint_info_str.text = "咨询内容"
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "开始咨询"
            }
            3 -> {
                create_person_str.text = "建议人"
                resource_str.text = "诉求来源"
                complaint_info_str.text = "建议内容"
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "开始建议"
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The time picker accepts only past moments.
            R.id.tv_time -> {
                showTimeDialog()
            }

            R.id.tv_project -> {
                // Nothing opens until projectList has a value; choosing a project replaces the
                // default first entry.
                mViewModel?.projectList!!.value?.let {
                    ProjectSelectedDialog(this, it).show()
                        .setOnProjectSelectedListener { project ->
                            mViewModel?.selectedProject = project
                            tv_project.text = project.name
                        }
                }
            }

            R.id.tv_handler_people -> {
                // A project is required first because its id is passed to the staff screen to
                // limit the choices.
                if (null == mViewModel?.selectedProject) {
                    snackBar("请先选择项目")
                    return
                }
                // Opens the staff screen for at most one person, with request code 1;
                // onActivityResult reads its "selectedStaff" list.
                val intent =
                    Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("max", 1)
                intent.putExtra("projectId", mViewModel?.selectedProject?.id)
                intent.putExtra("type", 1)
                startActivityForResult(intent, 1)
            }

            R.id.tv_resource -> {
                // The dialog gets the raw channel list; setDataEngine maps each index to its name,
                // and the listener maps the chosen index back to the same list.
                val value = mViewModel?.complaintChannelList!!.value
                value?.apply {
                    CommonSelectedDialog(this@CommonCreateOrderActivity, this, "请选择来源")
                        .show()
                        .setDataEngine {
                            this[it].name
                        }
                        .setOnProjectSelectedListener {
                            mViewModel?.selectedComplaintChannel = this[it]
                            tv_resource.text = this[it].name
                        }
                }
            }

            R.id.tv_complaint_grade -> {
                val value = mViewModel?.complaintGradeList!!.value
                value?.apply {
                    CommonSelectedDialog(this@CommonCreateOrderActivity, this, "请选择投诉等级")
                        .show()
                        .setDataEngine {
                            this[it].name
                        }
                        .setOnProjectSelectedListener {
                            mViewModel?.selectedComplaintGrade = this[it]
                            tv_complaint_grade.text = this[it].name
                        }
                }
            }

            // All validation happens inside send(); the button itself has no guard.
            R.id.send -> {
                send()
            }
        }
    }

    private fun showTimeDialog() {
        MinuteSelectedDialog(this).show()
            .setOnSureClickListener { year, month, day, hour, minute ->

                var yearStr = year.subSequence(0, year.length - 1).toString()
                // Each picker value loses its last character before use; the year is kept as is,
                // while month, day, hour and minute are padded to two digits.
                var monthStr = month.subSequence(0, month.length - 1).toString()
                val dayStr = day.subSequence(0, day.length - 1).toString()
                val hourStr = hour.subSequence(0, hour.length - 1).toString()
                val minuteStr = minute.subSequence(0, minute.length - 1).toString()

                // For example, an hour of "9" and a minute of "5" become "09:05", and seconds are
                // always written as ":00".
                if (monthStr.length == 1) monthStr = "0$monthStr"
                val dayStrA = if (dayStr.length == 1) "0$dayStr" else dayStr
                val hourStrA = if (hourStr.length == 1) "0$hourStr" else hourStr
                val minuteStrA = if (minuteStr.length == 1) "0$minuteStr" else minuteStr

                val timeStr = "$yearStr-$monthStr-$dayStrA $hourStrA:$minuteStrA:00"

                // If the parsed time is later than now, the field is cleared rather than left at
                // its old value, so send() then asks for a time.
                if (getTimeTwo(timeStr) > System.currentTimeMillis()) {
                    snackBar("只能选择过去时间,请重新选择")
                    tv_time.text = ""
                    return@setOnSureClickListener
                }
                tv_time.text = timeStr
            }
    }


    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // Only a "200" code counts as success; any other code just closes the loading dialog
            // and leaves the screen open.
            if (it.code == "200") {
                // Overwrites the response's data with a fixed string and then posts that same
                // object on the default EventBus, so subscribers receive the changed object.
                it.data = "30000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, Observer {
            // Joins the uploaded results into two comma-separated strings that keep the upload
            // order; for example, urls u1 and u2 become "u1,u2", and an empty list leaves both
            // null.
            var urls: String? = null
            var thumbUrls: String? = null
            for (i in it) {
                thumbUrls = if (thumbUrls == null) i.thumbImgUrl else "$thumbUrls,${i.thumbImgUrl}"
                urls = if (urls == null) i.url else "$urls,${i.url}"
            }
            // This is the second half of the image path in send(): the form is read again at this
            // point, so any edit made during the upload is what gets saved.
            mViewModel?.saveFeedback(
                tv_time.text.toString().trim(),
                tv_create_person.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                deal_suggestion.text.toString().trim(),
                tv_address.text.toString().trim(),
                urls,
                thumbUrls
            )
        })
    }

    private fun send() {

        // Checks run in this order and stop at the first missing field, so the user sees one
        // message at a time.
        if (null == mViewModel?.selectedProject) {
            snackBar("请选择项目")
            return
        }

        if (tv_connect_phone.text.toString().trim().isEmpty()) {
            snackBar("请添加联系方式")
            return
        }

        if (tv_create_person.text.toString().trim().isEmpty()) {
            snackBar("请添加联系人姓名")
            return
        }

        if (null == mViewModel?.selectedStaff) {
            snackBar("请选择接待人")
            return
        }

        if (null == mViewModel?.selectedComplaintChannel) {
            snackBar("请选择来源")
            return
        }

        // A grade is required only for the complaint variant, type 0.
        if (mViewModel?.type == 0 && null == mViewModel?.selectedComplaintGrade) {
            snackBar("请选择投诉级别")
            return
        }

        if (deal_suggestion.text.toString().trim().isEmpty()) {
            snackBar("请添加内容")
            return
        }

        if (tv_time.text.toString().trim().isEmpty()) {
            snackBar("请选择时间")
            return
        }
        // The dialog stays open until the success or failure observer closes it.
        showLoadingDialog("提交中...")
        //上传图片
        if (inputImageAdapter?.imageNum!! > 0) {
            mViewModel?.uploadMultiType(inputImageAdapter?.dataList!!)
        } else {
            // Without images, the overload without URL arguments is used.
            mViewModel?.saveFeedback(
                tv_time.text.toString().trim(),
                tv_create_person.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                deal_suggestion.text.toString().trim(),
                tv_address.text.toString().trim()
            )
        }
    }

    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this).show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // Opens the gallery for images only, compressed at quality 40, with pictures
                    // under 100 KB left as they are. The selection cap is 9 minus the images
                    // already added, so with 3 added up to 6 more can be picked. The result goes
                    // to MyResultCallback.
                    PictureSelector.create(this@CommonCreateOrderActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                        .isWeChatStyle(false)// 是否开启微信图片选择风格
                        .isUseCustomCamera(true)// 是否使用自定义相机
                        .isPageStrategy(true)// 是否开启分页策略
                        .setRecyclerAnimationMode(animationMode)// 列表动画效果
                        .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                        .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                        .maxSelectNum(9 - inputImageAdapter?.imageNum!!)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .maxVideoSelectNum(1)// 视频最大选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高,默认为false
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                        .isOriginalImageControl(false)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .isPreviewImage(true)// 是否可预览图片
                        .isPreviewVideo(true)// 是否可预览视频
                        .isEnablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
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
                        .selectionData(null)
                        .cutOutQuality(90)// 裁剪输出质量 默认100
                        .minimumCompressSize(100)// 小于多少kb的图片不压缩
                        .forResult(MyResultCallback(inputImageAdapter))

                }
            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                override fun takePic() {
                    // With the camera permission granted, the camera opens right away; otherwise
                    // only the request is made, and the user must tap again after granting it.
                    if (checkPermission(
                            this@CommonCreateOrderActivity,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        openCamera()
                    } else {
                        requestPermission(
                            this@CommonCreateOrderActivity,
                            arrayOf(Manifest.permission.CAMERA)
                        )
                    }
                }

            })
    }

    private fun openCamera() {
        // The capture intent writes the full image to takePicFile through a content URI, and the
        // read grant lets the camera app use that URI.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A new file is made on each capture, so an earlier takePicFile is replaced.
        takePicFile = createImageFile()
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        startActivityForResult(cameraIntent, 4)
    }

    /**
     * 拍完照
     */
    private fun onPicTacked() {
        // Sends the captured photo to the drawing screen with request code 5; onActivityResult
        // then reads the edited image path from "key_image_path".
        takePicFile?.apply {
            val imagePath = this.absolutePath
            imagePath?.apply {
                val mGraffitiParams = GraffitiParams()
                mGraffitiParams.mUserName = PreferenceManager.userName// 用户昵称
                mGraffitiParams.mImagePath = this // 要涂鸦的图片,绝对路径
                mGraffitiParams.mPaintSize = 10F // 涂鸦画笔大小
                GraffitiActivity.startActivityForResult(
                    this@CommonCreateOrderActivity, mGraffitiParams,
                    5
                )
            }
        }
    }

    fun picCompressed(path: String?) {
        // A null or empty path adds nothing and leaves the counter as it was.
        if (TextUtils.isEmpty(path)) {
            return
        }
        // Adds one path and refreshes the label; for example, with 4 images already, the label
        // reads "上传照片 (5/9)".
        inputImageAdapter?.addImage(path!!)
        tv_input_image.text = "上传照片 (${inputImageAdapter?.imageNum}/9)"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code, but super is still
        // called below.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // Only the first returned staff member is used; an empty list keeps the
                    // earlier handler, and the label is refreshed either way.
                    val staffList = data?.extras?.getSerializable("selectedStaff") as List<Staff>?
                    staffList?.apply {
                        if (this.isNotEmpty()) {
                            mViewModel?.selectedStaff = this[0]
                        }
                        mViewModel?.selectedStaff?.apply {
                            tv_handler_people.text = this.name
                        }
                    }
                }

                4 -> {
                    takePicFile?.apply {
                        this.absolutePath?.apply {
                            // The raw camera file is compressed at quality 40, and the compressed
                            // file's path is what goes into the adapter.
                            val compressFile = compress(this, 40, false)
                            compressFile?.apply {
                                picCompressed(this.absolutePath)
                            }
                        }
                    }
                }

                5 -> {
                    data?.apply {
                        // Result of the drawing screen started with request code 5.
                        val imagePath = this.getStringExtra("key_image_path")
                        picCompressed(imagePath)
                    }
                }
            }
        }
        // Called after the custom handling so the base activity still receives every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives gallery picks and adds their compressed paths. The adapter is held through a
     * WeakReference, so the callback does not keep it in memory.
     */
    private inner class MyResultCallback internal constructor(adapter: InputImageAdapter?) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter?>

        override fun onResult(result: List<LocalMedia>) {
            val compressPaths = ArrayList<String>()
            // Uses compressPath for each item, which matches the gallery being opened with
            // compression turned on.
            for (i in result.indices) {
                compressPaths.add(result[i].compressPath)
            }
            val mAdapter = mAdapterWeakReference.get()
            mAdapter?.addImages(compressPaths)

            // The counter reads imageNum from the activity's own adapter field, not from the weak
            // reference.
            tv_input_image.text = "上传照片 (${inputImageAdapter?.imageNum}/9)"
        }

        override fun onCancel() {
            // Cancelling the gallery only logs; no images are added.
            Log.i("", "PictureSelector Cancel")
        }

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }


    internal fun imageItemClickListener(position: Int) {
        // The tapped cell's screen position is passed so the viewer can start from the right
        // place.
        val location = IntArray(2)
        // The position is used as a child index of the RecyclerView.
        input_image_container.getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        // The viewer gets the adapter's dataStr along with the index of the tapped image.
        intent.putExtra("imgUrl", inputImageAdapter?.dataStr!!)
        intent.putExtra("location", location)
        startActivity(intent)
    }
}
