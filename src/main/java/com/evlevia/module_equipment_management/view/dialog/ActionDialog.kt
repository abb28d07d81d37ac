/*
 * Builds and drives a bottom-anchored dialog where the user enters a reason and can also pick a
 * handling staff member, enter work hours and attach up to nine photos before confirming. The
 * constructor inflates the layout and wires every listener at once. The public setters then reveal
 * optional sections, change texts and register callbacks, and most return the same instance so
 * calls can be chained before show(). Gallery picks land directly in the image adapter. The camera
 * and graffiti steps are handed to host listeners as intents with request codes 4 and 5, and the
 * host calls back onPicTacked and picCompressed. The confirm button checks the enabled sections,
 * then passes the staff, reason, image paths and hours to the sure listener.
 */
package com.evlevia.module_equipment_management.view.dialog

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
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.view.adapter.InputImageAdapter
import com.evlevia.module_equipment_management.view.adapter.StaffSelectedAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.bridarex.graffiti.GraffitiActivity
import com.bridarex.graffiti.GraffitiParams
import java.io.File
import java.lang.ref.WeakReference

/**
 * The context is cast to Activity on the photo and camera paths, so it must be one there. title is
 * applied once during init, so assigning the var later does not change the header.
 */
class ActionDialog(var context: Context, var staffList: List<Staff>? = null, var title: String = "提示") {
    /**
     * Created in initDialog from the init block, so every setter that touches a view can rely on
     * it and the views below already existing.
     */
    private lateinit var dialog: Dialog

    private lateinit var reason: EditText
    private lateinit var tvTag: TextView
    private lateinit var cancel: TextView
    private lateinit var dealPeople: TextView
    private lateinit var time: EditText//工时
    private lateinit var tvApplyStr: TextView//申请理由
    private lateinit var tvApplyReason: TextView//申请理由
    private lateinit var tvDealReason: TextView//处置理由
    private lateinit var sure: TextView
    /**
     * Receives, in order, the chosen staff (null when none), the trimmed reason, the adapter's
     * current image path list and the raw hours text.
     */
    private var onSureClickListener: ((s: Staff?, reason: String, str: ArrayList<String>, time: String) -> Unit)? = null//确定监听
    private var selectedPeopleListener: ((s: Staff?) -> Unit)? = null//选择处理人监听
    private var openCameraListener: ((s: Intent, requestCode: Int) -> Unit)? = null//打开相机监听
    private var openGraffitiListener: ((s: Intent, requestCode: Int) -> Unit)? = null//打开涂鸦监听

    /**
     * Set through setSelectedStaff and checked by the confirm button only while isNeedPeople is
     * true.
     */
    private var selectedStaff: Staff? = null

    private lateinit var imageContainer: RecyclerView//输入图片容器
    private lateinit var inputImage: TextView//输入图片
    private var inputImageAdapter: InputImageAdapter? = null//输入图片适配器

    private lateinit var groupImage: View //输入图片布局
    private lateinit var groupPeople: View//处理人布局
    private lateinit var groupTime: View//工时布局

    /**
     * Both flags only ever go from false to true through their setters; passing false leaves them
     * unchanged.
     */
    private var isNeedPeople = false//是否需要处理人
    private var isNeedTime: Boolean = false//是否需要时间

    /**
     * Runs before the property initializers declared further down (maxTime, takePicFile, the
     * picker styles). initDialog therefore only registers listeners that read those values later
     * and must not read them directly.
     */
    init {
        initDialog()
    }

    private fun initDialog() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the window attributes below decide the size instead of the
        // root's own layout params.
        val root = inflater.inflate(R.layout.dialog_module_equipment_action, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(root)

            // Stretches the dialog to full width with content height and pins it to the bottom
            // edge.
            window?.run {
                val lp = attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                setGravity(Gravity.BOTTOM)
                attributes = lp
            }
        }

        dealPeople = root.findViewById(R.id.deal_people)
        cancel = root.findViewById(R.id.tv_cancel)
        sure = root.findViewById(R.id.tv_sure)

        reason = root.findViewById(R.id.et_reason)
        tvTag = root.findViewById(R.id.tv_tag)

        imageContainer = root.findViewById(R.id.input_image_container)
        inputImage = root.findViewById(R.id.tv_input_image)

