/*
 * Lets the user pick images from the gallery or take a photo, and hands the file paths of the
 * compressed results to listence. Construction registers two activity-result launchers and a
 * saved-state provider on the activity, and showPhotoSelectedDialog then offers the two sources.
 * The gallery path runs PictureSelector, and MyResultCallback collects each item's compressPath.
 * The camera path asks for the camera permission if needed, launches ImageContract, and on success
 * compresses the captured file with lubanCompress and passes on a one-element list.
 */
package com.dz.module_base.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.lubanCompress
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import java.io.File

/**
 * The constructor calls registerForActivityResult, which AndroidX allows only before the activity
 * reaches STARTED. The saved-state key "takePicFile" is fixed, and a key can be registered only
 * once, so there can be at most one instance per activity.
 */
class SelectImageDialog(
    val activity: AppCompatActivity,
    val listence: (List<String>) -> Unit
) {
    /**
     * Upper limit of gallery selections. It is read each time the album opens, so a new value
     * applies from the next opening.
     */
    var maxNum = 9
        /**
         * The setter is renamed on the JVM because the property's default setter would have the
         * same signature as setMaxNum below.
         */
        @JvmName("updateMaxNum") set

    /** Function form of the [maxNum] setter, for callers that write `dialog.setMaxNum(n)`. */
    fun setMaxNum(num: Int) {
        maxNum = num
    }
    lateinit var imageLaunch: ActivityResultLauncher<String?>
    lateinit var permissionLaunch: ActivityResultLauncher<String>

    init {
        initData()
    }


    private fun initData() {
        val contract = ImageContract()
        // The capture's file is kept with the activity's state, so an activity rebuilt while the
        // camera is open still gets the photo.
        activity.savedStateRegistry.consumeRestoredStateForKey("takePicFile")?.getString("path")?.let { contract.takePicFile = File(it) }
        // The provider saves the path whenever the activity's state is saved. A null file saves a
        // null path, which the restore line above then skips.
        activity.savedStateRegistry.registerSavedStateProvider("takePicFile") { bundleOf("path" to contract.takePicFile?.absolutePath) }
        imageLaunch = activity.registerForActivityResult(contract) {

        }
        // A denied permission ends the flow with nothing delivered. A granted one opens the camera
        // at once.
        permissionLaunch =
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                if (it) {
                    openCamera()
                }
            }
    }

    fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(activity).show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // Gallery selection allows multiple images, from one up to maxNum, with
                    // compression on at quality 40, no crop, no GIFs and no camera inside the
                    // gallery. Results go to MyResultCallback.
                    PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                        .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()) // 自定义相册启动退出动画
                        .isWeChatStyle(false) // 是否开启微信图片选择风格
                        .isUseCustomCamera(true) // 是否使用自定义相机
                        .isPageStrategy(true) // 是否开启分页策略
                        .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION) // RecyclerView动画效果
                        .isWithVideoImage(true) // 图片和视频是否可以同选
                        .isMaxSelectEnabledMask(true) // 选择数到了时候是否开启蒙层
                        .maxSelectNum(maxNum) // 最大图片选择数量
                        .minSelectNum(1) // 最小选择数量
                        .maxVideoSelectNum(1) // 视频最大选择数量
                        .imageSpanCount(4) // 每行显示个数
                        .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true) //如果裁剪基于相机并且设置了使用sdk内的裁剪，是否通过I/O计算图片的宽高和角度，
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果录视频基于相机并且视频只能选一个的情况下，是否通过如果没有得到时长、宽高、大小等
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置相册Activity方向
                        .isOriginalImageControl(false) // 是否显示原图控制按钮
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
                        .cutOutQuality(90) // 裁剪输出质量
                        .minimumCompressSize(100) // 小于100kb的图片不压缩
                        .forResult(MyResultCallback())
                }
            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                override fun takePic() {
                    // The camera opens directly when the permission is already held. Otherwise the
                    // result of permissionLaunch decides.
                    if (checkPermission(activity, Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        permissionLaunch.launch(Manifest.permission.CAMERA)
                    }
                }
            })
    }

   private fun openCamera() {
        // ImageContract ignores its input, so null is passed.
        imageLaunch.launch(null)
    }

    /**
     * Builds the capture intent with a fresh file as the output target. On RESULT_OK, parseResult
     * compresses that file and delivers its path to listence itself. The String it returns goes to
     * the launcher callback, which does nothing with it.
     */
    inner class ImageContract() : ActivityResultContract<String?, String>() {
        /**
         * This is set in createIntent and read in parseResult, so it tracks only the latest
         * capture. A rebuilt activity's contract gets it back from the saved state.
         */
        var takePicFile: File? = null
        override fun createIntent(context: Context, input: String?): Intent {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Each launch makes a new file, so every capture writes to its own target through the
            // URI from getUriForFile.
            takePicFile = createImageFile()
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                getUriForFile(context, takePicFile!!)
            )
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String {
            // Any other result, such as the user backing out of the camera, delivers nothing.
            if (resultCode == Activity.RESULT_OK) {
                takePicFile?.absolutePath?.apply {
                    // lubanCompress calls back with the compressed path, which is wrapped in a
                    // one-element list.
                    lubanCompress(this, activity) {
                        listence(ArrayList<String>().apply { add(it) })
                    }
                }
            }
            return ""
        }
    }


    private inner class MyResultCallback : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>) {
            val list_path = ArrayList<String>()
            // The code reads compressPath for each item because isCompress(true) was set when the
            // gallery opened.
            for (item in result) {
                list_path.add(item.compressPath)
            }
            listence(list_path)

        }

        /**
         * Cancelling the gallery only logs a message, and listence is not called.
         */
        override fun onCancel() {
            XLog.i(
                "",
                "PictureSelector Cancel"
            )
        }
    }
}
