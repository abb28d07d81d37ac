/*
 * Shows the user's profile (company, name, nickname, sex, birthday, email, avatar) and lets the
 * user edit each field. Name, nickname and email are edited in ChangeInfoActivity and come back
 * through onActivityResult. Sex and birthday are picked in dialogs. The avatar comes from the
 * gallery picker or the camera. Every edit goes to UserInfoViewModel as updateUserInfo or
 * uploadMultiType. Three LiveData observers registered in initData then refresh the views and
 * close the loading dialog that each edit path opens first. takePicFile is the only state shared
 * between calls: openCamera sets it and the request-code-4 branch reads it.
 */
package com.dz.module_home.view.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.PERMISSION_REQUEST_CODE
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.CircleImageView
import com.dz.module_home.viewModel.UserInfoViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.zh.module_home.R
import java.io.File

/**
 * The base class supplies mViewModel, the loading dialog helpers and the lifecycle hooks initView
 * and initData that this activity fills in.
 */
class UserInfoActivity : BaseActivity<UserInfoViewModel>(), View.OnClickListener {

    /**
     * Assigned in openCamera just before the capture intent starts and read back when request code
     * 4 returns. If it is still null, the safe-call chain skips the upload.
     */
    var takePicFile: File? = null//拍照后的文件

    /**
     * Because the provider is scoped to this activity, the same view model instance survives
     * configuration changes such as rotation.
     */
    override fun createViewModule(): UserInfoViewModel {
        return ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_personal
    }

    /**
     * Makes this activity the single click handler for the avatar and the editable rows; onClick
     * then dispatches by view id.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_email).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_header).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_name_str).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nickname).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_email).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sex).setOnClickListener(this)
    }

    /**
     * The observers are registered here, before any edit can start, because only they close the
     * loading dialog that each update path opens.
     */
    override fun initData() {
        //注册观察者
        addUserInfoObserve()
        //添加失败回调的观察者
        observeFailureMessage()
        //添加成功回调的观察者
        observeIfSendSucceed()
    }

    override fun setTitle(): String = "个人资料"
    override fun isHaveTitles(): Boolean = true
    override fun isHaveStatus(): Boolean = true

    /**
     * Request codes 1, 2 and 3 map to name, nickname and email, and onActivityResult must use the
     * same numbers to know which field the returned text belongs to.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_header -> {
                //编辑头像
                showPhotoSelectedDialog()
            }
            R.id.tv_connect_information_str,
            R.id.tv_name_str -> {
                //修改姓名
                var intent = Intent(this, ChangeInfoActivity::class.java)
                intent.putExtra("title", "修改姓名")
                intent.putExtra("tag", "好名字可以让你的朋友更容易记住你。")
                intent.putExtra(
                    "content",
                    findViewById<TextView>(R.id.tv_name_del).text.toString().trim()
                )
                // The "content" extra pre-fills the editor with the value currently on screen,
                // trimmed, taken from the matching *_del TextView.
                startActivityForResult(intent, 1)
            }
            R.id.tv_nickname -> {
                //修改昵称
                var intent = Intent(this, ChangeInfoActivity::class.java)
                intent.putExtra("title", "修改昵称")
                intent.putExtra("tag", "好名字可以让你的朋友更容易记住你。")
                intent.putExtra(
                    "content",
                    findViewById<TextView>(R.id.tv_nickname_del).text.toString().trim()
                )
                startActivityForResult(intent, 2)
            }
            R.id.tv_email -> {
                //修改邮箱
                var intent = Intent(this, ChangeInfoActivity::class.java)
                intent.putExtra("title", "修改邮箱")
                intent.putExtra("tag", "请填写您的尊贵邮箱。")
                intent.putExtra(
                    "content",
                    findViewById<TextView>(R.id.tv_email_del).text.toString().trim()
                )
                startActivityForResult(intent, 3)
            }
            R.id.tv_sex -> {
                //修改性别
                showSexSelectedDialog()
            }
            R.id.tv_birthday -> {
                //修改生日
                showBirthdaySelectedDialog()
            }
        }
    }

    /***
     * 显示生日选择的Dialog
     */
    private fun showBirthdaySelectedDialog() {
        // Each part from the dialog ends in one unit character, and subSequence(0, length - 1)
        // drops that character; for example "1990年", "05月", "08日" becomes "1990-05-08". Each part
        // must be non-empty for the cut to work.
        val daySelectedDialog = DaySelectedDialog(this).show()
        daySelectedDialog.setOnSureClickListener { year: String, moth: String, day: String ->
            showLoadingDialog()
            //去掉年、月、日的单位后拼接
            mViewModel?.updateUserInfo(
                birthday = year.subSequence(0, year.length - 1).toString() + "-" +
                        moth.subSequence(0, moth.length - 1).toString() + "-" +
                        day.subSequence(0, day.length - 1).toString()
            )
        }

    }