        groupImage = root.findViewById(R.id.group_image)
        groupPeople = root.findViewById(R.id.group_people)
        groupTime = root.findViewById(R.id.group_time)

        time = root.findViewById(R.id.time)
        tvApplyStr = root.findViewById(R.id.tv_apply_str)
        tvApplyReason = root.findViewById(R.id.tv_apply_reason)
        tvDealReason = root.findViewById(R.id.tv_deal_reason)

        imageContainer.run {
            // Shows attached images three per row.
            layoutManager = GridLayoutManager(this@ActionDialog.context, 3)
            inputImageAdapter = InputImageAdapter(this@ActionDialog.context)
            adapter = inputImageAdapter
        }

        inputImageAdapter?.run {
            // The adapter's add tile opens the album/camera chooser.
            setOnAddImageListener {
                showPhotoSelectedDialog()
            }
        }

        tvTag.text = title

        cancel.setOnClickListener {
            dialog.dismiss()
        }

        sure.setOnClickListener {
            // Checks run in this order, and the first failure shows a toast and keeps the dialog
            // open.
            if (isNeedPeople && selectedStaff == null) {
                Toast.makeText(context, "请选择工程师", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The reason is required only while the field is visible, so hideEdit makes it
            // optional; text made only of spaces counts as empty.
            if (reason.visibility == View.VISIBLE && reason.text.toString().trim().isEmpty()) {
                Toast.makeText(context, "请填写原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only emptiness is checked here; the range is enforced by the hours watcher. Because
            // setIfNeedTime prefills the field, it is empty only if the user cleared it.
            if (isNeedTime&&TextUtils.isEmpty(time.text)) {
                Toast.makeText(context, "请输入工时", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The adapter was assigned earlier in initDialog, so the non-null assertion holds.
            onSureClickListener?.invoke(
                selectedStaff,
                reason.text.toString().trim(),
                inputImageAdapter!!.dataList,
                time.text.toString()
            )
            // Dismissed only after the listener has returned.
            dialog.dismiss()
        }

        dealPeople.apply {
            setOnClickListener {
                // Does not change the selection itself; the host is handed the current choice and
                // reports a new one through setSelectedStaff.
                selectedPeopleListener?.invoke(selectedStaff)
            }
        }

        reason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A 250-character paste keeps its first 200 characters. The setText fires this
                // watcher again, but the length is then 200, so it does not loop.
                if (reason.text.toString().length > 200) {
                    val str = reason.text.toString().substring(0, 200)
                    reason.setText(str)
                }
            }
        })
        time.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                try {
                    if(!TextUtils.isEmpty(time.text)){
                        // Clamps to maxTime. With maxTime 8, typing "12" becomes "8.0", and the
                        // repeat call stops because 8.0 is not greater than 8. Until setIfNeedTime
                        // runs, maxTime is 0f, so any positive entry becomes "0.0".
                        if(time.text.toString().toFloat() >maxTime){
                            time.setText(maxTime.toString())
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 更改处置理由
     */
    fun changeReason(str: String?): ActionDialog {
        try {
            // A null or empty argument leaves the current text in place.
            if (!TextUtils.isEmpty(str)) {
                tvDealReason.text = str
            }
        } catch (e: Exception) {
        }
        return this

    }

    /**
     * 隐藏编辑栏
     */
    fun hideEdit(): ActionDialog {
        // Hiding the field also removes the reason check at confirm.
        reason.visibility = View.GONE
        return this
    }

    /**
     * 设置编辑栏提示
     */
    fun setEditHint(hint: String): ActionDialog {
        reason.hint = hint
        return this
    }

    /**
     * 设置确定按钮文本
     */
    fun setPositiveText(txt: String): ActionDialog {
        sure.text = txt
        return this
    }
    /**
     * 设置取消按钮文本
     */
    fun setNegativeText(txt: String): ActionDialog {
        cancel.text = txt
        return this
    }

    fun show(): ActionDialog {
        dialog.show()
        return this
    }

    private fun selectedStaff(v: View) {
        val view = View.inflate(context, R.layout.pop_module_equipment_staff, null) as RecyclerView
        val window = PopupWindow(v.width, dip2px(context, 80f))
        window.run {
            contentView = view
            isOutsideTouchable = true
            showAsDropDown(v)
        }

        view.run {
            layoutManager = LinearLayoutManager(this@ActionDialog.context)
            val adapter = StaffSelectedAdapter(this@ActionDialog.context)
            this.adapter = adapter
            staffList?.run {
                adapter.setData(this)
            }
            adapter.setOnItemClickListener {
                selectedStaff = it
                dealPeople.text = it.name
                window.dismiss()
            }
        }
    }

    /**
     * 设置确定按钮点击监听
     */
    fun setOnSureClickListener(listener: (Staff?, String, ArrayList<String>, String) -> Unit): ActionDialog {
        this.onSureClickListener = listener
        return this
    }

    /**
     * 设置打开相机监听
     */
    fun setOnOpenCameraListener(listener: (Intent, Int) -> Unit): ActionDialog {
        this.openCameraListener = listener
        return this
    }

    /**
     * 设置打开涂鸦监听
     */
    fun setOnOpenGraffitiListener(listener: (Intent, Int) -> Unit): ActionDialog {
        this.openGraffitiListener = listener
        return this
    }

    /**
     * 设置选择处理人监听
     */
    fun setOnSelectedPeopleListener(listener: (Staff?) -> Unit): ActionDialog {
        this.selectedPeopleListener = listener
        return this
    }

    /**
     * 设置已选择人员
     */
    fun setSelectedStaff(staff: Staff) {
        // Returns nothing, so it cannot be chained. The staff is stored and shown as given,
        // without being checked against staffList.
        selectedStaff = staff
        dealPeople.text = staff.name
    }

    /**
     * 是否需要输入图片
     */
    fun setIfNeedImage(isNeedImage: Boolean): ActionDialog {
        // Passing false does nothing; the section keeps whatever visibility the layout gives it.
        if (isNeedImage) {
            groupImage.visibility = View.VISIBLE
        }
        return this
    }
    /**
     * 是否需要选择处理人
     */
    fun setIfNeedPeople(isNeedPeople:Boolean):ActionDialog{
        if (isNeedPeople){
            groupPeople.visibility = View.VISIBLE
            this.isNeedPeople = isNeedPeople
        }
        return this
    }

    private var maxTime: Float = 0f//最大时间
    /**
     * 是否需要输入时间
     */
    fun setIfNeedTime(isNeedTime: Boolean, task: Task): ActionDialog {
        // Only the section, the flag and the apply feedback depend on isNeedTime; the cap and
        // prefill below run in both cases.
        if (isNeedTime) {
            groupTime.visibility = View.VISIBLE
            this.isNeedTime = isNeedTime
            //设置申请反馈
            if (!TextUtils.isEmpty(task.info)) {
                tvApplyStr.visibility = View.VISIBLE
                tvApplyReason.visibility = View.VISIBLE
                tvApplyReason.text = task.info
            }

        }
        // A task without a planned hour gets Float.MAX_VALUE, which leaves input effectively
        // uncapped.
        maxTime = task.spaceWorkHour ?: Float.MAX_VALUE

        // maxTime must be assigned before this setText, because the watcher clamps the prefill.
        // For example, an actual of 10 with a planned 8 shows "8.0".
        if(task.actualWorkHour != null){
            time.setText(task.actualWorkHour.toString())
        }else{
            time.setText("0.0")
        }
        return this
    }

    /**
     * Shared between openCamera, which replaces it on each call, and onPicTacked, which reads it.
     */
    private var takePicFile: File? = null//拍照文件
    private fun showPhotoSelectedDialog() {
        val photoDialog = PhotoSelectedDialog(context).show()
        //相册
        photoDialog.addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                // Multiple selection with a minimum of one image.
                val selectionMode = PictureConfig.MULTIPLE
                PictureSelector.create(context as Activity)
                    .openGallery(PictureMimeType.ofImage()) // 相册 媒体类型 PictureMimeType.ofAll()、ofImage()、ofVideo()、ofAudio()
                    .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle()) // 动态自定义相册主题
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                    .isWeChatStyle(false)// 是否微信样式
                    .isUseCustomCamera(true)// 是否全部自定义相机
                    .isPageStrategy(true)// 分页模式
                    .isWithVideoImage(true)// 图片和视频是否可以同选
                    .setRecyclerAnimationMode(animationMode) // RecyclerView动画效果
                    .isMaxSelectEnabledMask(true)//达到最大选择，设置是否显示未选中蒙层
                    .maxSelectNum(9 - inputImageAdapter!!.imageNum) // 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .maxVideoSelectNum(1) // 视频最大选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回会执行取消回调方法，针对onResult()方法
                    .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // Activity Orientation 方向，旋转角度
                    .isOriginalImageControl(false) // 是否显示原图复选框
                    .selectionMode(selectionMode) // 选择模式 单选 PictureConfig.SINGLE  PictureConfig.MULTIPLE
                    .isSingleDirectReturn(true) // 单选模式下是否直接返回
                    .isPreviewImage(true) // 是否可预览图片
                    .isPreviewVideo(true) // 是否可播放视频
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .isEnableCrop(false) // 是否裁剪
                    .isCompress(true) // 是否压缩
                    .compressQuality(40)// 图片压缩后输出质量
                    .synOrAsy(false)// 同步或异步压缩
                    .withAspectRatio(3, 2) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false) // 是否显示uCrop工具栏
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .isOpenClickSound(false)// 是否开启点击声音
                    .selectionData(null)// 已选数据
                    .cutOutQuality(90) // 裁剪输出质量
                    .minimumCompressSize(100) // 小于100kb的图片不压缩
                    .forResult(MyResultCallback(inputImageAdapter!!))// 结果回调
            }
        })
        //拍照
        photoDialog.addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                // Without the permission this only requests it. Nothing here reopens the camera
                // after a grant, so the user taps again.
                if (checkPermission(context, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(context as Activity, arrayOf(Manifest.permission.CAMERA))
                }
            }
        })
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        //action is capture
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A new target file on each call; the camera writes the full image to its URI instead of
        // returning a thumbnail.
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(context, takePicFile!!))
        // Starting the activity is left to the host with request code 4. Without a listener
        // nothing starts, though the file was already created.
        openCameraListener?.invoke(intent, 4)
    }

    /**
     * 拍照图片输出成功之后，进行涂鸦操作
     */
    fun onPicTacked() {
        // Does nothing unless openCamera has created a file first.
        takePicFile?.absolutePath?.let {
            val graffitiParams = GraffitiParams()
            graffitiParams.mUserName = PreferenceManager.getUserName()
            graffitiParams.mImagePath = it //图片路径（涂鸦图片）
            graffitiParams.mPaintSize = 10f //画笔大小
            val openGraffitiIntent = Intent(context as Activity, GraffitiActivity::class.java)
            // The params are passed to the graffiti screen under this fixed key.
            openGraffitiIntent.putExtra("key_graffiti_params", graffitiParams)
            // Request code 5 lets the host tell the graffiti result apart from the camera result.
            openGraffitiListener?.invoke(openGraffitiIntent, 5)
        }
    }

    /**
     * 图片压缩完成
     */
    fun picCompressed(path: String?) {
        // Null or empty paths are ignored, and the label is left unchanged.
        if (TextUtils.isEmpty(path)) return
        inputImageAdapter!!.addImage(path!!)
        val builder = StringBuilder()
        builder.append("上传照片")
        builder.append(" (")
        builder.append(inputImageAdapter!!.imageNum)
        builder.append("/9)")
        // The label shows the adapter's count out of nine, for example four attached images give
        // "(4/9)".
        inputImage.text = builder.toString()
    }

    /**
     * Inner, so it can update the dialog's counter label after adding results.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter>

        override fun onResult(result: List<LocalMedia>) {
            val paths = ArrayList<String>()
            for (media in result) {
                // compressPath is used because the picker is configured with compression on.
                paths.add(media.compressPath)
            }

            // If the adapter has been collected, the paths are dropped, but the label below is
            // still rebuilt from the dialog's own adapter field.
            val adapter: InputImageAdapter? = mAdapterWeakReference.get()
            adapter?.addImages(paths)

            val builder = StringBuilder()
            builder.append("上传照片")
            builder.append(" (")
            builder.append(inputImageAdapter!!.imageNum)
            builder.append("/9)")
            inputImage.text = builder.toString()
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

        /**
         * @param adapter 适配器
         */
        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }

    // 动画
    private val mWindowAnimationStyle: PictureWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()

    // 列表动画模式，-1 为默认动画
    private val animationMode = AnimationType.DEFAULT_ANIMATION
}
