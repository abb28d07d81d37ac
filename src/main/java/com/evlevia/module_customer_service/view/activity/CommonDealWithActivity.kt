/*
 * Runs one of many actions on a complaint or consultation record, chosen by the integer type in
 * the launching intent. initData copies the intent extras into CommonDealViewModel, registers the
 * LiveData observers, and then calls setView, which sets the title, shows the groups for that type
 * and starts any list loads. The user types a suggestion, picks options through dialogs or
 * StaffSelectedActivity, and can attach images from the gallery or camera, plus a file for type
 * 17. send checks the inputs for the current type. With no attachments it calls sendData at once;
 * otherwise it uploads them first, and the netImageList observer calls sendData with the joined
 * URLs. A success on ifResponseSucceed is posted to EventBus and shows the success view.
 */
package com.evlevia.module_customer_service.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.OpenFiles
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getRealPathFromUri
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintGrade
import com.evlevia.module_customer_service.bean.ComplaintType
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.view.adapter.CustomerScoreAdapter
import com.evlevia.module_customer_service.view.adapter.InputImageAdapter
import com.evlevia.module_customer_service.view.adapter.RepeatTypeScoreAdapter
import com.evlevia.module_customer_service.view.dialog.CommonSelectedDialog
import com.evlevia.module_customer_service.view.dialog.ComplaintTypeSelectedDialog
import com.evlevia.module_customer_service.viewModel.CommonDealViewModel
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
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class CommonDealWithActivity : BaseActivity<CommonDealViewModel>(), View.OnClickListener {

    /**
     * The three adapters are created in initView and stay null before it runs; the ?. calls
     * elsewhere depend on initView having run first.
     */
    private var repeatTypeScoreAdapter: RepeatTypeScoreAdapter? = null
    private var customerScoreAdapter: CustomerScoreAdapter? = null
    private var inputImageAdapter: InputImageAdapter? = null
    /**
     * Set by openCamera just before the camera starts. onActivityResult reads it back for request
     * code 4 to find the photo the camera wrote.
     */
    private var takePicFile: File? = null

    /**
     * Both animation settings are only passed to the picture selector built in
     * showPhotoSelectedDialog.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION


    override fun getLayoutId(): Int {
        return R.layout.activity_module_customer_service_common_deal
    }

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so its fields, such as the
     * shortened belongBusinessArray, survive a configuration change while the views are rebuilt.
     */
    override fun createViewModule(): CommonDealViewModel? {
        return  ViewModelProvider(this).get(CommonDealViewModel::class.java)
    }

    /**
     * Sets up the three grids with three columns each and sends their callbacks to this activity's
     * handlers. Every tappable view listed at the end shares the single onClick dispatcher below.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.input_image_container).layoutManager = GridLayoutManager(this, 3)
        inputImageAdapter = InputImageAdapter(this)
        findViewById<RecyclerView>(R.id.input_image_container).adapter = inputImageAdapter
        // The adapter's add tile opens the album or camera chooser; picked images come back
        // through MyResultCallback or onActivityResult.
        inputImageAdapter?.setOnAddImageListener {
            showPhotoSelectedDialog()
        }
        // Tapping an added image opens a full-screen preview at that position.
        inputImageAdapter?.setOnImageItemClickListener { position ->
            imageItemClickListener(position)
        }

        findViewById<RecyclerView>(R.id.customer_score_container).layoutManager = GridLayoutManager(this, 3)
        customerScoreAdapter = CustomerScoreAdapter(this)
        findViewById<RecyclerView>(R.id.customer_score_container).adapter = customerScoreAdapter
        // The adapter reports the chosen score; scoreItemSelectedListener decides which view model
        // field takes it based on the type.
        customerScoreAdapter?.setOnItemSelectedListener { score ->
            scoreItemSelectedListener(score)
        }

        findViewById<RecyclerView>(R.id.repeat_container).layoutManager = GridLayoutManager(this, 3)
        repeatTypeScoreAdapter = RepeatTypeScoreAdapter(this)
        findViewById<RecyclerView>(R.id.repeat_container).adapter = repeatTypeScoreAdapter
        // Each quick-reply pick rewrites the suggestion text with the adapter's whole current
        // selection.
        repeatTypeScoreAdapter?.setOnItemSelectedListener { item ->
            repeatItemSelectedListener(item)
        }

        findViewById<TextView>(R.id.tv_complaint_grade).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_complaint_project_manager).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_complaint_type).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_is_need_approve).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_option_one).setOnClickListener(this)
        findViewById<TextView>(R.id.send).setOnClickListener(this)
        findViewById<TextView>(R.id.add_file).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_file).setOnClickListener(this)
    }
    /**
     * If the intent has no extras bundle at all, the !! throws here. A missing int key reads as 0,
     * and a missing "id" string is null, which the !! rejects. "level" may stay null.
     */
    override fun initData() {
        mViewModel?.type = intent.extras?.getInt("type")!!
        mViewModel?.id = intent.extras?.getString("id")!!
        mViewModel?.projectId = intent.extras?.getInt("projectId")!!
        mViewModel?.belongBusiness = intent.extras?.getInt("belongBusiness")!!
        mViewModel?.level = intent.extras?.getString("level")
        // belongBusiness is 1-based here, so the matching entry is removed from
        // belongBusinessArray. For example, belongBusiness 2 removes index 1; 0 (no extra) removes
        // none. The view model outlives a rebuilt screen, so only its full list is shortened. This
        // must run before setView, because type 8 shows index 0 of the shortened list as its
        // default, and the positions chosen in actionOne refer to that shortened list.
        mViewModel?.run { if (belongBusinessArray.size == 4 && belongBusiness in 1..4) belongBusinessArray.removeAt(belongBusiness - 1) }

        // The observers are registered before setView, so the list loads that setView starts for
        // types 7 and 9 already have their consumers in place.
        observeIfResponseSucceed()
        observeNetImageList()
        observeFailureMessage()
        observeComplaintTypeList()
        observeComplaintGradeList()
        observeFastReplyList()
        setView()
    }

    /**
     * Adjusts the shared layout for the current type. A type with no branch here, such as 0, keeps
     * the layout defaults and title. The title is written straight into the base title view rather
     * than through setTitle.
     */
    private fun setView() {
        when (mViewModel?.type) {
            2 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "投诉升级"
            }
            3 -> {
                // Type 3 shows the two-choice score grid. The pick is stored as isTrue by
                // scoreItemSelectedListener.
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_customer_score).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "核实"
                findViewById<TextView>(R.id.tv_customer_score_str).text = "核实情况"
                customerScoreAdapter?.setData(arrayListOf("属实", "不属实"))
            }
            4 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "提交方案（完成）"
            }
            5 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "处理"
            }
            6 -> {
                findViewById<TextView>(R.id.tv_option_one_str).text = "投诉识别"
                findViewById<TextView>(R.id.tv_option_one).text = "沟通性投诉"
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "完成"
            }
            7 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "回复"
                // The label text depends only on belongBusiness being 2; every other value gets
                // the second label.
                findViewById<TextView>(R.id.tv_option_one_str).text =
                    if (mViewModel?.belongBusiness == 2) "建议类别" else "表扬类别"
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.repeat_container).visibility = View.VISIBLE
                // Type 7 loads the quick replies for the repeat grid and the categories. The
                // category observer fills the default choice, and actionOne lets the user change
                // it.
                mViewModel?.getComplaintReplyList()
                mViewModel?.listComplaintCategory()
            }
            8 -> {
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "转处理"
                findViewById<TextView>(R.id.deal_suggestion_tag).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_option_one_str).text = "分类"
                // Shows the first entry of the list already shortened in initData. Setting
                // selectedBelongBusiness to 0 keeps the stored choice in step with that label
                // until actionOne changes it.
                findViewById<TextView>(R.id.tv_option_one).text = mViewModel?.belongBusinessArray?.get(0)
                mViewModel?.selectedBelongBusiness = 0
            }
            9 -> {
                findViewById<View>(R.id.complaint_deal_info).visibility = View.VISIBLE
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_info).visibility = View.GONE
                findViewById<TextView>(R.id.deal_suggestion_str).visibility = View.GONE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "投诉受理"
                // Type 9 prefills the grade and category from the extras so that the list
                // observers do not override them. getInt yields 0 when the key is absent.
                val complaintGradeId = intent.extras?.getInt("complaintGradeId")
                val complaintGradeName = intent.extras?.getString("complaintGradeName")
                val complaintTypeId = intent.extras?.getString("complaintCategoryIds")
                val complaintCategoryName = intent.extras?.getString("complaintCategoryName")
                // A non-null name here makes observeComplaintTypeList skip its default, because
                // that observer only fills in when selectedComplaintTypeName is null.
                if (complaintCategoryName != null) {
                    mViewModel?.selectedComplaintTypeName = complaintCategoryName
                }
                if (complaintTypeId != null) {
                    mViewModel?.selectedComplaintTypeIds = complaintTypeId
                }
                // A grade is built only when a grade name was passed. Its other constructor fields
                // are filled with zeros and empty strings. Once this is non-null,
                // observeComplaintGradeList will not replace it with the first loaded grade.
                mViewModel?.selectedComplaintGrade = if (complaintGradeName == null) null else ComplaintGrade(
                    complaintGradeName,
                    complaintGradeId!!,
                    0,
                    0,
                    0,
                    0,
                    "",
                    0,
                    ""
                )
                findViewById<TextView>(R.id.tv_complaint_type).text = mViewModel?.selectedComplaintTypeName
                findViewById<TextView>(R.id.tv_complaint_grade).text = mViewModel?.selectedComplaintGrade?.name
                // Both lists are loaded so the grade and category dialogs in onClick have data.
                // Those dialogs stay closed until the loads arrive.
                mViewModel?.listComplaintGrade()
                mViewModel?.listComplaintCategory()
            }
            10 -> {
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "重新派单"
            }
            11 -> {
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_customer_score).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "回访"
                customerScoreAdapter?.setData(arrayListOf("满意", "一般", "不满意"))
            }
            12 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "撤单"
            }
            13 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "关闭"
            }
            14 -> {
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "派单"
            }
            15 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "特殊关闭"
            }
            16 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "二次投诉"
            }
            17 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "方案审批"
                // Only type 17 shows the file attachment controls, so only this type can set
                // filePath and pass a fileUrl in sendData.
                findViewById<TextView>(R.id.tv_input_file).visibility = View.VISIBLE
                findViewById<TextView>(R.id.add_file).visibility = View.VISIBLE
            }
            18 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "转回复"
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_option_one).visibility = View.VISIBLE
            }
            19 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "回复"
            }
            20 -> {
                findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = "处理"
            }
        }
    }

    /**
     * Each emission replaces the whole quick-reply grid data.
     */
    private fun observeFastReplyList() {
        mViewModel?.fastReplyList?.observe(this, {
            repeatTypeScoreAdapter?.setData(it)
        })
    }

    /**
     * Picks the first grade as a default only when none is selected yet, so a prefilled or
     * user-chosen grade survives a later emission. An empty list leaves the label untouched.
     */
    private fun observeComplaintGradeList() {
        mViewModel?.complaintGradeList?.observe(this, { complaintGradeArray ->
            if (complaintGradeArray.size > 0 && mViewModel?.selectedComplaintGrade == null) {
                mViewModel?.selectedComplaintGrade = complaintGradeArray[0]
                findViewById<TextView>(R.id.tv_complaint_grade).text = mViewModel?.selectedComplaintGrade?.name
            }
        })
    }

    /**
     * Fills a default category only while no name is selected. Its id becomes
     * selectedComplaintTypeIds as a single id without commas.
     */
    private fun observeComplaintTypeList() {
        mViewModel?.complaintTypeList?.observe(this, { complaintTypes ->
            if (complaintTypes.size > 0 && mViewModel?.selectedComplaintTypeName == null) {
                val complaintType = getDefaultComplaintType(complaintTypes)
                mViewModel?.selectedComplaintTypeName = complaintType?.name
                mViewModel?.selectedComplaintTypeIds = complaintType?.id.toString()
                findViewById<TextView>(R.id.tv_complaint_type).text = mViewModel?.selectedComplaintTypeName
            }
        })
    }

    /**
     * Descends through the first entry of each level until it reaches one with no children. For
     * example, for [A with children [B, C]] where B has an empty child list, the result is B. Only
     * an empty top-level list gives null.
     */
    private fun getDefaultComplaintType(complaintTypes: ArrayList<ComplaintType>): ComplaintType? {
        return if (complaintTypes.size > 0) {
            if (complaintTypes[0].childList != null && complaintTypes[0].childList.size > 0) {
                getDefaultComplaintType(complaintTypes[0].childList)
            } else {
                complaintTypes[0]
            }
        } else {
            null
        }
    }

    /**
     * A failure only closes the loading dialog; nothing here shows the message, and the form stays
     * as filled so send can be tried again.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this,  {
            dismissLoadingDialog()
        })
    }

    /**
     * Splits the uploaded files: image URLs and thumbnail URLs are each joined with commas in
     * upload order, and for other files only the last one's URL is kept. For example, images u1
     * and u2 with thumbs t1 and t2, plus file f, give "u1,u2", "t1,t2" and f. With no images, both
     * strings stay null.
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, {
            var url: String? = null
            var thumbUrlStr: String? = null
            var fileUrl: String? = null
            it.forEach { fileBean ->
                if (fileBean.fileType == "image") {
                    thumbUrlStr = if (thumbUrlStr == null) fileBean.thumbImgUrl else "$thumbUrlStr,${fileBean.thumbImgUrl}"
                    url = if (url == null) fileBean.url else "$url,${fileBean.url}"
                } else {
                    fileUrl = fileBean.url
                }
            }
            sendData(url, thumbUrlStr, fileUrl)
        })
    }

    /**
     * Any response closes the loading dialog. Only code "200" continues: the response's data is
     * overwritten with a fixed string, the object is posted on the default EventBus, and the
     * success view is shown.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                it.data = "30000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    /**
     * Types 3 to 7 store the pick as isTrue and type 11 as customerScore; every other type ignores
     * it. In setView, only types 3 and 11 show the score grid.
     */
    fun scoreItemSelectedListener(score: Int) {
        when (mViewModel?.type) {
            3, 4, 5, 6, 7 -> mViewModel?.isTrue = score
            11 -> mViewModel?.customerScore = score
        }
    }

    /**
     * The quick-reply text added earlier, if any, is cut from its first occurrence to the end, and
     * the adapter's current selection is appended. For example, with "abc" typed and "X,Y" added,
     * picking Z gives "abc" plus the new joined selection. Anything typed after the old reply text
     * is dropped, and selectedReplyStr must be non-null on entry.
     */
    fun repeatItemSelectedListener(item: String) {
        var text = findViewById<EditText>(R.id.deal_suggestion).text.toString()
        if (mViewModel?.selectedReplyStr!!.isNotEmpty() && text.contains(mViewModel?.selectedReplyStr!!)) {
            text = text.substring(0, text.indexOf(mViewModel?.selectedReplyStr!!))
        }
        // The joined selection is saved so the next pick can find it in the text and cut it out
        // before appending the new one.
        mViewModel?.selectedReplyStr = repeatTypeScoreAdapter?.getAllSelectedString().toString()
        findViewById<EditText>(R.id.deal_suggestion).setText(
            "$text${mViewModel?.selectedReplyStr}"
        )
    }

    /**
     * Single dispatcher for the views registered in initView.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_complaint_grade -> {
                // The grade dialog opens only after complaintGradeList has loaded, which setView
                // starts only for type 9. Before that, the tap does nothing.
                if (mViewModel?.complaintGradeList!!.value != null) {
                    CommonSelectedDialog(
                        this,
                        mViewModel?.complaintGradeList!!.value!!,
                        "请选择投诉等级"
                    ).show().setDataEngine { position ->
                        mViewModel?.complaintGradeList!!.value!![position].name
                    }.setOnProjectSelectedListener { position ->
                        mViewModel?.selectedComplaintGrade = mViewModel?.complaintGradeList!!.value!![position]
                        findViewById<TextView>(R.id.tv_complaint_grade).text = mViewModel?.complaintGradeList!!.value!![position].name
                    }
                }
            }
            R.id.tv_complaint_project_manager -> {
                // The chosen position is stored as selectedIsProjectManager. actionOne reads it to
                // decide whether the staff picker gets the level unchanged or one lower.
                CommonSelectedDialog(
                    this,
                    mViewModel?.isProjectManager!!,
                    "是否项目经理"
                ).show().setDataEngine { position ->
                    mViewModel?.isProjectManager!![position]
                }.setOnProjectSelectedListener { position ->
                    mViewModel?.selectedIsProjectManager = position
                    findViewById<TextView>(R.id.tv_complaint_project_manager).text = mViewModel?.isProjectManager!![position]
                }
            }
            R.id.tv_complaint_type -> {
                // Multi-select for categories. The chosen names and ids are each joined with
                // commas in the order the dialog returns them. For example, ids 3 and 7 named X
                // and Y give "X,Y" and "3,7".
                if (mViewModel?.complaintTypeList!!.value != null) {
                    ComplaintTypeSelectedDialog(
                        this,
                        mViewModel?.complaintTypeList!!.value!!,
                        "请选择投诉类别"
                    ).show().setOnSureClickListener { list ->
                        var complaintTypeNames = ""
                        var complaintTypeIds = ""
                        list.forEach {
                            complaintTypeNames = if (TextUtils.isEmpty(complaintTypeNames)) {
                                it.name
                            } else {
                                "$complaintTypeNames,${it.name}"
                            }
                            complaintTypeIds = if (TextUtils.isEmpty(complaintTypeIds)) {
                                it.id.toString()
                            } else {
                                "$complaintTypeIds,${it.id}"
                            }
                        }
                        mViewModel?.selectedComplaintTypeName = complaintTypeNames
                        mViewModel?.selectedComplaintTypeIds = complaintTypeIds
                        findViewById<TextView>(R.id.tv_complaint_type).text = complaintTypeNames
                    }
                }
            }
            R.id.add_file -> {
                openFileExplorer()
            }
            // Removing the file shows the add button again and clears filePath, so send no longer
            // uploads a file.
            R.id.iv_del -> {
                findViewById<TextView>(R.id.add_file).visibility = View.VISIBLE
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_file).visibility = View.GONE
                findViewById<TextView>(R.id.tv_file).text = ""
                mViewModel?.filePath = null
            }
            R.id.tv_option_one -> {
                actionOne()
            }
            R.id.send -> {
                send()
            }
            R.id.tv_file -> {
                // Opens the attached file with OpenFiles, passing null when no path is stored.
                OpenFiles.open(this, mViewModel?.filePath?.let { File(it) })
            }
        }
    }

    /**
     * Asks for any openable file of any MIME type. The pick comes back to onActivityResult under
     * request code 10, and a failure to start the picker only shows a toast.
     */
    private fun openFileExplorer() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(intent, 10)
        } catch (ex: Exception) {
            Toast.makeText(this, "没有正确打开文件管理器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The option row behaves differently per type. Staff-picking types open StaffSelectedActivity
     * with request code 1. Types 6, 7 and 8 open an in-place dialog, and other types do nothing.
     */
    private fun actionOne() {
        when (mViewModel?.type) {
            9, 14 -> {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("max", 1)
                intent.putExtra("projectId", mViewModel?.projectId)
                // Project manager choice 0 passes level unchanged; any other choice passes level
                // minus one as text. For example, level "3" becomes "2".
                if (mViewModel?.selectedIsProjectManager == 0) {
                    intent.putExtra("level", mViewModel?.level)
                } else {
                    intent.putExtra("level", (mViewModel?.level?.toInt()?.minus(1)).toString())
                }
                startActivityForResult(intent, 1)
            }
            10 -> {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("max", 1)
                intent.putExtra("projectId", mViewModel?.projectId)
                // Type 10 also passes the record id as cssFeedbackId for the staff picker.
                intent.putExtra("cssFeedbackId", mViewModel?.id)
                val complaintType = mViewModel?.id
                if (mViewModel?.selectedIsProjectManager == 0) {
                    intent.putExtra("level", mViewModel?.level)
                } else {
                    intent.putExtra("level", (mViewModel?.level?.toInt()?.minus(1)).toString())
                }
                startActivityForResult(intent, 1)
            }
            18 -> {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("max", 1)
                intent.putExtra("projectId", mViewModel?.projectId)
                // Type 18 adds a fixed menuPerms value to the staff picker.
                intent.putExtra("menuPerms", "complaintConsult")
                if (mViewModel?.selectedIsProjectManager == 0) {
                    intent.putExtra("level", mViewModel?.level)
                } else {
                    intent.putExtra("level", (mViewModel?.level?.toInt()?.minus(1)).toString())
                }
                startActivityForResult(intent, 1)
            }
            // The identification choice is stored one-based: picking position 0 stores 1.
            6 -> {
                CommonSelectedDialog(
                    this,
                    mViewModel?.effectiveness!!,
                    "投诉识别"
                ).show().setDataEngine { position ->
                    mViewModel?.effectiveness!![position]
                }
                    .setOnProjectSelectedListener { position ->
                        mViewModel?.selectedEffectiveness = position + 1
                        findViewById<TextView>(R.id.tv_option_one).text = mViewModel?.effectiveness!![position]
                    }
            }
            // Same comma joining as the category dialog in onClick, but the joined names go into
            // the option row label for type 7.
            7 -> {
                if (mViewModel?.complaintTypeList!!.value != null) {
                    ComplaintTypeSelectedDialog(
                        this,
                        mViewModel?.complaintTypeList!!.value!!,
                        "类别"
                    ).show().setOnSureClickListener { list ->
                        var complaintTypeNames = ""
                        var complaintTypeIds = ""
                        list.forEach {
                            complaintTypeNames = if (TextUtils.isEmpty(complaintTypeNames)) {
                                it.name
                            } else {
                                "$complaintTypeNames,${it.name}"
                            }
                            complaintTypeIds = if (TextUtils.isEmpty(complaintTypeIds)) {
                                it.id.toString()
                            } else {
                                "$complaintTypeIds,${it.id}"
                            }
                        }
                        mViewModel?.selectedComplaintTypeName = complaintTypeNames
                        mViewModel?.selectedComplaintTypeIds = complaintTypeIds
                        findViewById<TextView>(R.id.tv_option_one).text = complaintTypeNames
                    }
                }
            }
            // The position refers to the list already shortened in initData, so it can differ from
            // belongBusiness numbering.
            8 -> {
                CommonSelectedDialog(
                    this,
                    mViewModel?.belongBusinessArray!!,
                    "分类"
                ).show().setDataEngine { position ->
                    mViewModel?.belongBusinessArray!![position]
                }.setOnProjectSelectedListener { position ->
                    mViewModel?.selectedBelongBusiness = position
                    findViewById<TextView>(R.id.tv_option_one).text = mViewModel?.belongBusinessArray!![position]
                }
            }
        }
    }

    /**
     * Checks the required inputs for types 9, 2, 8, 10, 14 and 18; other types go straight on. A
     * failed check shows a snackbar and returns before the loading dialog appears.
     */
    private fun send() {
        when (mViewModel?.type) {
            9 -> {
                if (mViewModel?.selectedComplaintGrade == null) {
                    snackBar("请选择投诉等级")
                    return
                }
                if (TextUtils.isEmpty(mViewModel?.selectedComplaintTypeName)) {
                    snackBar("请选择投诉类别")
                    return
                }
                if (mViewModel?.selectedStaff == null) {
                    snackBar("请选择处理人")
                    return
                }
            }
            2, 8 -> {
                if (findViewById<EditText>(R.id.deal_suggestion).text.toString().trim().isEmpty()) {
                    snackBar("请添加内容")
                    return
                }
            }
            10, 14, 18 -> {
                if (mViewModel?.selectedStaff == null) {
                    snackBar("请选择处理人")
                    return
                }
            }
        }
        // From here the loading dialog stays open until observeIfResponseSucceed or
        // observeFailureMessage closes it.
        showLoadingDialog("提交中...")
        //没选择图片和文件
        if (inputImageAdapter?.getImageNum()!! <= 0 && mViewModel?.filePath == null) {
            sendData()
        } else {
            mViewModel?.uploadMultiType(inputImageAdapter?.dataList!!, mViewModel?.filePath)
        }
    }

    /**
     * Maps the type to one view model call, passing the trimmed suggestion text and the joined
     * image URLs. Only type 17 also receives fileUrl, and type 9 takes only the view model's own
     * fields. The null defaults let send call it with no attachments, and a type with no branch
     * makes no call.
     */
    private fun sendData(url: String? = null, thumbUrlStr: String? = null, fileUrl: String? = null) {
        when (mViewModel?.type) {
            9 -> mViewModel?.acceptComplaint()
            2 -> mViewModel?.upgradeComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            3 -> mViewModel?.validateComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            4 -> mViewModel?.submitProposal(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            5 -> mViewModel?.executeProposal(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            6 -> mViewModel?.finishComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            7 -> mViewModel?.replyAdvicePraise(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            8 -> {
                // For type 8 the option label was set from the first list entry in setView, so
                // this check only fails when that label text is empty.
                if (findViewById<TextView>(R.id.tv_option_one).text.isEmpty()) {
                    snackBar("请添加转回复类型")
                } else {
                    mViewModel?.transfer(
                        findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                        url, thumbUrlStr
                    )
                }
            }
            10, 14 -> mViewModel?.assignComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            11 -> mViewModel?.returnVisitComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            12 -> mViewModel?.withdrawComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            15 -> mViewModel?.specialCloseComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            16 -> mViewModel?.secondComplaint(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            17 -> mViewModel?.checkProposal(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr, fileUrl
            )
            18 -> mViewModel?.assignConsultation(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            19 -> mViewModel?.replyConsultation(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
            20 -> mViewModel?.directHandle(
                findViewById<EditText>(R.id.deal_suggestion).text.toString().trim(),
                url, thumbUrlStr
            )
        }
    }

    /**
     * Only RESULT_OK results are handled: 1 is the staff picker, 4 the camera, 5 the image editor
     * and 10 the file picker. The super call runs for every result after that.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The staff picker returns a serializable list, and only its first entry is
                    // kept. An empty list keeps any earlier choice, and the label is then
                    // refreshed from that earlier choice.
                    val selectedStaff = data?.extras?.getSerializable("selectedStaff")
                    if (selectedStaff != null) {
                        if ((selectedStaff as List<Staff>).isNotEmpty()) {
                            mViewModel?.selectedStaff = selectedStaff[0]
                        }
                        mViewModel?.selectedStaff?.let {
                            findViewById<TextView>(R.id.tv_option_one).text = it.name
                        }
                    }
                }
                // The camera wrote into takePicFile. That path is passed to compress with 40 and
                // false, and the returned file's path is added to the image grid.
                4 -> {
                    takePicFile?.let {
                        it.absolutePath?.let { originPath ->
                            val file = compress(originPath, 40, false)
                            file?.let {
                                val compressedFilePath = file.absolutePath
                                compressedFilePath?.let {  compressedPath ->
                                    picCompressed(compressedPath)
                                }
                            }
                        }
                    }
                }
                // The editor returns the edited image path in the "key_image_path" extra;
                // picCompressed ignores it when null or empty.
                5 -> {
                    data?.let {
                        picCompressed(it.getStringExtra("key_image_path"))
                    }
                }
                // The returned content URI is turned into a file path. A null or empty path leaves
                // the form unchanged. Otherwise the file row replaces the add button and the path
                // is stored for upload in send.
                10 -> {
                    var uri: Uri? = null
                    if (data != null) {
                        uri = data.data
                    }
                    if (uri != null) {
                        val path = getRealPathFromUri(this, uri)
                        if (path != null && path.isNotEmpty()) {
                            findViewById<TextView>(R.id.add_file).visibility = View.GONE
                            findViewById<androidx.constraintlayout.widget.Group>(R.id.group_file).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_file).text = path
                            mViewModel?.filePath = path
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the preview with the tapped position, the adapter's dataStr and the tapped grid
     * child's screen location. getChildAt refers to the currently attached child views of the
     * grid.
     */
    internal fun imageItemClickListener(position: Int) {
        val location = IntArray(2)
        findViewById<RecyclerView>(R.id.input_image_container).getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", inputImageAdapter?.dataStr!!)
        intent.putExtra("location", location)
        startActivity(intent)
    }

    /**
     * Album picks are limited to 9 minus the images already added, so with 4 images present up to
     * 5 more can be chosen. Results go to MyResultCallback. The camera opens only when permission
     * is already held; otherwise this tap only requests it.
     */
    private fun showPhotoSelectedDialog() {
        PhotoSelectedDialog(this).show().addAlbumClickListener(object : PhotoSelectedDialog.OnAlbumClickListener {
            override fun albumClick() {
                PictureSelector.create(this@CommonDealWithActivity)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                    .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义页面启动动画
                    .isWeChatStyle(false)// 是否开启微信图片选择风格
                    .isUseCustomCamera(true)
                    .isPageStrategy(true)// 是否开启分页策略
                    .setRecyclerAnimationMode(animationMode)// 列表动画效果
                    .isWithVideoImage(true)// 图片和视频是否可以同选,只针对ms_select_style 模式
                    .isMaxSelectEnabledMask(true)// 最大选择数量时显示蒙层
                    .maxSelectNum(9 - inputImageAdapter?.getImageNum()!!)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .maxVideoSelectNum(1) // 视频最大选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 指定横竖屏
                    .isOriginalImageControl(false)// 是否开启原图功能
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .isSingleDirectReturn(true)// 单选模式下是否直接返回
                    .isPreviewImage(true)// 是否可预览图片
                    .isPreviewVideo(true)// 是否可预览视频
                    .isEnablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .isEnableCrop(false)// 是否裁剪
                    .isCompress(true) // 是否压缩
                    .compressQuality(40) // 图片压缩后输出质量 0~ 100
                    .synOrAsy(false)// 同步true或异步false 压缩
                    .withAspectRatio(3, 2)// 裁剪比例
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .isOpenClickSound(false)// 是否开启点击声音
                    .selectionData(null)// 是否传入已选图片
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(MyResultCallback(inputImageAdapter))
            }
        }).addTakePicListener(object : PhotoSelectedDialog.OnTakePicListener {
            override fun takePic() {
                if (checkPermission(this@CommonDealWithActivity, Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    requestPermission(this@CommonDealWithActivity, arrayOf(Manifest.permission.CAMERA))
                }
            }
        })
    }

    /**
     * The target file is created and stored before launch, so onActivityResult can find the photo
     * under request code 4. The content URI from getUriForFile is given to the camera as its
     * output.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicFile = createImageFile()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, takePicFile!!))
        startActivityForResult(intent, 4)
    }

    /**
     * Opens the drawing editor on the taken photo with the current user name and a paint size of
     * 10. The edited path returns under request code 5.
     */
    private fun onPicTacked() {
        takePicFile?.let {
            it.absolutePath?.let { it1 ->
                val params = GraffitiParams()
                params.mUserName = PreferenceManager.getUserName()
                params.mImagePath = it1
                params.mPaintSize = 10F
                GraffitiActivity.startActivityForResult(this@CommonDealWithActivity, params, 5)
            }
        }
    }

    /**
     * Ignores a null or empty path. Otherwise it appends the image and refreshes the counter label
     * out of 9.
     */
    fun picCompressed(compressedFilePath: String?) {
        if (TextUtils.isEmpty(compressedFilePath)) return
        inputImageAdapter?.addImage(compressedFilePath!!)
        findViewById<TextView>(R.id.tv_input_image).text = "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
    }

    /**
     * Receives the gallery selection. The adapter is held through a WeakReference, while the inner
     * class still reaches the activity's views to update the counter label.
     */
    private inner class MyResultCallback(adapter: InputImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<InputImageAdapter> = WeakReference(adapter)

        override fun onResult(result: List<LocalMedia>) {
            val totalResult = arrayListOf<String>()
            for (media in result) {
                // compressPath is used because the selector is built with isCompress(true), so
                // each result carries its compressed copy.
                totalResult.add(media.compressPath)
            }
            val imageAdapter = mAdapterWeakReference.get()
            imageAdapter?.addImages(totalResult)
            findViewById<TextView>(R.id.tv_input_image).text =
                "上传照片 (${inputImageAdapter?.getImageNum()}/9)"
        }

        override fun onCancel() {
            Log.i("", "PictureSelector Cancel")
        }
    }

    /**
     * The base class shows a title bar and a status bar. setTitle returns an empty string, while
     * setView writes the real title into the title view for each type.
     */
    override fun isHaveTitles(): Boolean {
        return true
    }
    override fun setTitle(): String {
        return ""
    }

    override fun isHaveStatus(): Boolean {
        return true
    }
}