    /***
     * 显示性别选择的Dialog
     */
    private fun showSexSelectedDialog() {
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied; the width, height and position are set through the dialog's window attributes
        // below instead.
        var inflate = LayoutInflater.from(this)
            .inflate(R.layout.dialog_module_home_sex, null)
        var alertDialog =
            Dialog(this, R.style.BottomDialogStyle).apply {
                //点击屏幕是否可以取消
                setCancelable(true)
                //点击边际是否可以取消
                setCanceledOnTouchOutside(true)
                //设置布局
                setContentView(inflate)
                //获取window
                var window = this.window
                //获取layoutParamers
                var layoutParamers = window?.getAttributes()
                //设置宽高
                layoutParamers?.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Changing these fields alone does nothing; they take effect when layoutParamers
                // is assigned back to window.attributes below.
                layoutParamers?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                //设置位置
                window?.setGravity(Gravity.BOTTOM)
                //动画
                window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
                //设置属性
                window?.attributes = layoutParamers
            }
        // Woman sends sex "2" and man sends "1". The bottom dialog closes at once without waiting
        // for the server, while the loading dialog stays until an observer reacts.
        inflate.findViewById<TextView>(R.id.woman).setOnClickListener {
            showLoadingDialog()
            mViewModel?.updateUserInfo(
                sex = "2"
            )
            alertDialog.dismiss()
        }
        inflate.findViewById<TextView>(R.id.man).setOnClickListener {
            showLoadingDialog()
            mViewModel?.updateUserInfo(
                sex = "1"
            )
            alertDialog.dismiss()
        }
        // Cancel only closes the dialog and sends nothing.
        inflate.findViewById<TextView>(R.id.cancel).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    //设置动画播放模式
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    /**
     * Both animation settings are built once with the activity and passed to every gallery launch
     * below.
     */
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    /***
     * 显示相册选择的Dialog
     */
    private fun showPhotoSelectedDialog() {
        // The dialog offers two avatar sources. The album path gives its result to
        // MyResultCallback, and the camera path ends in onActivityResult with request code 4.
        PhotoSelectedDialog(this).show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                // Single selection with compression is configured, so MyResultCallback reads
                // compressPath. Cropping is disabled, and isSingleDirectReturn makes the picker
                // return as soon as one image is tapped.
                override fun albumClick() {
                    //打开图片选择
                    PictureSelector.create(this@UserInfoActivity)
                        .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle()) // 动态自定义相册主题
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle) // 自定义页面启动动画
                        .isWeChatStyle(false)// 是否开启微信图片选择风格
                        .isUseCustomCamera(true)// 是否使用自定义相机
                        .isPageStrategy(true) // 是否开启分页策略
                        .setRecyclerAnimationMode(animationMode) // 列表动画效果
                        .isWithVideoImage(true)// 图片和视频是否可以同选
                        .isMaxSelectEnabledMask(true)// 选满后是否显示蒙层
                        .maxSelectNum(1) // 最大图片选择数量
                        .minSelectNum(1) // 最小选择数量
                        .maxVideoSelectNum(1)  // 视频最大选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true)//如果图片有旋转角度则要设置
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则要设置，否则无法获取
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 竖屏、ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 横屏
                        .isOriginalImageControl(false) // 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                        .selectionMode(PictureConfig.SINGLE) //单选或多选
                        .isSingleDirectReturn(true) //单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .isPreviewImage(true) // 是否可预览图片
                        .isPreviewVideo(true)// 是否可预览视频
                        .isEnablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false) // 是否显示拍照按钮
                        .isZoomAnim(true) // 图片列表点击 缩放效果
                        .isEnableCrop(false) // 是否裁剪
                        .isCompress(true)// 是否压缩
                        .compressQuality(40)// 压缩质量
                        .synOrAsy(false)//同步false或异步true 压缩
                        .withAspectRatio(3, 2)// 裁剪比例
                        .hideBottomControls(false)// 是否隐藏uCrop工具栏
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .isOpenClickSound(false)// 拍照或录音时是否开启声音
                        .selectionData(null)// 当前已选数据
                        .cutOutQuality(90)// 裁剪输出质量
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(MyResultCallback())//结果回调
                }

            }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                // With the camera permission already granted, the camera opens at once. Otherwise
                // permission is requested, and onRequestPermissionsResult opens the camera when it
                // is granted.
                override fun takePic() {
                    if (checkPermission(
                            this@UserInfoActivity,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        openCamera()
                    } else {
                        requestPermission(
                            this@UserInfoActivity,
                            arrayOf(Manifest.permission.CAMERA)
                        )
                    }
                }
            })
    }

    /**
     * The file is created before the intent is sent, and its content URI is passed as
     * EXTRA_OUTPUT, so the camera writes the full-size photo into it rather than returning a
     * thumbnail.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        // Request code 4 routes the result to the photo branch of onActivityResult, which reads
        // takePicFile.
        startActivityForResult(intent, 4)
    }

    /**
     * Any emission closes the loading dialog. A snackbar anchored on the email row appears only
     * when the message is non-null.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            if (it != null) {
                snackBar(findViewById(R.id.tv_email), it);
            }
        }
    }

    /**
     * Fills every profile row from the latest user info and loads the avatar with Glide, showing
     * icon_head_man if loading fails. This also closes the loading dialog left open after a
     * successful update triggers a refresh.
     */
    private fun addUserInfoObserve() {
        mViewModel?.userInfo?.apply {
            observe(this@UserInfoActivity, {
                dismissLoadingDialog()
                findViewById<TextView>(R.id.tv_company_del).text = it.companyName
                findViewById<TextView>(R.id.tv_name_del).text = it.name
                findViewById<TextView>(R.id.tv_nickname_del).text = it.nickname
                findViewById<TextView>(R.id.tv_sex_del).text = it.sexStr
                findViewById<TextView>(R.id.tv_birthday_del).text = it.birthday
                findViewById<TextView>(R.id.tv_email_del).text = it.email
                Glide.with(this@UserInfoActivity).load(it.avatar).centerCrop()
                    .error(R.mipmap.icon_head_man).into(findViewById<CircleImageView>(R.id.iv_header))
            })
        }
    }

    /***
     * 观察者回调
     */
    private fun observeIfSendSucceed() {
        // Success is the string "200" in code. On success the loading dialog is left open and the
        // profile is fetched again with the stored user id, so the userInfo observer closes it
        // once fresh data arrives.
        mViewModel?.ifSendSucceed?.apply {
            observe(this@UserInfoActivity, {
                if (it.code == "200") {
                    snackBar(findViewById(R.id.tv_email), "修改成功")
                    //刷新界面
                    mViewModel?.getUserInfo(PreferenceManager.userId)
                } else {
                    // On a non-"200" code the dialog is closed here, and the server message is
                    // shown only if it is non-null.
                    dismissLoadingDialog()
                    it.message?.snackBar()
                }
            })
        }

    }

    /**
     * Only RESULT_OK results are handled. The loading dialog opens before the request code is
     * checked, and the edited text comes back in the "result" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //修改数据
        if (resultCode == Activity.RESULT_OK) {
            showLoadingDialog()
            val result = data?.extras?.getString("result")
            when (requestCode) {
                1 -> {
                    if (result != null) {
                        mViewModel?.updateUserInfo(
                            name = result
                        )
                    }
                }
                2 -> {
                    if (result != null) {
                        mViewModel?.updateUserInfo(
                            nickname = result
                        )
                    }
                }
                3 -> {
                    if (result != null) {
                        mViewModel?.updateUserInfo(
                            email = result
                        )
                    }
                }
                // The photo is compressed through compress(40, false). The compressed path is then
                // uploaded and shown as the avatar right away, without waiting for the profile
                // refresh.
                4 -> {
                    //拍照结果
                    takePicFile?.absolutePath?.compress(40, false)?.absolutePath?.apply {
                        //上传文件
                        mViewModel?.uploadMultiType(this)
                        //手动设置图片头像
                        Glide.with(this@UserInfoActivity).load(this).centerCrop()
                            .into(findViewById<CircleImageView>(R.id.iv_header))
                    }
                }
            }
        }
    }

    /**
     * Handles the camera permission requested in takePic.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Only the camera permission is requested here, so there is normally one entry. A
                // granted entry opens the camera; a denied one shows a snackbar asking the user to
                // enable it by hand.
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        openCamera()
                    } else {
                        "您已关闭相机权限，请您手动开启".snackBar()
                    }
                }
            }
        }
    }

    /***
     * 自定义图片回调接口的实现
     */
    private inner class MyResultCallback : OnResultCallbackListener<LocalMedia> {
        /**
         * The picker allows one image, so the loop normally runs once. Entries without a
         * compressPath are skipped, and each path found is uploaded and shown as the avatar at
         * once.
         */
        override fun onResult(result: MutableList<LocalMedia>) {
            for (media in result) {
                media.compressPath?.let {
                    //上传文件
                    mViewModel?.uploadMultiType(it)
                    //手动设置头像
                    Glide.with(this@UserInfoActivity).load(it).centerCrop()
                        .into(findViewById<CircleImageView>(R.id.iv_header))
                }
            }
        }

        /**
         * Cancelling the picker only logs and leaves the profile untouched.
         */
        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

}
