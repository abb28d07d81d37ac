/*
 * Shows one consultation order with its reply thread and lets the user reply with text or a single
 * image. initData passes the intent's id and fragmentType to the view model, starts the detail and
 * record requests, and attaches LiveData observers that push results into the header views, the
 * action buttons and the list adapter. Images come from the gallery picker or from the camera and
 * then the graffiti editor, are uploaded by the view model, and the upload result comes back
 * through netImageList as an image reply. After a successful reply the list reloads, and for
 * status 14 a BaseResponse whose data is "30000" is posted on EventBus, which ifRefresh (here and
 * in any other registered subscriber) answers by refetching the detail. EventBus registration
 * starts in initView and ends in onDestroy.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ButtonType
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.view.adapter.ConsultingListAdapter
import com.evlevia.module_customer_service.viewModel.ConsultingDetailViewModel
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
import kotlinx.android.synthetic.main.activity_module_customer_service_consulting_detail.*
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ARouter path lets other modules open this screen by path string, while the screens opened
 * from here use explicit Intents.
 */
@Route(path = "/module_customer_service/ConsultingDetailActivity")
class ConsultingDetailActivity : BaseActivity<ConsultingDetailViewModel>(), View.OnClickListener {

    /**
     * Created in initView and first used in initData, so initView has to run before initData.
     */
    private lateinit var consultingListAdapter: ConsultingListAdapter
    /**
     * Only passed to the gallery picker as its window animation.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION
    /**
     * Set by openCamera just before the capture intent starts and read by onPicTacked when request
     * 4 returns; stays null until the camera is first opened.
     */
    private var takePicFile: File? = null

