/*
 * Edits an existing certificate record: initData reads a CerityFile and the user from the intent,
 * pre-fills the form and registers LiveData observers, and each picker dialog writes its choice
 * into the view model. Selections cascade through observers: when projectLive arrives, the project
 * matching the file's projectId is selected; that selection loads the project's organisation tree
 * and selects the organisation matching orgId; each selection then updates its label. Picked
 * photos are uploaded through the view model, and the returned URLs are appended to the image
 * grid, which opens an ImageViewer overlay on tap. save validates every field, copies the values
 * into view-model properties and calls updateCertify, and successLive closes the screen after a
 * save or a delete.
 */
package com.example.module_schedule.activity

import android.graphics.drawable.Drawable
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.dialog.SelectImageDialog
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.adapter.SelectImageAdapter
import com.example.module_schedule.R
import com.example.module_schedule.bean.CentifyType
import com.example.module_schedule.bean.CerityFile
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.viewmodule.CentifyEditViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.Utils
import com.luck.picture.lib.viewer.ViewData

import java.io.Serializable

class EditCertifyActivity : BaseActivity<CentifyEditViewModel>() {

    val TAG = "CertifyManagerActivity"
    /**
     * Grid adapter holding at most maxNum images; realSize and getRealImageList give the images
     * actually chosen.
     */
    private var mAdapter: SelectImageAdapter? = null
    val maxNum = 9
    /**
     * Viewer entries rebuilt on each thumbnail tap and adjusted later by the viewer's item-changed
     * listener.
     */
    private var mVdList: ArrayList<ViewData>? = null
    private var imageViewer: ImageViewer? = null
    /**
     * Builds the overlay viewer and attaches it to the root FrameLayout, so it draws above the
     * form.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer?.overlayStatusBar(false)?.imageLoader(PhotoLoader())
        //以根部局添加图片查看器
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
    }

    /**
     * Bridges the viewer's loader to Glide: the drawable is set on the viewer's ImageView, and
     * onLoadSucceed is reported only when loading succeeds.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val simpleTarget = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(src)
                }
            }
            Glide.with(this@EditCertifyActivity).load(src).into(simpleTarget)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_cerrify
    }

    /**
     * Wires every click handler and the image grid; initData later fills these views and registers
     * the observers.
     */
    override fun initView() {
        findViewById<Button>(R.id.btn_detele).visibility = View.VISIBLE
        findViewById<View>(R.id.v_add_project).setOnClickListener {
            showProjectDialog()
        }

        //添加组织
        findViewById<View>(R.id.v_add_org).setOnClickListener {
            showCompanyDialog()
        }
        //添加人员
        findViewById<TextView>(R.id.tv_select).setOnClickListener {
            // Opens staff selection for a single person, passing the current organisation's id
            // and, when a file was supplied, its userId as the preselection.
            var it = Intent(
                this,
                ScheduleStaffSelectActivity::class.java
            )
            it.putExtra("max", 1)
            it.putExtra("orgId", getMViewModel()?.selectOrganiLive?.value?.id as Serializable?)
            if (getMViewModel()?.cerityFileLive?.value != null) {
                it.putExtra("selected", getMViewModel()?.cerityFileLive?.value?.userId.toString())
            }
            // Request code 119 is the one onActivityResult checks before it reads "selectedStaff".
            startActivityIfNeeded(it, 119)

        }

        findViewById<TextView>(com.example.module_schedule.R.id.tv_certify).setOnClickListener {
            showTypeDialog()
        }
        findViewById<TextView>(com.example.module_schedule.R.id.tv_time_start).setOnClickListener {
            showDateDialog(findViewById(R.id.tv_time_start))
        }
        findViewById<TextView>(com.example.module_schedule.R.id.tv_time_end).setOnClickListener {
            showDateDialog(findViewById(com.example.module_schedule.R.id.tv_time_end))
        }

        findViewById<Button>(com.example.module_schedule.R.id.btn_save).setOnClickListener {
            save()
        }
        findViewById<Button>(com.example.module_schedule.R.id.btn_detele).setOnClickListener {
            // Deletion runs only after the user confirms; when it succeeds, the successLive
            // observer closes the screen.
            CenterDialog(this@EditCertifyActivity,
                "", "确定删除证件?",
                object : CenterDialog.CenterDialogListence {
                    override fun sure() {
                        getMViewModel()?.delete()
                    }

                    override fun cancel() {


                    }

                })
        }


        // The picker's result is uploaded, and the URLs come back through imagesListLive, whose
        // observer dismisses this loading dialog.
        val selectImageDialog = SelectImageDialog(this) {
            showLoadingDialog()
            getMViewModel()?.uploadImage(it)

        }
        findViewById<RecyclerView>(com.example.module_schedule.R.id.recycler_image_add).layoutManager =
            GridLayoutManager(this, 3)
        mAdapter = SelectImageAdapter(maxNum)
        mAdapter?.addImageData(arrayListOf())
        findViewById<RecyclerView>(com.example.module_schedule.R.id.recycler_image_add).adapter = mAdapter
        findViewById<RecyclerView>(com.example.module_schedule.R.id.recycler_image_add).isNestedScrollingEnabled = false
        mAdapter?.addChildClickViewIds(com.example.module_schedule.R.id.image)
        // A click at position realSize, just past the real images, opens the picker. Any other
        // position opens the viewer on that image.
        mAdapter?.setOnItemChildClickListener { adapter, view, i ->
            if (i == mAdapter?.realSize) {
                // Limits the picker to the remaining slots, e.g. with 4 images already chosen it
                // allows 9 - 4 = 5 more.
                selectImageDialog.maxNum = maxNum - mAdapter!!.realSize
                selectImageDialog.showPhotoSelectedDialog()

            } else {
                mVdList = ArrayList()
                val location = IntArray(2)
                // Every ViewData gets the tapped cell's screen position and an 80dp target size,
                // and watch(i) opens the viewer at the tapped index.
                findViewById<RecyclerView>(com.example.module_schedule.R.id.recycler_image_add).getChildAt(i)
                    .getLocationOnScreen(location)
                for (s in mAdapter!!.getRealImageList()) {
                    val data = ViewData()
                    data.imageSrc = s
                    data.setTargetWidth(Utils.dp2px(this, 80f))
                    data.setTargetHeight(Utils.dp2px(this, 80f))
                    data.setTargetX(location[0])
                    data.setTargetY(location[1])
                    mVdList?.add(data)
                }
                imageViewer?.viewData(mVdList)?.watch(i)

            }
        }
        addImageViewer()
        imageViewer?.overlayStatusBar(false)?.imageLoader(PhotoLoader())
        // Only when viewStatus equals 3, the target coordinates of the entry at the new position
        // are updated to that grid cell's current screen location.
        imageViewer?.setOnItemChangedListener { position, drawee ->
            if (imageViewer!!.viewStatus == 3) {
                val childAt = findViewById<RecyclerView>(com.example.module_schedule.R.id.recycler_image_add).getChildAt(position)
                val location = IntArray(2)
                childAt.getLocationOnScreen(location)
                mVdList?.get(position)?.let {
                    it.setTargetX(location[0])
                    mVdList!![position].setTargetY(location[1])
                }

            }
        }


    }

