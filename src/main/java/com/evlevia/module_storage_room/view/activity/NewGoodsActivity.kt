/*
 * Collects a new goods record from a form and submits it through NewGoodsViewModel. On start it
 * fills the barcode from the launching intent and asks the view model for category, unit and brand
 * lists, which feed the picker dialogs. Photos come from the gallery picker, whose compressed
 * paths MyResultCallback adds to the adapter, or from the camera, whose compressed file goes
 * through picCompressed. On submit, images are uploaded first and the netImageList observer then
 * saves the record with the joined URLs; with no images the record is saved directly, and a
 * success or failure response closes the loading dialog.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.setOnSingleClickListener
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.InputImageAdapter
import com.evlevia.module_storage_room.view.dialog.CommonSelectedDialog
import com.evlevia.module_storage_room.view.dialog.GoodsTypeSelectedDialog
import com.evlevia.module_storage_room.viewModel.NewGoodsViewModel
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureSelector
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
import kotlinx.android.synthetic.main.activity_module_storage_room_add_goods_info.*
import org.greenrobot.eventbus.EventBus

/**
 * Registered with ARouter so other modules can open this screen by its path string alone.
 */
@Route(path = "/module_storage_room/NewGoodsActivity")
class NewGoodsActivity : BaseActivity<NewGoodsViewModel>(), View.OnClickListener {

    /**
     * Holds the local image paths shown in the grid, and its getImageNum count is checked against
     * the 9-image limit. It is created in initView, and later code dereferences it with !!, so
     * those calls must come after initView.
     */
    private var inputImageAdapter: InputImageAdapter? = null//商品图片容器

