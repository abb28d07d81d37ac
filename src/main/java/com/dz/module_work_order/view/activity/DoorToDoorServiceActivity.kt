/*
 * Drives the repair-content screen for a work order. It loads the order's payment details through
 * DoorToDoorServiceViewModel and shows the selected goods, staff, service items and attached
 * photos in four RecyclerViews, then submits them back. LiveData observers registered in initData
 * carry loaded or recalculated data into the adapters and price labels. Picker screens started
 * with request codes 1 to 5 return their choices through onActivityResult. The view model's
 * isProperty, isClientMaterials, type and price totals are state shared by the UI and the submit
 * path. Submitting with photos takes two stages: send uploads the images, and the upload observer
 * then submits the order with the joined URLs.
 */
package com.dz.module_work_order.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.transNum
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ByListCalServiceAndMaterialPriceResponse
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.ReportRepairImageAdapter
import com.dz.module_work_order.view.adapter.SelectedGoodsListAdapter
import com.dz.module_work_order.view.adapter.ServiceListAdapter
import com.dz.module_work_order.view.adapter.StaffSelectedListAdapter
import com.dz.module_work_order.view.dialog.CommonSelectedDialog
import com.dz.module_work_order.viewModel.DoorToDoorServiceViewModel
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

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_module_work_order_door_to_door_service.*

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own click listener, so every clickable view registered in initView is routed through
 * the single onClick switch on view id.
 */