    /**
     * The observers are registered after the pre-fill, so the view-model values set here are
     * already present when they start observing.
     */
    override fun initData() {
        val centifyFile: CerityFile? = intent?.getParcelableExtra("centifyFile")
        val userId = intent?.getStringExtra("userId")
        val userName = intent?.getStringExtra("userName")
        // The person comes from the intent extras, not from the file, and later changes only
        // through the staff selection result.
        getMViewModel()?.selectPeople?.value = userId
        findViewById<TextView>(com.example.module_schedule.R.id.tv_select).setText(userName)
        if (centifyFile != null) {
            getMViewModel()?.cerityFileLive?.value = centifyFile
            //初始化类型
            if (!TextUtils.isEmpty(centifyFile.typeName)) {
                // Only the type's typeId and name come from the file, and the other constructor
                // arguments are fixed at zero, false or "0"; the selectType observer shows the
                // name.
                getMViewModel()?.selectType?.value = CentifyType(
                    0, 0, 0, "0", 0, false, "0",
                    centifyFile.typeId, 0, centifyFile.typeName!!, 0, 0, "0"
                )
            }
            findViewById<EditText>(R.id.et_certify_no).setText(centifyFile.number.toString())
            // The dates are filled only when both are present, so a record with one date shows
            // neither.
            if (!TextUtils.isEmpty(centifyFile.validStartDate) && !TextUtils.isEmpty(centifyFile.validEndDate)) {
                findViewById<TextView>(R.id.tv_time_start).setText(centifyFile.validStartDate)
                findViewById<TextView>(R.id.tv_time_end).setText(centifyFile.validEndDate)
            }
            if (!TextUtils.isEmpty(centifyFile.fileUrl)) {
                // fileUrl holds comma-joined URLs, the same format save produces, so splitting it
                // restores the image list.
                val split = centifyFile.fileUrl!!.split(",").toList()
                mAdapter?.addImageData(split)
            }


        } else {
            // Without a file the screen still registers its observers, and the project and
            // organisation observers then select the first entry.
            snackBar("没有证件数据")
        }
        obserablData()
    }

