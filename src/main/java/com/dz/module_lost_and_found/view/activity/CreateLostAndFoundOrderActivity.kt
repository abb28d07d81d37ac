/*
 * Builds the screen for recording a found item, or for editing an existing record when the
 * launching intent carries an "order" extra. initData fills defaults and registers LiveData
 * observers on the view model. The presence of the view model's order value decides create mode or
 * edit mode throughout the class. On send, the form is validated and any local images are uploaded
 * first; the netImageList observer then joins the returned URLs and calls saveLostProperty or
 * updateProperty. A success response is posted on EventBus. Images come from the gallery picker or
 * the camera, and each one is added to the grid adapter.
 */
package com.dz.module_lost_and_found.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.isMobile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.home.Project
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.GoodsType
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.view.adapter.InputImageAdapter
import com.dz.module_lost_and_found.view.adapter.LocationPopAdapter
import com.dz.module_lost_and_found.view.dialog.GoodsTypeSelectedDialog
import com.dz.module_lost_and_found.view.dialog.ProjectSelectedDialog
import com.dz.module_lost_and_found.viewModel.CreateLostAndFoundOrderViewModel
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
import kotlinx.android.synthetic.main.activity_module_lost_and_found_create.*
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

/**
 * Registered as the click listener for the send, reset, project, time, goods-type and
 * receive-address views; onClick dispatches on the view id.
 */