    /**
     * ViewModelProvider scopes the view model to this activity, so it outlives configuration
     * changes.
     */
    override fun createViewModule(): ConsultingDetailViewModel {
        return ViewModelProvider(this).get(ConsultingDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_customer_service_consulting_detail
    }

    override fun initView() {
        // With sticky = true, EventBus delivers the last BaseResponse sent with postSticky as soon
        // as this registers; plain posts reach only subscribers that are already registered.
        EventBus.getDefault().register(this)
        consulting_container.layoutManager = LinearLayoutManager(this)
        consultingListAdapter = ConsultingListAdapter(this)
        consulting_container.adapter = consultingListAdapter

        send.setOnClickListener(this)
        add.setOnClickListener(this)
        info_bg.setOnClickListener(this)
        tv_relevance_code.setOnClickListener(this)
        // Shows the image button while the input is empty and the send button once it has any
        // text, so only one of the two is visible at a time.
        et_input_bar.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                if (et_input_bar.text.toString().isEmpty()){
                    add.visibility = View.VISIBLE
                    send.visibility = View.GONE
                }else{
                    send.visibility = View.VISIBLE
                    add.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) { }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) { }
        })
    }

    override fun initData() {
        // getString returns null when "id" is missing, and then !! throws; getInt returns 0 for a
        // missing "fragmentType", so that line throws only when there are no extras.
        mViewModel?.id = intent.extras?.getString("id")!!
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType")!!
        consultingListAdapter.setFragmentType(mViewModel?.fragmentType!!)
        // The requests start before the observers attach, but LiveData hands its latest value to
        // an observer when it becomes active, so early results are still shown.
        mViewModel?.getCommonDetails()
        mViewModel?.listConsultationRecord()
        observeOrderDetail()
        observeConsultationRecordList()
        observeIfResponseSucceed()
        observeNetImageList()
    }

    /**
     * Receives every BaseResponse posted on the main thread, including the one this activity posts
     * after its own reply, and refetches the detail only for the marker value.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(response:BaseResponse<Any>){
        // data is cast to String before the comparison; "30000" is the value
        // observeIfResponseSucceed writes before posting.
        if (response.data as String == "30000"){
            mViewModel?.getCommonDetails()
        }
    }

    private fun observeNetImageList() {
        // Joins the uploaded items into comma-separated strings, e.g. two items with urls a and b
        // and thumbs ta and tb give imgUrls "a,b" and thumbImgUrls "ta,tb". An empty list leaves
        // both null and still sends the reply with nulls.
        mViewModel?.netImageList?.observe(this, Observer {
            var thumbImgUrls: String? = null
            var imgUrls: String? = null
            it.forEach { data ->
                if (thumbImgUrls == null) {
                    thumbImgUrls = data.thumbImgUrl
                } else {
                    thumbImgUrls += "," + data.thumbImgUrl
                }
                if (imgUrls == null) {
                    imgUrls = data.url
                } else {
                    imgUrls += "," + data.url
                }
            }
            // No text, only images; the last argument is 1 here and 0 for the text reply in
            // onClick.
            mViewModel?.replyConsultation(null, imgUrls, thumbImgUrls,1)
        })
    }

    private fun observeIfResponseSucceed() {
        // Clearing the input also fires the text watcher, which hides send and shows the image
        // button again.
        mViewModel?.ifResponseSucceed?.observe(this, Observer { it ->
            et_input_bar.setText("")
            mViewModel?.listConsultationRecord()
            if (mViewModel?.orderDetail?.value?.status == 14){
                mViewModel?.getCommonDetails()
                // Overwrites the response's data with the marker before posting the same object,
                // so ifRefresh in every registered subscriber refetches; this activity then asks
                // for the detail twice.
                it.data = "30000"
                EventBus.getDefault().post(it)
            }
        })
    }

    private fun observeConsultationRecordList() {
        mViewModel?.consultationRecordList?.observe(this, Observer { consultationRecord ->
            consultingListAdapter.setConsultationRecordList(consultationRecord)
            // Index size is one past the last item, which scrolls the list toward its end after
            // each reload.
            consulting_container.smoothScrollToPosition(consultingListAdapter.getData().size)
        })
    }

    private fun observeOrderDetail() {
        mViewModel?.orderDetail?.observe(this, Observer { commonOrderDetail ->
            setViewData(commonOrderDetail)
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.send -> {
                // Whitespace-only input shows send but reaches the view model as an empty string
                // after trim.
                mViewModel?.replyConsultation(et_input_bar.text.toString().trim(), null, null,0)
            }
            R.id.add -> {
                showPhotoSelectedDialog()
            }
            // Header tap opens the complaint detail screen for this order's own id.
            R.id.info_bg -> {
                val intent = Intent(this, CommonComplaintDetailActivity::class.java)
                intent.putExtra("id", mViewModel?.orderDetail?.value?.id)
                intent.putExtra("fragmentType", mViewModel?.fragmentType!!)
                startActivity(intent)
            }
            // The relation label opens the same detail screen for relIds instead of the order id.
            R.id.tv_relevance_code -> {
                val intent = Intent(this, CommonComplaintDetailActivity::class.java)
                intent.putExtra("id", mViewModel?.orderDetail?.value?.relIds)
                intent.putExtra("fragmentType", mViewModel?.fragmentType!!)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Runs again on each detail refresh, so labels, input visibility and button listeners follow
     * the latest order.
     */
    private fun setViewData(data: CommonOrder) {
        tv_consulting_code_str.text = data.id
        tv_consulting_time.text = data.createTime
        tv_project.text = data.projectName
        tv_status.text = data.statusName
        // A null relIds keeps whatever text the label already had.
        if (data.relIds!=null){
            tv_relevance_code.text = data.relIds
        }
        // Replies are only possible when isOnlyView is 0 and status is 14 or 15; in every other
        // case the input, image and send controls are all hidden.
        if (data.isOnlyView==0 &&(data.status == 15 || data.status == 14)) {
            et_input_bar.visibility = View.VISIBLE
            add.visibility = View.VISIBLE
            send.visibility = View.GONE
        } else {
            et_input_bar.visibility = View.GONE
            add.visibility = View.GONE
            send.visibility = View.GONE
        }
        // By the rules above this list has two entries for status 14, zero or one for status 15,
        // and none for any other status.
        val buttonTypes = createConsultingServiceManageButton(
            data.status,
            data.isConsultationReplied
        )
        // When isOnlyView is not 0 the buttons are left untouched, so they keep the visibility and
        // text they had before.
        if (data.isOnlyView == 0) {
            // Each branch sets visibility for all three buttons and replaces their listeners, and
            // each listener captures the data of this refresh.
            when (buttonTypes.size) {
                0 -> {
                    button_one.visibility = View.GONE
                    button_two.visibility = View.GONE
                    button_three.visibility = View.GONE
                }
                1 -> {
                    button_one.visibility = View.VISIBLE
                    button_two.visibility = View.GONE
                    button_three.visibility = View.GONE
                    button_one.text = buttonTypes[0].name
                    button_one.setOnClickListener {
                        buttonActionListener(buttonTypes[0], data)
                    }
                }
                2 -> {
                    button_one.visibility = View.VISIBLE
                    button_two.visibility = View.VISIBLE
                    button_three.visibility = View.GONE
                    button_one.text = buttonTypes[0].name
                    button_two.text = buttonTypes[1].name
                    button_one.setOnClickListener {
                        buttonActionListener(buttonTypes[0], data)
                    }
                    button_two.setOnClickListener {
                        buttonActionListener(buttonTypes[1], data)
                    }
                }
                else -> {
                    button_one.visibility = View.VISIBLE
                    button_two.visibility = View.VISIBLE
                    button_three.visibility = View.VISIBLE

                    button_one.text = buttonTypes[0].name
                    button_two.text = buttonTypes[1].name
                    button_three.text = buttonTypes[2].name
                    button_one.setOnClickListener {
                        buttonActionListener(buttonTypes[0], data)
                    }
                    button_two.setOnClickListener {
                        buttonActionListener(buttonTypes[1], data)
                    }
                    button_three.setOnClickListener {
                        buttonActionListener(buttonTypes[2], data)
                    }
                }
            }
        }
    }

    /**
     * Status 14 gives two actions with types 8 and 18. Status 15 gives one action with type 18, and
     * only when isConsultationReplied is 0. Any other status gives an empty list, which hides all
     * buttons.
     */
    private fun createConsultingServiceManageButton(status: Int, isConsultationReplied: Int): ArrayList<ButtonType> {
        val buttonTypes = ArrayList<ButtonType>()
        when (status) {
            14 -> {
                buttonTypes.add(ButtonType("转处理", 8))
                buttonTypes.add(ButtonType("转回复", 18))
            }
            15 -> {
                if (isConsultationReplied == 0) {
                    buttonTypes.add(ButtonType("转回复", 18))
                }
            }
        }
        return buttonTypes
    }

    /**
     * Hands the chosen action type (8 or 18) and the order's fields to CommonDealWithActivity as
     * extras under matching keys.
     */
    private fun buttonActionListener(buttonType: ButtonType, data: CommonOrder) {
        val intent = Intent(this, CommonDealWithActivity::class.java)
        intent.putExtra("type", buttonType.type)
        intent.putExtra("id", data.id)
        intent.putExtra("projectId", data.projectId)
        intent.putExtra("belongBusiness", data.belongBusiness)
        intent.putExtra("level", data.level)
        intent.putExtra("complaintGradeId", data.complaintGradeId)
        intent.putExtra("complaintGradeName", data.complaintGradeName)
        intent.putExtra("complaintCategoryIds", data.complaintCategoryIds)
        intent.putExtra("complaintCategoryName", data.complaintCategoryName)
        startActivity(intent)
    }

    /**
     * The dialog offers two sources: the album goes through the picture selector and its callback,
     * and the camera goes through the capture and graffiti request codes.
     */
    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this)
            .show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {
                    // Configured for exactly one image (min and max 1, even in MULTIPLE mode),
                    // compressed at quality 40, and the selection goes to MyResultCallback.
                    PictureSelector.create(this@ConsultingDetailActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())// 外部传入UI配置
                        .setPictureWindowAnimationStyle(
                            mWindowAnimationStyle
                        )// 自定义页面启动动画
                        .isWeChatStyle(false)// 是否开启微信图片选择风格
                        .isUseCustomCamera(true)// 是否使用自定义相机
                        .isPageStrategy(true)// 是否开启分页策略
                        .setRecyclerAnimationMode(animationMode)// 列表动画效果
                        .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                        .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                        .maxSelectNum(1)// 图片最大选择数量，int
                        .minSelectNum(1)// 图片最小选择数量，int
                        .maxVideoSelectNum(1)// 视频最大选择数量，int
                        .imageSpanCount(4)// 每行显示个数，int
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .closeAndroidQChangeWH(true)// 如果图片有旋转角度则对换宽高
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                        .isOriginalImageControl(false)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .isPreviewImage(true)// 是否可预览图片
                        .isPreviewVideo(true)// 是否可预览视频
                        .isEnablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .isEnableCrop(false)// 是否裁剪
                        .isCompress(true)// 是否压缩
                        .compressQuality(40)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(false)//同步false或异步true 压缩
                        .withAspectRatio(3, 2)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否隐藏uCrop工具栏
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .isOpenClickSound(false)// 是否开启点击声音
                        .selectionData(null)// 是否传入已选图片
                        .cutOutQuality(90)// 裁剪输出质量
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(MyResultCallback())
                }
            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                override fun takePic() {
                    // Without the camera permission only the request is made; the camera does not
                    // open during this tap.
                    if (checkPermission(this@ConsultingDetailActivity, Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        requestPermission(this@ConsultingDetailActivity, arrayOf(Manifest.permission.CAMERA))
                    }
                }
            })
    }

    /**
     * createImageFile supplies the target file, and its content URI is sent as EXTRA_OUTPUT so the
     * camera writes the full-size photo there with read access granted.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        // Request code 4 routes the result to onPicTacked in onActivityResult.
        startActivityForResult(intent, 4)
    }

    /**
     * Opens the captured photo in the graffiti editor with paint size 10; request code 5 brings
     * back the edited image path.
     */
    private fun onPicTacked() {
        val imagePath = takePicFile?.absolutePath
        if (imagePath != null) {
            val mParam = GraffitiParams()
            mParam.mUserName = PreferenceManager.userName // optional,sava in graffiti picture
            mParam.mImagePath = imagePath // required,background picture
            mParam.mPaintSize = 10f
            GraffitiActivity.startActivityForResult(this, mParam, 5)
        }
    }

    /**
     * 上传压缩后的图片
     */
    fun picCompressed(imagePath: String?) {
        // A null or empty path ends here and nothing is uploaded.
        if (TextUtils.isEmpty(imagePath)) {
            return
        }
        val imagePaths = ArrayList<String>()
        imagePaths.add(imagePath!!)
        // The upload result reaches observeNetImageList, which sends it as an image reply.
        mViewModel?.uploadMultiType(imagePaths)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so a cancelled capture or edit does nothing, and takePicFile
        // keeps its last value.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4 -> onPicTacked()
                // The graffiti editor returns the edited image path under "key_image_path".
                5 -> picCompressed(data?.getStringExtra("key_image_path"))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives the gallery picker's result and uploads the compressed path of each selected item.
     */
    private inner class MyResultCallback : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>) {
            val imagePaths = ArrayList<String>()
            result.forEach { localMedia ->
                imagePaths.add(localMedia.compressPath)
            }
            // An empty selection uploads nothing; cancelling the picker is ignored as well.
            if (imagePaths.size > 0) {
                mViewModel?.uploadMultiType(imagePaths)
            }
        }

        override fun onCancel() {}
    }


    /**
     * Flags read by BaseActivity; both are true for this screen.
     */
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering pairs with the registration in initView, so EventBus stops delivering to
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Title text shown by BaseActivity when isHaveTitles is true.
     */
    override fun setTitle(): String {
        return "咨询详情"
    }
}