    private fun obserablData() {
        //观察项目数据
        getMViewModel()?.projectLive?.observe(this, Observer
        {

            if (it == null) {
                snackBar("没有项目数据")
                return@Observer
            }
            //选择当前编辑的项目
            if (getMViewModel()?.cerityFileLive?.value != null) {
                // Picks the project whose id equals the file's projectId; when none matches,
                // selectProjectLive stays unchanged.
                for (project in it) {
                    if (project.id != null && project.id == getMViewModel()?.cerityFileLive?.value!!.projectId) {
                        getMViewModel()?.selectProjectLive?.value = project ?: return@Observer
                        return@Observer
                    }
                }
            } else {
                getMViewModel()?.selectProjectLive?.value = it[0]
            }
        })
        //观察项目选择
        getMViewModel()?.selectProjectLive?.observe(this, Observer {
            // Each project selection reloads that project's organisation tree, and
            // dismissLoadingDialog runs in both the success and the failure callback.
            findViewById<TextView>(R.id.tv_project_add).text = it.name
            showLoadingDialog()
            getMViewModel()?.getProjectOrgList(it.id!!.toInt(),
                {
                    dismissLoadingDialog()
                    // When editing, the organisation matching the file's orgId, at any depth of
                    // the tree, is selected. Otherwise the first organisation in the list is selected.
                    if (getMViewModel()?.cerityFileLive?.value != null) {
                            // Depth-first search: each organisation is compared with the file's
                            // orgId, and its children are searched before its next sibling.
                            // firstNotNullOfOrNull returns the first match found. When nothing
                            // matches, the lambda returns and the current selection is kept.
                            fun find(list: List<OrganizationInfo>?): OrganizationInfo? = list?.firstNotNullOfOrNull { org ->
                                if (org.id == getMViewModel()?.cerityFileLive?.value!!.orgId) org else find(org.children)
                            }
                            getMViewModel()?.selectOrganiLive?.value = find(it) ?: return@getProjectOrgList
                    } else {
                        it?.firstOrNull()?.let { org -> getMViewModel()?.selectOrganiLive?.value = org }
                    }
                },
                {
                    dismissLoadingDialog()
                }
            )
        })
        //观察组织选择
        getMViewModel()?.selectOrganiLive?.observe(this, Observer {
            findViewById<TextView>(R.id.tv_org_add).text = it.name
        })

        //请求错误
        getMViewModel()?.failureMessage?.observe(this, Observer { dismissLoadingDialog() })
        //观察选择的类型
        getMViewModel()?.selectType?.observe(this, Observer { findViewById<TextView>(R.id.tv_certify).text = it.name })
        //观察保存结果
        getMViewModel()?.successLive?.observe(this, Observer {
            dismissLoadingDialog()
            finish()
        })

        getMViewModel()?.imagesListLive?.observe(this, Observer {
            dismissLoadingDialog()
            if (it == null || it.isEmpty()) return@Observer
            val imagePathList = arrayListOf<String>()
            // Empty URLs are skipped, so an upload with no usable URL adds nothing to the grid.
            it.forEach {
                if (!TextUtils.isEmpty(it.url)) {
                    imagePathList.add(it.url)
                }
            }
            mAdapter?.addImageData(imagePathList)
        })
    }

    /**
     * Checks run in a fixed order and stop at the first failure: project, organisation, person,
     * type, number, images, then date order. The view model is written only after every check
     * passes.
     */
    fun save() {

        val selectProject = getMViewModel()?.selectProjectLive?.value

        if (selectProject == null) {
            snackBar("项目不能为空")
            return
        }

        val selectOrg = getMViewModel()?.selectOrganiLive?.value

        if (selectOrg == null) {
            snackBar("组织不能为空")
            return
        }
        val userID = getMViewModel()?.selectPeople?.value

        if (userID == null) {
            snackBar("选择人不能为空")
            return
        }


        val selectType = getMViewModel()?.selectType?.value
        if (selectType == null) {
            snackBar("证件类型不能为空")
            return
        }

        val certifyNum = findViewById<EditText>(R.id.et_certify_no).text
        if (certifyNum.isNullOrEmpty()) {
            snackBar("证件号码不能为空")
            return
        }
        val list = mAdapter?.getRealImageList()
        if (list.isNullOrEmpty()) {
            snackBar("图片不能为空")
            return
        }
        val stringBuilder = StringBuilder()
        // Each path is followed by a comma, e.g. ["a","b"] gives "a,b,"; the trailing comma is
        // removed below.
        list.forEach {
            stringBuilder.append(it).append(",")
        }
        val startTime = findViewById<TextView>(R.id.tv_time_start).text.toString()
        val endTime = findViewById<TextView>(R.id.tv_time_end).text.toString()
        //校验开始结束时间
        val times = arrayOf(startTime, endTime)
        // The dates are "yyyy-MM-dd" text with zero-padded month and day, so sorting the strings
        // orders them by date. The start must come first after sorting, and equal dates pass.
        times.sort()
        if (times[0] != startTime) {
            snackBar("结束时间必须大于开始时间")
            return
        }
        getMViewModel()?.start_time = startTime
        getMViewModel()?.end_time = endTime
        // The list is non-empty at this point, so lastIndex points at the final comma, and
        // substring removes it.
        val imagePath = stringBuilder.substring(0, stringBuilder.lastIndex)
        getMViewModel()?.imagePath = imagePath
        getMViewModel()?.nums = findViewById<EditText>(R.id.et_certify_no).text.toString()
        showLoadingDialog()
        getMViewModel()?.updateCertify()

    }