class CreateLostAndFoundOrderActivity : BaseActivity<CreateLostAndFoundOrderViewModel>(),
    View.OnClickListener {
    /**
     * Passed to the gallery picker together with animationMode, so both settings apply only to the
     * album flow.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION//动画模式

    /**
     * Holds the picked image paths and the remote URLs echoed from an existing record. Validation,
     * upload and the "n/9" counter all read it.
     */
    private var inputImageAdapter: InputImageAdapter? = null
    /**
     * Set by openCamera before the camera starts and read back in onActivityResult, because the
     * captured image is written to this file rather than returned in the intent.
     */
    private var takePicFile: File? = null

    override fun createViewModule(): CreateLostAndFoundOrderViewModel {
        return ViewModelProvider(this).get(CreateLostAndFoundOrderViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_lost_and_found_create
    }

    override fun initView() {
        // Three-column grid; the adapter itself supplies the add tile and the image tiles.
        input_image_container.layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        input_image_container.adapter = inputImageAdapter
        // The add tile opens the album-or-camera chooser; item clicks open a viewer, and deletions
        // go to imageDeleteListener.
        inputImageAdapter?.setOnAddImageListener { showPhotoSelectedDialog() }
        inputImageAdapter?.setOnImageItemClickListener {
            imageItemClickListener(it)
        }
        inputImageAdapter?.setOnDeleteImageListener{
            imageDeleteListener(it)
        }
        // Only afterTextChanged does work. It caps the extra info at 200 characters.
        extra_info.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // When the text exceeds 200, it is trimmed and then cut to 200. The setText call
                // fires this watcher again, but the new length is at most 200, so there is no
                // second rewrite and no loop.
                if (extra_info.length() > 200) {
                    extra_info.setText(extra_info.text.toString().trim().take(200))
                }
            }
        })
        // Gaining focus opens the address popup anchored on the address_line view. A click while
        // the field already has focus opens it again through onClick.
        tv_receive_address.setOnFocusChangeListener { p0, hasFocus ->
            if (hasFocus) {
                val view = findViewById<View>(R.id.address_line)
                showLocationSelectedDialog(view)
            }
        }
        send.setOnClickListener(this)
        reset.setOnClickListener(this)
        tv_project.setOnClickListener(this)
        tv_pickup_time.setOnClickListener(this)
        tv_goods_type.setOnClickListener(this)
        tv_receive_address.setOnClickListener(this)

    }

    /**
     * Shows a dropdown of pickup addresses from the view model's locationList. Choosing a row
     * writes that row's address into the receive-address field.
     */
    private fun showLocationSelectedDialog(view: View) {
        val popView: View = View.inflate(this, R.layout.pop_lost_and_found_type, null)
        // The popup is as wide as the anchor view, and its height wraps the list.
        val popWindow = PopupWindow(view.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.contentView = popView
        popWindow.isOutsideTouchable = true
        // Showing is deferred with post, so it runs after the current UI pass rather than while
        // the focus or click event is still being handled.
        view.post {
            popWindow.showAsDropDown(view)
        }
        val rcContainer = popView.findViewById<RecyclerView>(R.id.rc_container)
        val bgView = popView.findViewById<View>(R.id.view_bg)
        rcContainer.layoutManager = LinearLayoutManager(this)
        // If locationList has no value yet, no adapter is created and the popup shows an empty
        // list.
        val rvAdapter = mViewModel?.locationList?.value?.let { LocationPopAdapter(this, it) }
        rcContainer.adapter = rvAdapter
        rcContainer.isNestedScrollingEnabled = false
        bgView.setOnClickListener { popWindow.dismiss() }
        // The position indexes the same locationList value the adapter was built from.
        rvAdapter?.setOnItemSelectedListener { position ->
            val etLocation = findViewById<EditText>(R.id.tv_receive_address)
            etLocation.setText(mViewModel?.locationList?.value?.get(position)?.address)
            popWindow.dismiss()
        }
    }

    /**
     * Pickup time, picker name and phone default to the current time and to the stored user's name
     * and account. In edit mode, setOrderView overwrites them later.
     */
    override fun initData() {
        tv_pickup_time.text = gety_m_d_h_m_s_String(System.currentTimeMillis())
        tv_pickup_name.setText(PreferenceManager.userName)
        tv_connect_phone.setText(PreferenceManager.account)
        // A non-null Serializable "order" extra switches the screen to edit mode. Only its id is
        // used here, to fetch full details.
        val bundle = intent.extras
        val order = bundle?.getSerializable("order")
        if (order != null) {
            order as LostAndFoundOrder
            mViewModel?.getDetails(order.id)
        }
        // Observers are registered after getDetails is called. LiveData delivers the latest value
        // when an observer starts, so a detail result that arrived earlier is still applied.
        observeProjectList()
        observeNetImageList()
        observeGoodsTypeList()
        observeIfResponseSucceed()
        observeFailureMessage()
        observeOrder()
    }

    /**
     * 观察订单,方便回显
     */
    private fun observeOrder() {
        // Each order value refills the form, so the view model's order acts as the edit-mode
        // record.
        mViewModel?.order?.observe(this, { order ->
            setOrderView(order)
        })
    }

    /**
     * 回显界面
     */
    private fun setOrderView(order: LostAndFoundOrder) {
        // Copies every form field from the loaded record and switches the title text.
        tv_project.text = order.projectName
        tv_goods_name.setText(order.name)
        tv_goods_type.text = order.itemCategoryName
        tv_off_the_shelf_time.setText("${order.timeLimit}")
        tv_pickup_name.setText(order.pickerName)
        tv_connect_phone.setText(order.pickerPhone)
        tv_pickup_address.setText(order.pickupAddress)
        tv_pickup_time.text = order.pickupTime
        extra_info.setText(order.pickupInfo)
        tv_receive_address.setText(order.receivePropertyAddress)
        tv_receive_phone.setText(order.receivePropertyPhone)
        tv_title.text = "修改"
        // Only the category id and name come from the record; every other GoodsType argument is a
        // placeholder. This keeps validation satisfied without a category lookup.
        mViewModel?.selectedGoodsType = GoodsType(
            order.itemCategoryId,
            order.itemCategoryName,
            0,
            false,
            0,
            0,
            0,
            0,
            "",
            ArrayList(),
            false
        )
        // A Project with only the id and name set, which is enough for the selectedProject null
        // check in beginEdit.
        val project = Project()
        project.id = order.projectId
        project.name = order.projectName
        mViewModel?.selectedProject = project
        //图片
        if (!TextUtils.isEmpty(order.pickUpImgUrls)) {
            // The stored image URLs are comma-separated. Each one becomes a grid entry, and
            // beginEdit later treats entries containing "http" as already uploaded.
            val picOrder = order.pickUpImgUrls?.split(",")
            inputImageAdapter?.addImages(picOrder!!)
            val tvInputImage = findViewById<TextView>(R.id.tv_input_image)
            // The counter shows the adapter's image count against the fixed limit of 9; the
            // gallery's maxSelectNum enforces the same limit.
            tvInputImage.text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
        }
        // Reloads categories and addresses for the echoed project. The goods-type observer skips
        // its auto-pick while an order exists, so the echoed category stays.
        mViewModel?.getComplaintCategoryList()
        mViewModel?.listPickupAddress()
    }

    private fun observeFailureMessage() {
        // Any failure only closes the loading dialog. The form keeps its contents, so the user can
        // press send again.
        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
        })
    }

    private fun observeIfResponseSucceed() {
        // Every response closes the loading dialog, but only code "200" posts the response on
        // EventBus and shows the success view.
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                // The data field is overwritten with "60000" before the response object is posted.
                it.data = "60000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    private fun observeGoodsTypeList() {
        // A new category list triggers the auto-pick in create mode only. Edit mode keeps the
        // category echoed from the record.
        mViewModel?.goodsTypeList?.observe(this, {
            val order = mViewModel?.order?.value
            if (order == null) {
                getFirstChildItem(it)
            }

        })
    }

    /**
     * Recursively follows the first element at each level until it reaches an entry without
     * children, then selects that entry. For example, with [A(children B, C)] and B having no
     * children, B is selected, and its name and timeLimit fill the fields. A null or empty list
     * selects nothing.
     */
    private fun getFirstChildItem(goodsTypes: ArrayList<GoodsType>?) {
        if (goodsTypes == null || goodsTypes.size == 0) {
            return
        } else {
            if (goodsTypes[0].childList.size == 0) {
                mViewModel?.selectedGoodsType = goodsTypes[0]
                findViewById<TextView>(R.id.tv_goods_type).text = goodsTypes[0].name
                tv_off_the_shelf_time.setText("${goodsTypes[0].timeLimit}")
            } else {
                getFirstChildItem(goodsTypes[0].childList)
            }
        }
    }

    private fun observeProjectList() {
        // Fires with the project list. In create mode, when the list is non-empty, the first
        // project becomes the selection and fills the receive phone and address.
        mViewModel?.projectList?.observe(this, {
            if (it.size > 0) {
                val order = mViewModel?.order?.value
                if (order == null) {
                    mViewModel?.selectedProject = it[0]
                    findViewById<TextView>(R.id.tv_project).text = mViewModel?.selectedProject?.name
                    tv_receive_phone.setText(mViewModel?.selectedProject?.phone)
                    tv_receive_address.setText(mViewModel?.selectedProject?.address)
                    //这里才能获取到项目所以必须在这里初始化数据
                    mViewModel?.getComplaintCategoryList()
                    mViewModel?.listPickupAddress()
                }
            }
        })
    }


    /**
     * Runs after uploadMultiType finishes, and completes either path of the send flow. The
     * returned files are folded into two comma-joined strings.
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, {
            var urlList: String? = null
            var thumbnailUrlList: String? = null
            // The first element starts each string, and every later one is appended after a comma.
            // With two files whose url values are u1 and u2, thumbnailUrlList becomes "u1,u2". An
            // empty result leaves both strings null.
            for (file: FileBean in it) {
                urlList = if (urlList == null)
                    file.thumbImgUrl else "$urlList,${file.thumbImgUrl}"
                thumbnailUrlList = if (thumbnailUrlList == null)
                    file.url else "$thumbnailUrlList,${file.url}"
            }
            // With no loaded record this is a create, and the joined strings are passed as the
            // image arguments of saveLostProperty.
            val order = mViewModel?.order?.value
            if(order == null){
                mViewModel?.saveLostProperty(
                    tv_goods_name.text.toString().trim(),
                    tv_off_the_shelf_time.text.toString().trim(),
                    tv_pickup_name.text.toString().trim(),
                    tv_connect_phone.text.toString().trim(),
                    tv_pickup_address.text.toString().trim(),
                    tv_pickup_time.text.toString().trim(),
                    extra_info.text.toString().trim(),
                    tv_receive_address.text.toString().trim(),
                    tv_receive_phone.text.toString().trim(),
                    thumbnailUrlList,
                    urlList
                )

            }else{
                // In edit mode, only new images were uploaded, so the record's existing URL
                // strings are put in front of the new ones. For example, with existing "e1" and
                // new "n1", the result is "e1,n1". imageDeleteListener has already removed any
                // deleted entries from these stored strings.
                if(!TextUtils.isEmpty(mViewModel?.order?.value?.pickUpImgUrls)){
                    thumbnailUrlList = "${mViewModel?.order?.value?.pickUpImgUrls},$thumbnailUrlList"
                }
                if(!TextUtils.isEmpty(mViewModel?.order?.value?.pickUpThumbImgUrls)){
                    urlList = "${mViewModel?.order?.value?.pickUpThumbImgUrls},$urlList"
                }
                mViewModel?.updateProperty(
                    tv_goods_name.text.toString().trim(),
                    tv_off_the_shelf_time.text.toString().trim(),
                    tv_pickup_name.text.toString().trim(),
                    tv_connect_phone.text.toString().trim(),
                    tv_pickup_address.text.toString().trim(),
                    tv_pickup_time.text.toString().trim(),
                    extra_info.text.toString().trim(),
                    tv_receive_address.text.toString().trim(),
                    tv_receive_phone.text.toString().trim(),
                    thumbnailUrlList,
                    urlList
                )

            }

        })
    }

    override fun onClick(view: View?) {
        // Send creates or edits depending on whether a record was loaded. The other ids open their
        // pickers or reset the form.
        when (view?.id) {
            R.id.send -> {
                val order = mViewModel?.order?.value
                if(order == null){
                    beginSend()
                }else{
                    beginEdit()
                }

            }
            R.id.reset -> beginReset()
            R.id.tv_project -> selectedProject()
            R.id.tv_pickup_time -> selectedTime()
            R.id.tv_goods_type -> {
                showGoodsTypeDialog()
            }
            R.id.tv_receive_address -> {
                showLocationSelectedDialog(address_line)
            }
        }
    }

    /**
     * Runs the same checks, in the same order, as beginSend, stopping at the first failure with a
     * snackbar message. Phone fields must also pass isMobile.
     */
    private fun beginEdit() {

        if (mViewModel?.selectedProject == null) {
            snackBar("请选择项目")
            return
        }
        if (tv_goods_name.text.toString().isEmpty()) {
            snackBar("请输入物品名称")
            return
        }
        if (tv_off_the_shelf_time.text.toString().isEmpty()) {
            snackBar("请输入自动下架天数")
            return
        }
        if (tv_pickup_name.text.toString().isEmpty()) {
            snackBar("请输入拾取人姓名")
            return
        }
        if (tv_connect_phone.text.toString().isEmpty()) {
            snackBar("请输入拾取人联系方式")
            return
        }
        if (!tv_connect_phone.text.toString().isMobile()) {
            snackBar("请输入正确的联系方式")
            return
        }
        if (tv_receive_phone.text.toString().isEmpty()) {
            snackBar("请输入领取联系方式")
            return
        }
        if (!tv_receive_phone.text.toString().isMobile()) {
            snackBar("请输入正确的领取联系方式")
            return
        }
        if (tv_pickup_address.text.toString().isEmpty()) {
            snackBar("请输入拾取地点")
            return
        }
        if (tv_receive_address.text.toString().isEmpty()) {
            snackBar("请输入领取地点")
            return
        }

        // The loading dialog stays up until a success or failure observer closes it.
        showLoadingDialog("上传中...")
        //只上传本地新增的图片
        val imageList: ArrayList<String> = inputImageAdapter?.getDataList()!!
        val compressedList: ArrayList<String> = ArrayList()
        // Entries containing "http" are treated as remote images that are already stored in the
        // record. Everything else is a local path that needs uploading.
        for (str: String in imageList) {
            if(!str.contains("http")){
                compressedList.add(str)
            }
        }
        // When there are new local images, the update waits for the upload and continues in the
        // netImageList observer. Otherwise, the record's current URL strings are sent unchanged.
        if (compressedList.size > 0) {
            mViewModel?.uploadMultiType(compressedList)
        } else {
            //没有新图片，就直接修改物品
            mViewModel?.updateProperty(
                tv_goods_name.text.toString().trim(),
                tv_off_the_shelf_time.text.toString().trim(),
                tv_pickup_name.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                tv_pickup_address.text.toString().trim(),
                tv_pickup_time.text.toString().trim(),
                extra_info.text.toString().trim(),
                tv_receive_address.text.toString().trim(),
                tv_receive_phone.text.toString().trim(),
                mViewModel?.order?.value?.pickUpImgUrls,
                mViewModel?.order?.value?.pickUpThumbImgUrls
            )
        }
    }

    /**
     * Keeps the loaded record's stored image strings in step with the grid after a deletion. It
     * does nothing in create mode, or when either stored string is null.
     */
    internal fun imageDeleteListener(imgUrl: String) {
        mViewModel?.order?.value ?: return
        val url = mViewModel?.order?.value?.pickUpImgUrls ?: return
        val thumbUrl = mViewModel?.order?.value?.pickUpThumbImgUrls ?: return
        // Both strings are split on commas into mutable lists so that single entries can be
        // removed and the rest re-joined.
        val list = ArrayList<String>(url.split(","))
        val thumbList = ArrayList<String>(thumbUrl.split(","))

        // Removes the last matching original URL, if any. A duplicate URL earlier in the string
        // stays.
        val index = list.lastIndexOf(imgUrl)
        if(index != -1){
            list.removeAt(index)
        }
        var thumbIndex = -1
        // A thumbnail matches when removing its "-thumbnail" marker gives imgUrl. For example,
        // "x/p-thumbnail.jpg" splits into "x/p" and ".jpg", which rejoin as "x/p.jpg". The last
        // match wins, and an entry without the marker is compared as it is.
        thumbList.forEachIndexed { i, s ->
            // 缩略图地址去掉"-thumbnail"后与原图地址比较
            val list = if (s.contains("-thumbnail")) s.split("-thumbnail") else arrayListOf(s, "")
            if(list[0] + list[1] == imgUrl){
                thumbIndex = i
            }
        }
        if(thumbIndex != -1){thumbList.removeAt(thumbIndex)}
        // Writing the values back mutates the order object in place without posting a new LiveData
        // value, so the form is not refilled. An emptied list is stored as null rather than as an
        // empty string.
        mViewModel?.order?.value?.pickUpThumbImgUrls = if(thumbList.isEmpty()) null else thumbList.joinToString(",")
        mViewModel?.order?.value?.pickUpImgUrls = if(list.isEmpty()) null else list.joinToString(",")
    }

    private fun showGoodsTypeDialog() {

        // Does nothing until a category list has been loaded.
        mViewModel?.goodsTypeList!!.value ?: return
        GoodsTypeSelectedDialog(this, mViewModel?.goodsTypeList?.value!!)
            .show()
            .setOnGoodsTypeSelectedListener {
                mViewModel?.selectedGoodsType = it
                findViewById<TextView>(R.id.tv_goods_type).text = it.name
                tv_off_the_shelf_time.setText("${it.timeLimit}")
            }
    }

    private fun selectedProject() {
        // Does nothing until a project list has been loaded. Picking a project refills the receive
        // phone and address and then reloads everything that depends on the project.
        mViewModel?.projectList!!.value ?: return
        ProjectSelectedDialog(this, mViewModel?.projectList?.value!!)
            .show()
            .setOnProjectSelectedListener {
                mViewModel?.selectedProject = it
                findViewById<TextView>(R.id.tv_project).text = it.name
                tv_receive_phone.setText(it.phone)
                tv_receive_address.setText(it.address)
                //重新加载所有依赖项目的数据
                mViewModel?.selectedGoodsType = null
                tv_goods_type.text = ""
                tv_off_the_shelf_time.setText("")
                mViewModel?.goodsTypeList?.value = ArrayList()
                mViewModel?.getComplaintCategoryList()
                mViewModel?.listPickupAddress()
            }
    }

    private fun selectedTime() {
        // Builds a "year-month-day hour:minute:00" string from the picker values and accepts it
        // only if it is not later than now.
        MinuteSelectedDialog(this)
            .show()
            .setOnSureClickListener { y, m, d, h, minute ->
                val year = y.substring(0, y.length - 1)
                // The last character of each picked string is dropped before the number is used.
                val month = m.substring(0, m.length - 1)
                val day = d.substring(0, d.length - 1)
                val hour = h.substring(0, h.length - 1)
                val minuteS = minute.substring(0, minute.length - 1)
                // Single-digit parts are zero-padded, so an hour of "7" becomes "07", giving a
                // fixed-width time string that getTimeTwo parses.
                val m1 = if (month.length == 1) "0$month" else month
                val d1 = if (day.length == 1) "0$day" else day
                val h1 = if (hour.length == 1) "0$hour" else hour
                val minute1 = if (minuteS.length == 1) "0$minuteS" else minuteS
                val pickupTime = "$year-$m1-$d1 $h1:$minute1:00"
                // A future time is rejected and clears the field. The field then fails no check,
                // because beginSend and beginEdit do not validate the pickup time.
                if (getTimeTwo(pickupTime) > System.currentTimeMillis()) {
                    snackBar("只能选择过去时间,请重新选择")
                    tv_pickup_time.text = ""
                    return@setOnSureClickListener
                }
                tv_pickup_time.text = pickupTime
            }
    }

    /**
     * Clears every field and both selections, then puts back the same defaults that initData and
     * the project observer apply. The view model's order is not touched, so send still edits when
     * a record was loaded.
     */
    private fun beginReset() {
        tv_project.text = ""
        tv_goods_name.setText("")
        tv_goods_type.text = ""
        tv_off_the_shelf_time.setText("")
        tv_pickup_name.setText("")
        tv_connect_phone.setText("")
        tv_pickup_address.setText("")
        tv_pickup_time.text = ""
        extra_info.setText("")
        tv_receive_address.setText("")
        tv_receive_phone.setText("")
        mViewModel?.selectedProject = null
        mViewModel?.selectedGoodsType = null
        tv_pickup_time.text = gety_m_d_h_m_s_String(System.currentTimeMillis())
        tv_pickup_name.setText(PreferenceManager.userName)
        tv_connect_phone.setText(PreferenceManager.account)
        // getOrNull leaves the project null when the list is empty or not loaded, and beginSend
        // then asks the user to pick one.
        mViewModel?.selectedProject = mViewModel?.projectList?.value?.getOrNull(0)
        tv_project.text = mViewModel?.selectedProject?.name
        tv_receive_phone.setText(mViewModel?.selectedProject?.phone)
        tv_receive_address.setText(mViewModel?.selectedProject?.address)
        mViewModel?.getComplaintCategoryList()
    }

    /**
     * Checks the project and the required fields in the same order as beginEdit. After that, every
     * grid entry is uploaded, because a new record has no stored images.
     */
    private fun beginSend() {

        if (mViewModel?.selectedProject == null) {
            snackBar("请选择项目")
            return
        }
        if (tv_goods_name.text.toString().isEmpty()) {
            snackBar("请输入物品名称")
            return
        }
        if (tv_off_the_shelf_time.text.toString().isEmpty()) {
            snackBar("请输入自动下架天数")
            return
        }
        if (tv_pickup_name.text.toString().isEmpty()) {
            snackBar("请输入拾取人姓名")
            return
        }
        if (tv_connect_phone.text.toString().isEmpty()) {
            snackBar("请输入拾取人联系方式")
            return
        }
        if (!tv_connect_phone.text.toString().isMobile()) {
            snackBar("请输入正确的联系方式")
            return
        }
        if (tv_receive_phone.text.toString().isEmpty()) {
            snackBar("请输入领取联系方式")
            return
        }
        if (!tv_receive_phone.text.toString().isMobile()) {
            snackBar("请输入正确的领取联系方式")
            return
        }
        if (tv_pickup_address.text.toString().isEmpty()) {
            snackBar("请输入拾取地点")
            return
        }
        if (tv_receive_address.text.toString().isEmpty()) {
            snackBar("请输入领取地点")
            return
        }

        showLoadingDialog("上传中...")
        val imageList: ArrayList<String>? = inputImageAdapter?.getDataList()
        //有图片先上传图片
        if (imageList!!.size > 0) {
            // The save continues in the netImageList observer once the upload finishes. Without
            // images, saveLostProperty is called with only the nine text fields.
            mViewModel?.uploadMultiType(imageList)
        } else {
            //没有上传图片，就直接开始新增物品
            mViewModel?.saveLostProperty(
                tv_goods_name.text.toString().trim(),
                tv_off_the_shelf_time.text.toString().trim(),
                tv_pickup_name.text.toString().trim(),
                tv_connect_phone.text.toString().trim(),
                tv_pickup_address.text.toString().trim(),
                tv_pickup_time.text.toString().trim(),
                extra_info.text.toString().trim(),
                tv_receive_address.text.toString().trim(),
                tv_receive_phone.text.toString().trim()
            )
        }

    }

    /**
     * Opens ImageScanActivity at the tapped index, passing the tile's on-screen coordinates and
     * the adapter's image string.
     */
    internal fun imageItemClickListener(position: Int) {
        //查看图片点击事件
        val location = IntArray(2)
        // The grid child at the given index supplies the on-screen location that is written into
        // the two-element array.
        val chosenView = input_image_container.getChildAt(position) //获取view
        chosenView.getLocationOnScreen(location) //获取坐标值,获取的是相对于屏幕的绝对坐标
        val intent = Intent(this@CreateLostAndFoundOrderActivity, ImageScanActivity::class.java)
        intent.putExtra("position", position) //当前点击的图片位置
        intent.putExtra("imgUrl", inputImageAdapter?.getDataStr()!!)
        intent.putExtra("location", location) //当前点击的view的坐标
        startActivity(intent)
    }

    private fun showPhotoSelectedDialog() {

        // Shows the source chooser. The album branch opens the picker configured below, and the
        // camera branch checks the CAMERA permission first.
        PhotoSelectedDialog(this)
            .show()
            .addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
                override fun albumClick() {//选择相册

                    PictureSelector.create(this@CreateLostAndFoundOrderActivity)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .setPictureUIStyle(
                            PictureSelectorUIStyle.ofSelectTotalStyle()
                        )//相册的主题样式,支持动态设置
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                        .isWeChatStyle(false)
                        .isUseCustomCamera(true)
                        .isPageStrategy(true)
                        .setRecyclerAnimationMode(animationMode)
                        .isWithVideoImage(true) //支持图片+视频
                        .isMaxSelectEnabledMask(true)
                        .maxSelectNum(9-inputImageAdapter?.getImageNum()!!)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .maxVideoSelectNum(1)//视频最大选择数
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false) //未选择数据时拦截按钮是否相应
                        .closeAndroidQChangeWH(true)//Android 10以下拍照时是否校对宽高
                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) //Android 10以下选择视频时是否校对宽高
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向不限
                        .isOriginalImageControl(false) //原图   true：展示原图按钮、点击抉择结果不会保留,false：不展示原图按钮,点击按钮结果会自动保留
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .isSingleDirectReturn(true) //单选模式下是否直接返回
                        .isPreviewImage(true) //是否可预览图片
                        .isPreviewVideo(true) //是否可预览视频
                        .isEnablePreviewAudio(false) //是否可播放音频
                        .isCamera(false) //相机
                        .isZoomAnim(true) //开启图片选中缩放动效  默认：true
                        .isEnableCrop(false)//是否裁剪
                        .isCompress(true)//是否压缩
                        .compressQuality(40)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(false)//同步or异步
                        .withAspectRatio(3, 2)//裁剪比例
                        .hideBottomControls(false)// 展示底下布局
                        .isGif(false) //gif
                        .freeStyleCropEnabled(true) //不是固定的 可以拖动 伸缩
                        .circleDimmedLayer(false) //圆形剪切
                        .showCropFrame(false) //裁剪框可拖动边框
                        .showCropGrid(false)
                        .isOpenClickSound(false)//开启点击声音
                        .selectionData(null)
                        .cutOutQuality(90)//裁剪图片质量
                        .minimumCompressSize(100) //压缩的图片的最小大小 100kb
                        .forResult(MyResultCallback(inputImageAdapter))//结果回调

                }

            })
            .addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
                // When the permission is missing, the camera is not opened; the request is made
                // and the user has to tap again.
                override fun takePic() {
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        requestPermission(arrayOf(Manifest.permission.CAMERA))
                    }
                }
            })
    }

    /**
     * 开启相机
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The output file is created before launch, and its content URI goes into EXTRA_OUTPUT, so
        // the full-size photo is written there.
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            getUriForFile(this, takePicFile!!)
        )
        // Request code 4 is matched in onActivityResult, which reads takePicFile.
        startActivityForResult(intent, 4) //拍照请求码
    }

    /**
     * 拍摄后进入涂鸦板
     */
    private fun onPicTacked() {
        // Opens the drawing screen on the captured file with request code 5, whose result path is
        // handled in onActivityResult. It returns early when no photo file exists.
        val imagePath = takePicFile?.absolutePath ?: return
        val params = GraffitiParams()
        params.mUserName = PreferenceManager.userName
        params.mImagePath = imagePath
        params.mPaintSize = 10f
        GraffitiActivity.startActivityForResult(
            this,
            params,
            5 //涂鸦请求码
        )
    }

    /**
     * 图片处理完之后回调
     */
    fun picCompressed(path: String?) {
        // Null or empty paths are ignored. Otherwise, one image is added and the "n/9" counter is
        // refreshed.
        if (path.isNullOrEmpty())
            return
        inputImageAdapter?.addImage(path)
        val tvInputImage = findViewById<TextView>(R.id.tv_input_image)
        tvInputImage.text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
    }

    /**
     * Receives the gallery picker's result. Being an inner class, it can also reach the activity's
     * views.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        /**
         * The adapter is held weakly, so a result arriving after the adapter is gone adds nothing.
         */
        private val mAdapterWeakReference: WeakReference<InputImageAdapter?>

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }

        /**
         * Each picked item contributes its compressPath, since the picker is configured with
         * isCompress(true). All paths are added to the adapter in a single call.
         */
        override fun onResult(result: MutableList<LocalMedia>) {
            val localList = ArrayList<String>()
            for (media in result) {
                val compressPath = media.compressPath
                localList.add(compressPath)
            }
            mAdapterWeakReference.get()?.addImages(localList)
            val tvInputImage = findViewById<TextView>(R.id.tv_input_image)
            // The counter reads the activity's own adapter field, not the weak reference.
            tvInputImage.text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"

        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results fall through straight to the superclass.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // The camera returns no path, so the photo is read from takePicFile and compressed
                // at quality 40 before it is added.
                4 -> { //拍摄
                    val imagePath = takePicFile?.absolutePath
                    val ivFile = imagePath?.let { compress(it, 40, false) }
                    ivFile?.absolutePath?.let { picCompressed(it) }
                }
                // The drawing screen returns the edited image path under "key_image_path". A null
                // or empty path is ignored by picCompressed.
                5 -> { //涂鸦后
                    data ?: return
                    val imagePath = data.getStringExtra("key_image_path")
                    picCompressed(imagePath)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Enables the base activity's status bar and title bar. setTitle supplies the create-mode
     * title, and setOrderView replaces it in edit mode.
     */
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String? {
        return "发布失物"
    }

}