class DoorToDoorServiceActivity : BaseActivity<DoorToDoorServiceViewModel?>(),
    View.OnClickListener {

    /**
     * Holds the chosen goods; its list is both shown and passed on to submission and to the
     * storage-room picker.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter
    /**
     * Holds the chosen service items; send refuses to submit while it is empty.
     */
    private lateinit var mServiceListAdapter: ServiceListAdapter
    /**
     * Holds local photo paths; a non-empty list makes send upload before submitting.
     */
    private lateinit var inputImageAdapter: ReportRepairImageAdapter

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives
     * configuration changes and keeps the shared flags and totals.
     */
    override fun createViewModule(): DoorToDoorServiceViewModel {
        return ViewModelProvider(this).get(DoorToDoorServiceViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_door_to_door_service
    }

    /**
     * Wires the four lists and the click targets. It only builds views, and all data arrives later
     * through the observers.
     */
    override fun initView() {
        // 已选材料
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        // Goods rows show prices but neither a current quantity nor per-row buttons, so this
        // screen only displays the list and never edits it in place.
        selectedGoodsListAdapter.setIsShowPrice(true)
        selectedGoodsListAdapter.setIsNeedCurrentQuantity(false)
        selectedGoodsListAdapter.setIsShowButton(false)
        // 维修人员
        customer_container.layoutManager = LinearLayoutManager(this)
        mStaffSelectedListAdapter = StaffSelectedListAdapter(this)
        customer_container.adapter = mStaffSelectedListAdapter
        mStaffSelectedListAdapter.setIsShowTypeTag(false)
        // 维修项目
        service_container.layoutManager = LinearLayoutManager(this)
        mServiceListAdapter = ServiceListAdapter(this)
        service_container.adapter = mServiceListAdapter
        // Mode 3 is passed to ServiceListAdapter as given; its meaning lies in that adapter.
        mServiceListAdapter.setModel(3)
        // image
        rc_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = ReportRepairImageAdapter(this)
        rc_image_container.adapter = inputImageAdapter
        // The add tile opens the album-or-camera dialog; the image rows then fill through
        // MyResultCallback or picCompressed.
        inputImageAdapter.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter.setOnImageItemClickListener { position: Int ->
            imageItemClickListener(
                position
            )
        }
        add_goods.setOnClickListener(this)
        add_customer.setOnClickListener(this)
        service_company.setOnClickListener(this)
        is_need_goods.setOnClickListener(this)
        add_service.setOnClickListener(this)
        tv_finish.setOnClickListener(this)
    }

    /**
     * Reads the launch extras, registers all observers, then requests the order details. Because
     * the observers are attached first, the loaded order reaches observeWorkOrder.
     */
    override fun initData() {
        val serializable = intent.extras?.getSerializable("workOrder")
        // A missing extras bundle or "type" key falls back to 0; only the value 2 changes
        // behaviour later, in observeWorkOrder and send.
        mViewModel?.type = intent.extras?.getInt("type") ?: 0
        observeNetImageList()
        observeIfResponseSucceed()
        observeWorkOrder()
        observeByListCalServiceAndMaterialPriceResponse()
        // With no "workOrder" extra nothing is loaded, and workOrder stays empty, so later taps
        // that dereference it with a non-null assertion expect the order to be present.
        if (serializable != null) {
            val workOrder = serializable as WorkOrder
            mViewModel?.getPayOrderDetails(workOrder.id)
        }
    }

    /**
     * Receives the recalculated goods after the storage-room picker returns (request 1). It
     * replaces the goods list first so that calculatePrice sees the new list size when it decides
     * visibility.
     */
    private fun observeByListCalServiceAndMaterialPriceResponse() {
        mViewModel?.byListCalServiceAndMaterialPriceResponse?.observe(
            this,
            Observer { response: ByListCalServiceAndMaterialPriceResponse ->
                selectedGoodsListAdapter.setData(response.payMaterialConfigList)
                calculatePrice(response.totalMaterialPrice)
            })
    }

    /**
     * Runs on each new work order. It copies the order's flags into the view model, updates the
     * labels, applies the visibility rules, and then fills the lists and totals.
     */
    private fun observeWorkOrder() {
        mViewModel?.workOrder?.observe(this, Observer { _: WorkOrder? ->
            mViewModel?.isProperty = mViewModel?.workOrder?.value?.isProperty ?: 1
            mViewModel?.isClientMaterials = mViewModel?.workOrder?.value?.isClientMaterials ?: 0
            // The flag is used as a list index, so only 0 and 1 map to a label: 0 selects the
            // first entry and 1 the second.
            is_need_goods.text =
                arrayListOf("否", "是")[mViewModel?.isClientMaterials!!]
            setProperty(mViewModel?.isProperty)
            // Type 2 hides the extra sections after setProperty has made some of them visible, so
            // the hide wins.
            if (mViewModel?.type == 2) {
                setChangeModel()
            }
            // This runs after setProperty, which re-applies the stored material total; here the
            // real total is summed from the loaded goods and written back.
            setDataSelectedData()
        })
    }

    /**
     * type 为 2 时隐藏部分内容
     */
    private fun setChangeModel() {
        bg_top.visibility = View.GONE
        service_company_str.visibility = View.GONE
        service_company.visibility = View.GONE
        group_extra.visibility = View.GONE
        group_customer.visibility = View.GONE
        group_need_goods.visibility = View.GONE
    }

    /**
     * Loads goods and services from the current work order and sums their totalPrice fields. For
     * example, goods at 12.5 and 7.5 give a material total of 20.0.
     */
    private fun setDataSelectedData() {
        var totalMaterialPrice = 0f
        var totalServicePrice = 0f
        val goods =
            mViewModel?.workOrder?.value?.payMaterialConfigs
        selectedGoodsListAdapter.setData(goods)
        // When the order carries no goods, calculatePrice is skipped, so the material label keeps
        // whatever setProperty last wrote.
        if (selectedGoodsListAdapter.getData().size > 0) {
            group_goods.visibility = View.VISIBLE
            for (good in selectedGoodsListAdapter.getData()) {
                totalMaterialPrice += good.totalPrice
            }
            calculatePrice(totalMaterialPrice)
        }
        val services = mViewModel?.workOrder?.value?.payServiceInfos
        mServiceListAdapter.setData(services)
        tv_finish.text = "确认提交"
        // Services are always summed. An empty list gives 0f, and calculateServicePrice then hides
        // the service price row.
        for (service in mServiceListAdapter.getData()) {
            totalServicePrice += service.totalPrice
        }
        calculateServicePrice(totalServicePrice)
    }

    /**
     * The loading dialog shown in send is dismissed here on every response. Only code "200"
     * continues to the success view.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer { response ->
            dismissLoadingDialog()
            if (response.code == "200") {
                // The response's data is overwritten before it is posted sticky, so a subscriber
                // that registers later still receives this object with that data value.
                response.data = "10000"
                EventBus.getDefault().postSticky(response)
                showSucceedView()
            }
        })
    }

    /**
     * Second stage of a photo submission. After uploadMultiType finishes, the returned file beans
     * are joined into comma-separated strings. For example, beans with urls a and b give imgUrl
     * "a,b", and thumbnails are joined the same way.
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(
            this
        ) { fileBeans ->
            var imgUrl: String? = null
            var thumbImgUrl: String? = null
            for (bean in fileBeans) {
                thumbImgUrl =
                    if (thumbImgUrl == null) bean.thumbImgUrl else thumbImgUrl + "," + bean.thumbImgUrl
                imgUrl = if (imgUrl == null) bean.url else imgUrl + "," + bean.url
            }
            // Picks the same endpoint that send would have used for this isProperty value.
            // Property repairs are submitted here only while photos are still in the adapter.
            if (mViewModel?.isProperty == 1) {
                if (inputImageAdapter.dataList.size > 0) {
                    mViewModel?.orderCheckModify(
                        extra_info.text.toString().trim(),
                        imgUrl,
                        thumbImgUrl,
                        mStaffSelectedListAdapter.dataList,
                        selectedGoodsListAdapter.getData(),
                        mServiceListAdapter.getData()
                    )
                }
            } else {
                // Any isProperty other than 1, including null, takes the return path. That path
                // sends only the note, images and services, without staff or goods.
                mViewModel?.orderCheckReturn(
                    extra_info.text.toString().trim(),
                    imgUrl, thumbImgUrl, mServiceListAdapter.getData()
                )
            }
        }
    }

    /**
     * Each branch opens a picker or a choice dialog. Pickers answer in onActivityResult under the
     * request code given here: 1 for goods, 3 for staff, 4 for services.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the storage-room screen by route, passing the current goods as the
            // preselection. Its answer comes back under request code 1.
            R.id.add_goods -> ARouter.getInstance()
                .build("/module_storage_room/StorageRoomActivity")
                .withSerializable("selectedGoods", selectedGoodsListAdapter.getData() as Serializable)
                .withString("projectId", mViewModel?.workOrder?.value?.projectId)
                .withSerializable("type", 5)
                .navigation(this@DoorToDoorServiceActivity, 1)
            R.id.add_customer -> {
                // Staff picker allows up to 10 people, excludes the order's handler and the
                // current user, and is seeded with the staff already chosen.
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("type", 9)
                intent.putExtra("max", 10)
                // Expects the work order to be loaded, as the non-null assertion on its value
                // requires.
                intent.putExtra("projectId", mViewModel?.workOrder?.value!!.projectId)
                intent.putExtra("filterUserIds", mViewModel?.workOrder?.value!!.handlerId)
                intent.putExtra("filterMe", "1")
                intent.putExtra("selectedData", mStaffSelectedListAdapter.dataList as Serializable)
                startActivityForResult(intent, 3)
            }
            R.id.service_company -> {
                val arr = arrayListOf("非物业维修", "物业维修")
                // Dialog position maps straight onto isProperty: 0 means non-property and 1 means
                // property. setProperty then re-applies visibility and the button label.
                CommonSelectedDialog(this, arr)
                    .setDataEngine { position: Int -> if (position == 0) "非物业维修" else "物业维修" }
                    .show()
                    .setOnSelectedListener { position: Int ->
                        mViewModel?.isProperty = position
                        service_company.text = if (position == 0) "非物业维修" else "物业维修"
                        setProperty(mViewModel?.isProperty)
                    }
            }
            R.id.is_need_goods -> {
                val arr = arrayListOf("否", "是")
                CommonSelectedDialog(this, arr, "是否客户自备材料")
                    .setDataEngine { position: Int -> if (position == 0) "否" else "是" }
                    .show()
                    .setOnSelectedListener { position: Int ->
                        is_need_goods.text =
                            if (position == 0) "否" else "是"
                        // Only stored in the view model here; it is forwarded later to the service
                        // picker and reflected in the label.
                        mViewModel?.isClientMaterials = position
                    }
            }
            R.id.add_service -> {
                // Service picker receives the whole order, the client-materials flag and both
                // current selections, and returns services plus their total under request code 4.
                val intent = Intent(this, ServiceSelectedActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value as Serializable?)
                intent.putExtra(
                    "isClientMaterials",
                    mViewModel?.isClientMaterials as Serializable?
                )
                intent.putExtra("selectedService", mServiceListAdapter.getData() as Serializable)
                intent.putExtra("selectedGoods", selectedGoodsListAdapter.getData() as Serializable)
                intent.putExtra("projectId", mViewModel?.workOrder?.value!!.projectId)
                startActivityForResult(intent, 4)
            }
            R.id.tv_finish -> {
                send()
            }
        }
    }

    /**
     * A null property falls into the else branch, so it is shown like a property repair (1). For 0
     * the goods, staff and client-materials sections are hidden and the button becomes the return
     * action.
     */
    private fun setProperty(property: Int?) {
        if (property != null && property == 0) {
            group_need_goods.visibility = View.GONE
            group_goods.visibility = View.GONE
            goods_price_str.visibility = View.GONE
            goods_price.visibility = View.GONE
            group_customer.visibility = View.GONE
            tv_finish.text = "退回订单"
            service_company.text = "非物业维修"
        } else {
            group_need_goods.visibility = View.VISIBLE
            group_customer.visibility = View.VISIBLE
            group_goods.visibility = View.VISIBLE
            // Re-applies the stored material total, so switching from 0 back to 1 restores the
            // price label without summing the goods again.
            calculatePrice(mViewModel?.totalMaterialPrice ?: 0f)
            service_company.text = "物业维修"
            tv_finish.text = "确认提交"
        }
    }

    /**
     * Validates that at least one service exists, shows the loading dialog and picks the submit
     * path. When photos exist it only uploads, and observeNetImageList completes the submission.
     */
    private fun send() {
        if (mServiceListAdapter.getData().size <= 0) {
            snackBar("请添加服务项目")
            return
        }
        showLoadingDialog()
        // Type 2 skips photos, the note and staff entirely and sends just goods and services.
        if (mViewModel?.type == 2) {
            mViewModel?.changeOrderCheckModify(
                selectedGoodsListAdapter.getData(),
                mServiceListAdapter.getData()
            )
        } else if (mViewModel?.isProperty == 1) {
            if (inputImageAdapter.dataList.size > 0) {
                mViewModel?.uploadMultiType(inputImageAdapter.dataList)
            } else {
                mViewModel?.orderCheckModify(
                    extra_info.text.toString().trim(),
                    null,
                    null,
                    mStaffSelectedListAdapter.dataList,
                    selectedGoodsListAdapter.getData(),
                    mServiceListAdapter.getData()
                )
            }
        } else {
            if (inputImageAdapter.dataList.size > 0) {
                mViewModel?.uploadMultiType(inputImageAdapter.dataList)
            } else {
                mViewModel?.orderCheckReturn(
                    extra_info.text.toString().trim(),
                    null,
                    null,
                    mServiceListAdapter.getData()
                )
            }
        }
    }

    /**
     * Writes the label and stores the total in the view model. Visibility follows the goods list
     * size, not the amount: an empty list with a total of 12.5 still hides the row.
     */
    private fun calculatePrice(totalMaterialPrice: Float) {
        val datas: List<Goods?> = selectedGoodsListAdapter.getData()
        goods_price.text = transNum(totalMaterialPrice.toString()) + "元"
        mViewModel?.totalMaterialPrice = totalMaterialPrice
        if (datas.size > 0) {
            goods_price.visibility = View.VISIBLE
            goods_price_str.visibility = View.VISIBLE
        } else {
            goods_price.visibility = View.GONE
            goods_price_str.visibility = View.GONE
        }
    }

    /**
     * Same pattern for services. The total is stored on the view model and the row is shown only
     * while the service list is non-empty.
     */
    private fun calculateServicePrice(totalServicePrice: Float) {
        val services = mServiceListAdapter.getData()
        mViewModel?.totalServicePrice = totalServicePrice
        service_price.text = transNum(totalServicePrice.toString()) + "元"
        if (services.size > 0) {
            service_price_str.visibility = View.VISIBLE
            service_price.visibility = View.VISIBLE
        } else {
            service_price_str.visibility = View.GONE
            service_price.visibility = View.GONE
        }
    }

    // 维修人员
    private lateinit var mStaffSelectedListAdapter: StaffSelectedListAdapter

    /**
     * Results are handled only for RESULT_OK. Codes: 1 goods, 2 camera, 3 staff, 4 services, 5
     * annotated photo. super is called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                3 -> {
                    val res =
                        data?.extras?.getSerializable("selectedStaff") as ArrayList<Staff>?
                    if (res != null && res.size > 0) {
                        // A null or empty staff result leaves the current staff list unchanged.
                        mStaffSelectedListAdapter.setData(res)
                    }
                }
                1 -> {
                    val res =
                        data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>?
                    mViewModel?.byListCalServiceAndMaterialPrice(
                        mServiceListAdapter.getData(),
                        res ?: ArrayList()
                    )
                }
                2 -> onPicTacked()
                5 -> picCompressed(data?.getStringExtra("key_image_path"))
                4 -> {
                    val res =
                        data?.extras?.getSerializable("selectedService") as ArrayList<Service>?
                    val totalServicePrice = data?.extras?.getFloat("totalServicePrice") ?: 0f
                    if (res != null && res.size > 0) {
                        mServiceListAdapter.setData(res)
                        calculateServicePrice(totalServicePrice)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the image viewer at the tapped index. It passes the tapped row's on-screen x and y as
     * "location" and all image paths as one string from getDataStr.
     */
    fun imageItemClickListener(position: Int) {
        val screens = IntArray(2)
        // getChildAt indexes the views currently attached to the RecyclerView, so the position is
        // treated as a visible child index.
        val itemView = rc_image_container.getChildAt(position)
        itemView.getLocationOnScreen(screens)
        val intent = Intent(this@DoorToDoorServiceActivity, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", inputImageAdapter.getDataStr()!!)
        intent.putExtra("location", screens)
        startActivity(intent)
    }

    /**
     * Animation settings handed to the picture selector in showPhotoSelectedDialog.
     */
    private val mWindowAnimationStyle: PictureWindowAnimationStyle =
        PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    // 选择或拍摄图片
    private fun showPhotoSelectedDialog() {
        val photoSelectedDialog = PhotoSelectedDialog(this)
        photoSelectedDialog.show()
            .addAlbumClickListener {
                val model = PictureSelector.create(this@DoorToDoorServiceActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                    .isWeChatStyle(false)
                    .isUseCustomCamera(true)
                    .isPageStrategy(true)
                    .setRecyclerAnimationMode(animationMode)
                    .isWithVideoImage(true)
                    .isMaxSelectEnabledMask(true)
                    .maxSelectNum(9 - inputImageAdapter.getImageNum())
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
                model.forResult(MyResultCallback(inputImageAdapter))
            }
            .addTakePicListener {
                // Without the permission this tap only triggers the request, and the camera is not
                // opened on this path.
                if (checkPermission(this@DoorToDoorServiceActivity, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(
                        this@DoorToDoorServiceActivity,
                        arrayOf(Manifest.permission.CAMERA)
                    )
                }
            }
    }

    /**
     * Holds the adapter weakly, so a pending picker callback does not keep the adapter alive. If
     * it has been collected, the result is dropped.
     */
    private inner class MyResultCallback internal constructor(adapter: ReportRepairImageAdapter?) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<ReportRepairImageAdapter?>

        override fun onResult(result: MutableList<LocalMedia>) {
            val selectList = ArrayList<String?>()
            for (media in result) {
                // compressPath may be null; the nulls are filtered out before the paths are added.
                selectList.add(media.compressPath)
            }
            val mAdapter = mAdapterWeakReference.get()
            mAdapter?.addImages(selectList.filterNotNull())
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }

    /**
     * Set by openCamera and read by onPicTacked after the camera returns under request code 2.
     */
    private var takePicFile: File? = null

    /**
     * 打开相机
     */
    private fun openCamera() {
        // The capture app writes into the file created here through the URI from getUriForFile,
        // with read permission granted on the intent.
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        imageCaptureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT, getUriForFile(
                this@DoorToDoorServiceActivity,
                takePicFile!!
            )
        )
        startActivityForResult(imageCaptureIntent, 2)
    }

    /**
     * After a capture, the photo goes to GraffitiActivity for annotation with a paint size of 10
     * and the stored user name. Its result returns under request code 5.
     */
    private fun onPicTacked() {
        if (takePicFile != null) {
            val picPath = takePicFile!!.absolutePath
            if (picPath != null) {
                val mGraffitiParams = GraffitiParams()
                mGraffitiParams.mUserName = PreferenceManager.userName
                mGraffitiParams.mImagePath = picPath
                mGraffitiParams.mPaintSize = 10f
                GraffitiActivity.startActivityForResult(
                    this@DoorToDoorServiceActivity,
                    mGraffitiParams,
                    5
                )
            }
        }
    }

    /**
     * Receives the annotated image path; a null or empty path is ignored, so the non-null
     * assertion below only runs on a real value.
     */
    fun picCompressed(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        inputImageAdapter.addImage(path!!)
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    /**
     * Title string supplied to BaseActivity for this screen.
     */
    override fun setTitle(): String {
        return "维修内容"
    }
}