    /**
     * Set by openCamera to the file the camera app writes into, and read back when request code 4
     * returns.
     */
    private var takePicFile: File? = null//拍照中介File
    private val mWindowAnimationStyle =
        PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()//窗口关闭动画
    /**
     * Passed as-is to setRecyclerAnimationMode in the gallery builder.
     */
    private val animationMode: Int = -1//列表动画效果

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "添加商品信息"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun createViewModule(): NewGoodsViewModel {
        return ViewModelProvider(this).get(NewGoodsViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_add_goods_info
    }

    override fun initView() {
        // Three thumbnails per row.
        input_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter
        // The add tile opens the album-or-camera chooser, and tapping an existing thumbnail opens
        // a full-screen preview at that index.
        inputImageAdapter?.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter?.setOnImageItemClickListener { position -> imageItemClickListener(position) }

        tv_code.setOnSingleClickListener(this)
        tv_goods_type.setOnSingleClickListener(this)
        tv_good_unit.setOnSingleClickListener(this)
        send.setOnSingleClickListener(this)
        iv_scan_code.setOnSingleClickListener(this)
        tv_goods_brand.setOnClickListener(this)
    }

    override fun initData() {
        // A missing extras bundle or a missing barcode key both give an empty string, so the code
        // field starts blank.
        val goodsCode = intent.extras?.getString("barcode") ?: ""
        tv_code.setText(goodsCode)

        // The three lists load asynchronously, and each picker in onClick opens only once its
        // LiveData holds a value, so taps before a list arrives do nothing.
        mViewModel?.getGoodsCategoryAllLevelList()
        mViewModel?.loadUnitList()
        mViewModel?.brandList()

        observeNetImageList()
        observeIfResponseSucceed()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        // A failure only hides the loading dialog, and the message itself is not shown here.
        mViewModel?.failureMessage?.observe(this, { failMsg->
            dismissLoadingDialog()
        })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, { response->
            dismissLoadingDialog()
            // Only the string code "200" counts as success; any other code just leaves the form
            // open with the loading dialog dismissed.
            if(response.code == "200"){
                // The response's data is overwritten with the fixed string "30000" before the same
                // object is posted, so EventBus subscribers receive the modified object.
                response.data = "30000"
                EventBus.getDefault().post(response)
                showSucceedView()
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_scan_code -> {
                // Request code 1 matches the branch of onActivityResult that copies resultString
                // into tv_code.
                ARouter.getInstance().build("/hms_scan/CaptureActivity")
                    .withString("scanType", "normal")    //参数1为扫码类型的key，参数2为扫码类型配置
                    .navigation(this, 1)
            }
            R.id.tv_goods_type -> {
                // let skips the dialog while the list is null; inside, the value is re-read with
                // !!.
                mViewModel?.goodsCategoryList?.value?.let {
                    GoodsTypeSelectedDialog(this, mViewModel?.goodsCategoryList?.value!!)
                        .show().setOnGoodsTypeSelectedListener { data->
                            mViewModel?.selectedGoodsCategory = data
                            tv_goods_type.text = data.name
                        }
                }
            }
            R.id.tv_good_unit -> {
                mViewModel?.unitList?.value?.let {
                    CommonSelectedDialog(this,
                        mViewModel?.unitList?.value!!,"选择单位").show().setDataEngine {
                        position->
                            mViewModel?.unitList?.value!![position].name!!
                    }.setOnProjectSelectedListener {
                        position->
                        mViewModel?.selectedUnit = mViewModel?.unitList?.value!![position]
                        tv_good_unit.text = mViewModel?.unitList?.value!![position].name
                    }
                }
            }
            R.id.send -> send()
            R.id.tv_goods_brand -> {
                mViewModel?.brandList?.value?.let {
                    CommonSelectedDialog(this,
                        mViewModel?.brandList?.value!!,"选择品牌").show().setDataEngine {
                            position->
                        mViewModel?.brandList?.value!![position].name!!
                    }.setOnProjectSelectedListener {
                            position->
                        mViewModel?.selectedBrand = mViewModel?.brandList?.value!![position]
                        tv_goods_brand.text = mViewModel?.brandList?.value!![position].name
                    }
                }
            }
        }
    }

    private fun send() {

        // Checks run in the order name, type, unit, spec, and the first empty one shows a message
        // and stops. Type and unit pass only after a dialog pick has set their labels, while brand
        // and images are optional.
        if(tv_goods_name.text.toString().trim().isEmpty()){ snackBar("请输入商品名称"); return }
        if(tv_goods_type.text.toString().trim().isEmpty()){ snackBar("请选择商品类别"); return }
        if(tv_good_unit.text.toString().trim().isEmpty()){ snackBar("请选择计量单位"); return }
        if(tv_goods_standards.text.toString().trim().isEmpty()){ snackBar("请输入商品规格"); return }
        showLoadingDialog("提交中..")

        // With images, only the upload starts here, and the save follows in observeNetImageList
        // once netImageList emits, so the loading dialog stays up across both steps.
        if(inputImageAdapter?.getImageNum()!! > 0) {
            mViewModel?.uploadMultiType(inputImageAdapter?.getDataList()!!)
        }else{
            //没有选中图片
            mViewModel?.saveGoodsInfo(
                tv_code.text.toString().trim(),
                tv_goods_name.text.toString().trim(),
                tv_goods_standards.text.toString().trim(),
                tv_goods_brand.text.toString().trim()
            )
        }
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, {
            // Builds comma-joined strings: two uploads with URLs a and b give "a,b", and an empty
            // list leaves both values null.
            var imageUrls_thumbImg: String? = null
            var imageUrls_url: String? = null
            for (imageCode in it){
                // Thumbnails and full URLs are appended in the same loop, so position i in each
                // string refers to the same image.
                imageUrls_thumbImg = if(imageUrls_thumbImg == null) imageCode.thumbImgUrl else "$imageUrls_thumbImg,${imageCode.thumbImgUrl}"
                imageUrls_url = if(imageUrls_url == null) imageCode.url else "$imageUrls_url,${imageCode.url}"
            }
            // Each emission of netImageList triggers a separate saveGoodsInfo call.
            mViewModel?.saveGoodsInfo(
                tv_code.text.toString().trim(),
                tv_goods_name.text.toString().trim(),
                tv_goods_standards.text.toString().trim(),
                tv_goods_brand.text.toString().trim(),
                imageUrls_url,
                imageUrls_thumbImg
            )
        })
    }

    /**
     * The class is inner so it can update tv_input_image, and the adapter is held through a
     * WeakReference so the pending picker callback does not keep it reachable.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter?> = WeakReference(adapter)
        override fun onResult(result: List<LocalMedia>) {
            val selectList: MutableList<String> = mutableListOf()
            // compressPath is read because the picker was built with isCompress(true).
            result.forEach { localImg -> selectList.add(localImg.compressPath)  }

            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()!!.addImages(selectList)
            }
            // The counter reads the activity's field, not the weak reference, so it updates even
            // when the referenced adapter is gone.
            tv_input_image.text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
        }

        override fun onCancel() {
            // A cancelled pick changes nothing and is only logged.
            Log.i("", "PictureSelector Cancel")
        }
    }

    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this)
            .show()
            .addAlbumClickListener(object: PhotoSelectedDialog.OnAlbumClickListener{
                // The selection cap is 9 minus the images already added, so with 7 present at most
                // 2 more can be picked.
                override fun albumClick() {
                    // 进入相册
                    PictureSelector.create(this@NewGoodsActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())// 主题风格
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                        .isWeChatStyle(false) // 是否开启微信图片选择风格
                        .isUseCustomCamera(true) // 是否使用自定义相机
                        .isPageStrategy(true) // 是否启用分页模式
                        .setRecyclerAnimationMode(animationMode)// 列表动画效果
                        .isWithVideoImage(true) // 图片和视频是否可以同选
                        .isMaxSelectEnabledMask(true) // 选择数到了最大阀值列表是否启用蒙层效果
                        .maxSelectNum(9 - inputImageAdapter!!.getImageNum()) // 最多9张，减去已添加的数量
                        .minSelectNum(1) // 最小选择数量
                        .maxVideoSelectNum(1)// 视频最大选择数量
                        .imageSpanCount(4) // 列表每行个数
                        .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true) //Android Q版本下WH为0时,是否通过Uri方式解析图片
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) //Android Q版本下WH为0时,是否通过Uri方式解析视频
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 横竖屏选择
                        .isOriginalImageControl(false) // 是否开启原图功能
                        .selectionMode(PictureConfig.MULTIPLE) //图片选择模式
                        .isSingleDirectReturn(true) //单选模式下是否直接返回
                        .isPreviewImage(true) //图片是否可以预览
                        .isPreviewVideo(true) //视频是否可以预览
                        .isEnablePreviewAudio(false) //音频是否可以预览
                        .isCamera(false) //是否显示拍照按钮
                        .isZoomAnim(true) //图片列表点击 缩放效果
                        .isEnableCrop(false) //是否裁剪
                        .isCompress(true) //是否压缩
                        .compressQuality(40) //压缩后图片质量
                        .synOrAsy(false) //同步true或异步false压缩
                        .withAspectRatio(3, 2) //裁剪比例
                        .hideBottomControls(false)
                        .isGif(false) //是否显示gif图片
                        .freeStyleCropEnabled(true) //裁剪框是否可拖拽
                        .circleDimmedLayer(false) //是否圆形裁剪
                        .showCropFrame(false) //是否显示裁剪矩形边框
                        .showCropGrid(false) //是否显示裁剪矩形网格
                        .isOpenClickSound(false) //拍照是否开启声音
                        .selectionData(null)
                        .cutOutQuality(90) // 裁剪输出质量
                        .minimumCompressSize(100) // 小于100kb的图片不压缩
                        .forResult(MyResultCallback(inputImageAdapter))
                }
            })
            .addTakePicListener(object: PhotoSelectedDialog.OnTakePicListener{
                // When camera permission is missing, this only requests it and returns without
                // opening the camera.
                override fun takePic() {
                    // 图片通过拍照、扫描等途径获取
                    val hasCameraPermission: Boolean = checkPermission(this@NewGoodsActivity, Manifest.permission.CAMERA)
                    if (hasCameraPermission) {//有相机权限
                        openCamera()
                    } else {
                        requestPermission(this@NewGoodsActivity, arrayOf(Manifest.permission.CAMERA) )
                    }
                }

            })
    }

    /**
     * 打开相机拍照
     */
    private fun openCamera() {
        //1.创建拍照Intent
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The target file is created before the intent is built, and its path stays in takePicFile
        // for the result branch.
        takePicFile = createImageFile()
        // Grants read access to the content URI from getUriForFile, which is passed as
        // EXTRA_OUTPUT so the full-size photo lands in takePicFile.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            getUriForFile(this, takePicFile!!)
        )
        //2.启动拍照
        startActivityForResult(takePhotoIntent, 4)
    }


