/*
 * A form screen collects a project, organization, staff member, certificate type, number, validity
 * range and up to nine images, then hands them to the view model to save. Project selection drives
 * the chain: the first loaded project is picked automatically, its organization list is fetched
 * and the first organization picked, and LiveData observers mirror each choice into a TextView.
 * Images are uploaded one at a time through the view model, and the resulting URLs are added to
 * the grid adapter. An ImageViewer placed over the layout previews those images. save() reads the
 * LiveData selections and form fields, checks them in a fixed order and only then fills the view
 * model and calls saveCentify().
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.dialog.SelectImageDialog
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.adapter.SelectImageAdapter
import com.example.module_schedule.R
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.viewmodule.CentifyAddViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.Utils
import com.luck.picture.lib.viewer.ViewData

class AddCertifyActivity : BaseActivity<CentifyAddViewModel>() {
    /**
     * Upper bound on images in the grid; it is passed to the adapter and used to work out how many
     * more images the picker may return.
     */
    val maxNum: Int = 9

    private lateinit var mAdapter: SelectImageAdapter
    /**
     * Preview entries are rebuilt on each thumbnail tap, one per image, and later patched by the
     * viewer's item-changed listener.
     */
    private var mVdList: ArrayList<ViewData>? = null
    private var imageViewer: ImageViewer? = null
    override fun getLayoutId(): Int = R.layout.activity_add_cerrify

    override fun initView() {
        //选择项目
        findViewById<View>(R.id.v_add_project).setOnClickListener {
            showProjectDialog()
        }
        //选择组织
        findViewById<View>(R.id.v_add_org).setOnClickListener {
            showCompanyDialog()
        }
        //选人
        findViewById<TextView>(R.id.tv_select).setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("max", 1)
            // Passes the selected organization's id, which is null until an organization has been
            // chosen.
            intent.putExtra("orgId", getMViewModel()?.selectOrganiLive?.value?.id)
            // Request code 119 is matched in onActivityResult; with max set to 1, only the first
            // returned staff member is used.
            startActivityIfNeeded(intent, 119)
        }
        //选择证件类型
        findViewById<TextView>(R.id.tv_certify).setOnClickListener {
            showTypeDialog()
        }
        //选择开始时间
        findViewById<TextView>(R.id.tv_time_start).setOnClickListener {
            showDateDialog(findViewById(R.id.tv_time_start))
        }
        //选择结束时间
        findViewById<TextView>(R.id.tv_time_end).setOnClickListener {
            showDateDialog(findViewById(R.id.tv_time_end))
        }
        //保存
        findViewById<Button>(R.id.btn_save).setOnClickListener {
           save()
        }

        // The picker hands each chosen path to uploadImage; the upload result arrives later
        // through imagesListLive rather than here.
        val dialog = SelectImageDialog(this) { path ->
            getMViewModel()?.uploadImage(path)
        }

        findViewById<RecyclerView>(R.id.recycler_image_add).layoutManager =
            GridLayoutManager(this, 3)
        mAdapter = SelectImageAdapter(maxNum)
        // Starts the grid with no real images, so only the trailing add tile is shown.
        mAdapter.addImageData(ArrayList())
        findViewById<RecyclerView>(R.id.recycler_image_add).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler_image_add).isNestedScrollingEnabled = false

        //recyclerview的item添加点击的监听事件
        mAdapter.addChildClickViewIds(R.id.image)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val maxNum: Int = this.maxNum
            //判断当前position是否到了adapter条目的末尾
            if (position == mAdapter.getRealSize()) {
                //可选数量为最大数量减去已选数量
                dialog.setMaxNum(maxNum - mAdapter.getRealSize())
                //打开图片选择器
                dialog.showPhotoSelectedDialog()

            } else {
                //需要先初始化ViewData
                mVdList = ArrayList()

                //选中的某条条目中的ImageView控件在屏幕中的位置
                val location = IntArray(2)
                // The screen coordinates of the tapped child become the target position for every
                // preview entry built below.
                findViewById<RecyclerView>(R.id.recycler_image_add).getChildAt(position)
                    .getLocationOnScreen(location)


                for (url in mAdapter.getRealImageList()) {
                    val vData = ViewData()
                    vData.setImageSrc(url)
                    vData.setTargetWidth(Utils.dp2px(this, 80f))
                    vData.setTargetHeight(Utils.dp2px(this, 80f))
                    vData.setTargetX(location[0])
                    vData.setTargetY(location[1])
                    mVdList?.add(vData);
                }
                //viewData()为将view的坐标属性数据传入viewpager
                imageViewer?.viewData(mVdList)?.watch(position)
            }
        }

        // Must run before the following lines, because imageViewer stays null until addImageViewer
        // creates it, and the safe calls would then do nothing.
        addImageViewer()

        //设置加载器
        imageViewer?.overlayStatusBar(false)
            ?.imageLoader(PhotoLoader())
        // When the viewer pages to another image while getViewStatus() returns 3, the matching
        // grid child's screen position replaces that entry's target coordinates.
        imageViewer?.setOnItemChangedListener { position, drawee ->
            if (imageViewer!!.getViewStatus() == 3) {
                val childAt =
                    findViewById<RecyclerView>(R.id.recycler_image_add).getChildAt(position)
                val location = IntArray(2)
                childAt.getLocationOnScreen(location)

                mVdList?.also {
                    it[position].setTargetX(location[0]);
                    it[position].setTargetY(location[1])
                }
            }
        }

    }

    override fun initData() {
        // When the project list arrives, an empty result only shows a message; otherwise the first
        // project is selected, which triggers the organization load below.
        getMViewModel()?.projectLive?.observe(this) { it ->
            if (it.isNullOrEmpty()) {
                snackBar("没有项目数据")
                return@observe
            }
            getMViewModel()?.selectProjectLive?.value = it[0]
        }
        getMViewModel()?.selectProjectLive?.observe(this) { it ->
            //显示所选项目并加载其组织
            findViewById<TextView>(R.id.tv_project_add).text = it.name
            showLoadingDialog()
            // Loads organizations for the chosen project; on success the first one becomes the
            // selected organization, and on failure only the loading dialog is closed.
            getMViewModel()?.getProjectOrgList(
                it.id!!.toInt(),
                success = {
                    dismissLoadingDialog()
                    it?.firstOrNull()?.let { org -> getMViewModel()?.selectOrganiLive?.value = org }
                },
                mfail = {
                    dismissLoadingDialog()
                })
        }
        getMViewModel()?.selectOrganiLive?.observe(this) { it ->
            findViewById<TextView>(R.id.tv_org_add).text = it.name
        }
        getMViewModel()?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
        getMViewModel()?.selectType?.observe(this) {
            findViewById<TextView>(R.id.tv_certify).text = it.name
        }
        // A successful save closes the screen.
        getMViewModel()?.successLive?.observe(this) {
            dismissLoadingDialog()
            finish()
        }
        // Each upload result is filtered to entries with a non-empty URL before they are appended
        // to the grid.
        getMViewModel()?.imagesListLive?.observe(this) {
            dismissLoadingDialog()
            if (!it.isNullOrEmpty()) {
                val data = ArrayList<String>()
                it.forEach { _it ->
                    if (!TextUtils.isEmpty(_it.url))
                        data.add(_it.url!!)
                }
                mAdapter.addImageData(data)
            }
        }
    }

    /**
     * Fields are checked in the order project, organization, person, type, number, images, then
     * date range; the first one that fails shows a message and stops the save without touching the
     * view model.
     */
    fun save() {
        val project = getMViewModel()?.selectProjectLive?.value
        if (project == null) {
            snackBar("项目不能为空")
            return
        }
        val org = getMViewModel()?.selectOrganiLive?.value
        if (org == null) {
            snackBar("组织不能为空")
            return
        }
        val people = getMViewModel()?.selectPeople?.value
        if (people == null) {
            snackBar("选择人不能为空")
            return
        }
        val type = getMViewModel()?.selectType?.value
        if (type == null) {
            snackBar("证件类型不能为空")
            return
        }
        val centifyNo = findViewById<EditText>(R.id.et_certify_no).getText()
        if (centifyNo.isNullOrEmpty()) {
            snackBar("证件号码不能为空")
            return
        }
        val imageList = mAdapter.getRealImageList()
        if (imageList.isNullOrEmpty()) {
            snackBar("图片不能为空")
            return
        }
        val sb = StringBuilder()
        // Appends a comma after every image URL, including the last one; that trailing comma is
        // trimmed before the string is stored.
        imageList.forEach {
            sb.append(it).append(",")
        }
        val tvTimeStart = findViewById<TextView>(R.id.tv_time_start).getText().toString()
        val tvTimeEnd = findViewById<TextView>(R.id.tv_time_end).getText().toString()
        // Sorting the two strings and checking that the start came first keeps the start from
        // being after the end, because showDateDialog writes zero-padded year-month-day text whose
        // string order matches calendar order; equal values pass.
        val dateArr = arrayOf<String>(tvTimeStart, tvTimeEnd)
        dateArr.sort()
        if (dateArr[0] != tvTimeStart) {
            snackBar("结束时间必须大于开始时间")
            return
        }
        getMViewModel()?.start_time = tvTimeStart
        getMViewModel()?.end_time = tvTimeEnd
        // Drops the final comma, e.g. URLs a and b give "a,b," and then "a,b"; the list was
        // already checked to be non-empty, so there is always a comma to remove.
        val imagesString = sb.substring(0, sb.lastIndex)
        getMViewModel()?.imagePath = imagesString
        getMViewModel()?.nums = findViewById<EditText>(R.id.et_certify_no).getText().toString()
        showLoadingDialog()
        getMViewModel()?.saveCentify()
    }

    /**
     * Lists the loaded project names in a bottom dialog; picking one selects it, and the
     * selectProjectLive observer then reloads organizations.
     */
    fun showProjectDialog() {
        val data = getMViewModel()?.projectLive?.value
        if (data == null || data.isEmpty()) {
            snackBar("没有项目数据")
        } else {
            val dataStr = ArrayList<String>()
            for (item in data) {
                dataStr.add(item.name)
            }
            BottomDialog(
                this,
                "选择项目",
                dataStr
            ) { which ->
                val project = data[which]
                showLoadingDialog()
                getMViewModel()?.selectProjectLive?.value = project
            }.show()
        }
    }

    /**
     * Copies the organization list into a new ArrayList for the tree dialog, which writes the
     * picked node straight into selectOrganiLive.
     */
    fun showCompanyDialog() {
        val data = getMViewModel()?.orgListLive?.value
        if (data.isNullOrEmpty()) {
            snackBar("没有组织数据")
        } else {
            val dialogData = ArrayList<OrganizationInfo>()
            dialogData.addAll(data)
            BottomTreeDialog(this, "选择组织", dialogData) {
                getMViewModel()?.selectOrganiLive?.setValue(it)
            }.show()
        }
    }

    fun showTypeDialog() {
        val data = getMViewModel()?.allTypeLive?.value
        if (data.isNullOrEmpty()) {
            snackBar("没有组织数据")
        } else {
            if (data.isNullOrEmpty()) {
                showLoadingDialog()
                getMViewModel()?.getType(
                    success = {
                        dismissLoadingDialog()
                        selectType()
                    }
                )
            } else {
                selectType()
            }
        }
    }

    /**
     * Shows the certificate types by name and stores the chosen entry in selectType, whose
     * observer updates the label.
     */
    fun selectType() {
        val data = getMViewModel()?.allTypeLive?.value
        if (data.isNullOrEmpty()) {
            snackBar("没有证件类型数据")
        } else {
            val dataStr = ArrayList<String>()
            for (item in data) {
                dataStr.add(item.name)
            }
            BottomDialog(
                this,
                "选择证件类型",
                dataStr
            ) { which ->
                getMViewModel()?.selectType?.value = data[which]
            }.show()
        }
    }

    //选择时间
    fun showDateDialog(tv: TextView) {
        // Each picker value has its last character dropped, and the day and month are left-padded
        // to two digits, so a value like 9 becomes 09 and sorts before 10 when save compares the
        // strings.
        MinuteSelectedDialog(this).show().setOnSureClickListener { year, month, day, hour, minute ->
            var yearValue = year.subSequence(0, year.length - 1).toString()
            var monthValue = month.subSequence(0, month.length - 1).toString()
            var dayValue = day.subSequence(0, day.length - 1).toString()
            var hourValue = hour.subSequence(0, hour.length - 1).toString()
            var minuteValue = minute.subSequence(0, minute.length - 1).toString()
            if (dayValue.length == 1) dayValue = "0$dayValue"
            if (monthValue.length == 1) monthValue = "0$monthValue"
            if (hourValue.length == 1) hourValue = "0$hourValue"
            if (minuteValue.length == 1) minuteValue = "0$minuteValue"
            tv.text = "$yearValue-$monthValue-$dayValue"
        }
    }

    override fun setTitle(): String = "添加证件"
    override fun isHaveTitles() = true

    /**
     * Glide-backed loader for the preview; it sets the loaded drawable on the viewer's ImageView
     * and then reports success to the callback.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            Glide.with(this@AddCertifyActivity)
                .load(src)
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?,
                    ) {
                        imageView.setImageDrawable(resource)
                        callback?.onLoadSucceed(src)
                    }
                })

        }
    }

    /**
     * Creates the viewer and adds it inside the root FrameLayout so previews can draw over the
     * form.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer?.overlayStatusBar(false)?.imageLoader(PhotoLoader())
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
    }

    override fun isHaveStatus(): Boolean = true
    val TAG="CertifyManagerActivity"
    /**
     * Only a result for request 119 is handled; the first element of the selectedStaff list is
     * used when it is a WorkerSelect, stored as the selected person and shown in place of the
     * select label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selectedStaff: Any? = data?.extras?.get("selectedStaff")
        if (requestCode == 119) {
            if (selectedStaff is ArrayList<*> && selectedStaff.isNotEmpty() && selectedStaff.size > 0) {
                val staff = selectedStaff[0]
                if (staff is WorkerSelect) {
                    getMViewModel()?.selectPeople?.value = staff
                    findViewById<TextView>(R.id.tv_select).text = staff.userName
                }
            }
        }
    }
}