    /**
     * 弹出项目!
     */
    fun showProjectDialog() {
        // Titles are listed in projectLive order, so the chosen index maps straight back to the
        // project. Setting selectProjectLive triggers the organisation reload in the observer.
        getMViewModel()?.projectLive?.value?.let {
            if (it.isEmpty()) {
                snackBar("没有项目数据")
                return
            }
            val dd = ArrayList<String>()
            it.forEach {
                dd.add(it.name)
            }
            BottomDialog(this,
                "选择项目",
                dd,


                listener = { index ->
                    val project = it[index]
                    showLoadingDialog()
                    getMViewModel()?.selectProjectLive?.value = project

                }).show()
        } ?: let {
            snackBar("没有项目数据")

        }
    }

    /**
     * 弹出组织
     */
    fun showCompanyDialog() {
        // Copies orgListLive into a new list for the tree dialog, and the chosen node becomes the
        // selected organisation.
        val it = getMViewModel()?.orgListLive?.value
        if (it == null || it.isEmpty()) {

            snackBar("没有组织数据")
            return
        }
        val dd = ArrayList<OrganizationInfo>()
        dd.addAll(it)
        BottomTreeDialog(this, "选择组织",
            dd, {
                getMViewModel()?.selectOrganiLive?.value = it
            }).show()

    }


    /**
     * Types are fetched only when allTypeLive is empty, and selectType then checks the list again
     * and reports if it is still empty.
     */
    fun showTypeDialog() {

        val it = getMViewModel()?.allTypeLive?.value
        if (it == null || it.isEmpty()) {
            showLoadingDialog()
            getMViewModel()?.getType {
                dismissLoadingDialog()
                selectType()
                return@getType
            }
        } else {
            selectType()
        }

    }

    /**
     * Maps the chosen title index back to allTypeLive, and the selectType observer updates the
     * label.
     */
    fun selectType() {
        val it = getMViewModel()?.allTypeLive?.value
        if (it == null || it.isEmpty()) {

            snackBar("没有证件类型数据")

            return
        }
        val dd = ArrayList<String>()
        it.forEach {
            dd.add(it.name)
        }
        BottomDialog(this,
            "选择证件类型",
            dd,
            listener = { index ->
                val centifyType = it[index]
                getMViewModel()?.selectType?.value = centifyType
            }).show()
    }

    /**
     * The last character of each returned field is dropped, and month and day are padded to two
     * digits, e.g. "3" becomes "03". The result has the yyyy-MM-dd form that save compares.
     */
    fun showDateDialog(tv: TextView) {

        MinuteSelectedDialog(this)
            .show()
            .setOnSureClickListener { year, month, day, hour, minute ->
                val year = year.substring(0, year.length - 1)
                val month = month.substring(0, month.length - 1)
                val day = day.substring(0, day.length - 1)
                val hour = hour.substring(0, hour.length - 1)
                val minute = minute.substring(0, minute.length - 1)
                val sd = month
                var month1 = if (sd.length == 1) {
                    "0" + sd
                } else {
                    sd
                }
                val t1 = day
                var day1 = if (t1.length == 1) {
                    "0" + t1
                } else {
                    t1
                }
                tv.text = "${year}-$month1-$day1"
            }
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "编辑证件"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Acts only on request 119 with a non-empty "selectedStaff" list. The first element is used if
     * it is a WorkerSelect, and it replaces the person and the label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val userList: Any? = data?.extras?.get("selectedStaff")
        if (requestCode == 119 && userList is ArrayList<*> && !userList.isNullOrEmpty()) {

            if (userList?.size!! > 0) {
                val user: Any = userList.get(0)
                if (user is WorkerSelect) {
                    getMViewModel()?.selectPeople?.value = user.userId.toString()
                    findViewById<TextView>(R.id.tv_select).setText(user.userName)
                }
            }
        }
    }

}