    /**
     * 拍照结束后，打开涂鸦页面编辑照片
     */
    private fun onPicTacked() {
        // With no captured file, nothing is launched.
        val imagePath = takePicFile?.absolutePath
        if (imagePath != null) {
            val params = GraffitiParams()
            params.mUserName = PreferenceManager.userName
            params.mImagePath = imagePath
            params.mPaintSize = 10f
            // The photo path, user name and a brush size of 10f go to GraffitiActivity under
            // request code 5, whose result branch reads key_image_path.
            GraffitiActivity.startActivityForResult(this, params, 5)
        }
    }

    /**
     * 添加处理后的图片
     */
    fun picCompressed(path: String?){
        // A null or empty path, for example when the editor returns no key_image_path, is ignored
        // so no blank tile is added.
        if(path.isNullOrEmpty())
            return
        inputImageAdapter?.addImage(path)
        tv_input_image.text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
    }


    internal fun imageItemClickListener(position: Int) {
        val location = IntArray(2)
        // The tapped child's screen coordinates go to the preview as "location" alongside its
        // index and the adapter's path string.
        input_image_container.getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", inputImageAdapter?.getDataStr()!!)
        intent.putExtra("location", location)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored for every request code.
        if(Activity.RESULT_OK == resultCode){
            when(requestCode){
                // 扫码结果
                1 -> {
                    // A missing bundle or a missing resultString key leaves the code field
                    // unchanged.
                    val bundle = data?.extras
                    if (bundle!= null) {
                        val result = bundle.getString("resultString")
                        if (result != null) {
                            tv_code.setText(result)
                        }
                    }
                }
                // 涂鸦编辑结果
                5 -> {
                    // A null data intent ends handling immediately.
                    if(data == null)
                        return
                    val tempResult = data.getStringExtra("key_image_path")
                    picCompressed(tempResult)
                }
                // 拍照结果
                4 -> {
                    // The camera photo is compressed with 40 and false, the same quality that
                    // compressQuality(40) sets for gallery picks, and is added without going
                    // through the editor; a null file adds nothing.
                    val uri = takePicFile?.absolutePath
                    val newFile = uri?.compress(40, false)
                    if (newFile != null) {
                        newFile.absolutePath?.let { picCompressed(path = it) }
                    }
                }
            }
        }
        // super runs after the local handling so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
