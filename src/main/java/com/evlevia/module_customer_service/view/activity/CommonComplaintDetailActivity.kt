/*
 * Shows one customer-service order in detail and picks its labels, editable fields and action
 * buttons from the fragmentType in the intent and the order's status. initData puts the id and
 * fragmentType into the view model, attaches LiveData observers, then requests the order, its
 * action records and the complaint grade list; setViewData renders each order that arrives. Edits
 * to grade, category or validity are written into the view model's current order before update()
 * is called. A successful update is re-posted over EventBus with data "30000", which ifRefresh
 * treats as a reload signal. Action buttons go through buttonActionListener, which either calls
 * pickupComplaint or opens another activity.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.OpenFiles
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ButtonType
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.view.adapter.ComplaintSuggestionListImageListAdapter
import com.evlevia.module_customer_service.view.adapter.MoreButtonAdapter
import com.evlevia.module_customer_service.view.adapter.TimelineAdapter
import com.evlevia.module_customer_service.view.dialog.CommonSelectedDialog
import com.evlevia.module_customer_service.view.dialog.ComplaintTypeSelectedDialog
import com.evlevia.module_customer_service.viewModel.CommonComplaintDetailViewModel
import com.luck.picture.lib.ImageScanActivity
import kotlinx.android.synthetic.main.activity_module_customer_service_common_complaint_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

@Route(path = "/module_customer_service/CommonComplaintDetailActivity")
class CommonComplaintDetailActivity : BaseActivity<CommonComplaintDetailViewModel>(),
    View.OnClickListener {

    /**
     * lateinit, so it must be assigned in initView before observeActionRecordList delivers a list
     * or the file and image callbacks fire.
     */
    private lateinit var timelineAdapter: TimelineAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_module_customer_service_common_complaint_detail
    }

    override fun initView() {
        timeline_container.layoutManager = LinearLayoutManager(this)
        timelineAdapter = TimelineAdapter(this@CommonComplaintDetailActivity)
        timeline_container.adapter = timelineAdapter
        // Image taps in the timeline and in the customer image grid both go to scanImage.
        timelineAdapter.setOnImageClickListener { position, path, imgUrl, v ->
            scanImage(
                position,
                path,
                imgUrl,
                v
            )
        }
        // A file tap only starts a download. The result comes back through
        // observeIfDownloadFileSucceed, which opens the File or shows a failure snackbar.
        timelineAdapter.setOnFileClickListener { path, type ->
            fileClickListener(
                path,
                type
            )
        }
        // Paired with unregister in onDestroy. Because ifRefresh is a sticky subscriber, it also
        // gets the last posted BaseResponse as soon as registration happens.
        EventBus.getDefault().register(this)
        //设置监听
        tv_importance.setOnClickListener(this)
        // setOnClickListener makes these views clickable, so setViewData sets the three editable
        // fields back to unclickable and enables them only for the allowed fragmentType and
        // status.
        tv_complaint_type.setOnClickListener(this)
        tv_complaint_identify.setOnClickListener(this)
        tv_relevance_code.setOnClickListener(this)
        tv_complaint_people_str.setOnClickListener(this)
    }

    override fun initData() {
        // The intent must carry extras. Without them the !! on fragmentType throws. setViewType
        // and setViewData both read fragmentType, so it has to be set here first.
        mViewModel?.id = intent.extras?.getString("id").toString()
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType")!!
        // Observers are attached before the requests, so each result goes to the matching observe
        // method.
        observeOrderDetail()
        observeActionRecordList()
        observeFailureMessage()
        observeIfResponseSucceed()
        observeIfDownloadFileSucceed()
        // These requests load the order, the timeline records, and the grade list that the
        // tv_importance dialog reads.
        mViewModel?.getCommonDetails()
        mViewModel?.getListVo()
        mViewModel?.listComplaintGrade()
        // Only fragmentType 4, 5 and 6 relabel the info section.
        setViewType()
    }

    private fun setViewType() {
        // The three branches set the same texts. Any other fragmentType keeps the labels from the
        // layout.
        when (mViewModel?.fragmentType) {
            4 -> {
                complaint_info_str.text = "详细信息"
                complaint_code_str.text = "单号"
                complaint_people_str.text = "提报人"
                complaint_time_str.text = "提报时间"
                complaint_content_str.text = "提报内容"
            }
            6 -> {
                complaint_info_str.text = "详细信息"
                complaint_code_str.text = "单号"
                complaint_people_str.text = "提报人"
                complaint_time_str.text = "提报时间"
                complaint_content_str.text = "提报内容"
            }
            5 -> {
                complaint_info_str.text = "详细信息"
                complaint_code_str.text = "单号"
                complaint_people_str.text = "提报人"
                complaint_time_str.text = "提报时间"
                complaint_content_str.text = "提报内容"
            }
        }

    }

    /**
     * Runs on the main thread for every BaseResponse<Any> posted on EventBus. Only a data value of
     * "30000", as posted by observeIfResponseSucceed, refetches the order and the timeline.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(response: BaseResponse<Any>) {
        val mRefreash = response.data as String
        if (mRefreash == "30000") {
            mViewModel?.getCommonDetails()
            mViewModel?.getListVo()
        }
    }

    fun fileClickListener(path: String, type: String) {
        mViewModel?.downloadFile(path, type)
    }

    /**
     * Closes the loading dialog opened by an edit. On code "200" it reuses the response with data
     * "30000" and posts it, so every registered detail screen reloads. This includes this one and
     * any screen opened through tv_relevance_code.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer { response ->
            dismissLoadingDialog()
            if (response.code == "200") {
                response.data = "30000"
                EventBus.getDefault().post(response)
            }
        })
    }

    private fun observeIfDownloadFileSucceed() {
        mViewModel?.ifDownloadFileSucceed?.observe(this, Observer { response ->
            dismissLoadingDialog()
            if (response.code == "200") {
                // The response data is taken to be the downloaded File.
                OpenFiles.open(this, response.data as File)
            } else {
                snackBar("文件下载失败")
            }
        })
    }

    private fun observeFailureMessage() {
        // A failure only closes the loading dialog; no message is shown here.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
    }

    private fun observeActionRecordList() {
        //时间轴
        mViewModel?.actionRecordList?.observe(this, Observer {
            // Each emitted list replaces the whole timeline.
            timelineAdapter.setData(it!!)
        })
    }

    private fun observeOrderDetail() {
        mViewModel?.orderDetail?.observe(this, Observer {
            // Each emitted order re-renders the whole screen, including the image adapter and the
            // buttons.
            setViewData(it)
        })
    }


    /**
     * Rows for relevance, handler, grade, category and validity are only ever made visible here
     * when a value exists. Only the else branch of the permission check hides them.
     */
    private fun setViewData(
        it: CommonOrder
    ) {
        tv_status.text = it.statusName
        // isComplaintUp 1 shows "是"; any other value shows "否".
        tv_complaint_increase.text = if (it.isComplaintUp == 1) "是" else "否"
        val arr =
            arrayListOf("未转处理", "已转-投诉", "已转-建议", "已转-表扬", "已转-咨询")
        // changeBelongBusiness is used directly as an index into the five labels, so it is read as
        // 0 to 4. For example, 2 shows "已转-建议".
        tv_turn_to_deal.text = arr[it.changeBelongBusiness]
        // Each optional row appears only for a non-null field. changeable_info_str appears as soon
        // as any of grade, category or validity is present.
        it.relIds?.let {
            tv_relevance_code.text = it
            tv_relevance_code.visibility = View.VISIBLE
            relevance_code_str.visibility = View.VISIBLE
        }
        it.handlerName?.let {
            tv_handler_people.text = it
            handler_people_str.visibility = View.VISIBLE
            tv_handler_people.visibility = View.VISIBLE
        }
        it.complaintGradeName?.let {
            tv_importance.text = it
            importance_str.visibility = View.VISIBLE
            tv_importance.visibility = View.VISIBLE
            changeable_info_str.visibility = View.VISIBLE
        }
        it.complaintCategoryName?.let {
            tv_complaint_type.text = it
            tv_complaint_type.visibility = View.VISIBLE
            complaint_type_str.visibility = View.VISIBLE
            changeable_info_str.visibility = View.VISIBLE
        }
        // complaintValidity 0 keeps the row hidden. 1 shows "沟通性投诉" and 2 shows "有效投诉", as indexes
        // into the three labels.
        if (it.complaintValidity != 0){
            var arr = arrayListOf("未确定","沟通性投诉","有效投诉")
            tv_complaint_identify.text = arr[it.complaintValidity]
            complaint_identify_str.visibility = View.VISIBLE
            tv_complaint_identify.visibility = View.VISIBLE
            changeable_info_str.visibility = View.VISIBLE
        }
        // Reset on every render, so a status change after an update can also take editing away.
        tv_complaint_identify.isClickable = false
        tv_complaint_type.isClickable = false
        tv_importance.isClickable = false
        // 根据fragmentType区分权限
        when (mViewModel?.fragmentType) {
            // fragmentType 2 with status 2 through 8 can edit all three fields. fragmentType 1 in
            // that range can edit only validity. Statuses outside that range leave all three
            // unclickable.
            2 -> {
                when (it.status) {
                    in 2..8 -> {//可以编辑
                        tv_complaint_identify.isClickable = true
                        tv_complaint_type.isClickable = true
                        tv_importance.isClickable = true
                    }
                }
            }
            1 -> {
                when (it.status) {
                    in 2..8 -> {//可以编辑
                        tv_complaint_identify.isClickable = true
                        tv_complaint_type.isClickable = false
                        tv_importance.isClickable = false
                    }

                }
            }
            else -> {
                // Any fragmentType other than 1 or 2 hides the whole editable section, even if the
                // order has values for it.
                complaint_identify_str.visibility = View.GONE
                tv_complaint_identify.visibility = View.GONE
                changeable_info_str.visibility = View.GONE
                tv_complaint_type.visibility = View.GONE
                complaint_type_str.visibility = View.GONE
                importance_str.visibility = View.GONE
                tv_importance.visibility = View.GONE
            }
        }
        // 设置基本信息
        tv_complaint_code_str.text = it.id
        // With no clientName a dash is shown. Otherwise the name is followed by the phone in blue,
        // rendered from HTML. Tapping this view offers to call clientPhone.
        tv_complaint_people_str.text =
            if (it.clientName == null) {
                "-"
            } else {
                Html.fromHtml("${it.clientName}（<font color=#3FA4FF>${it.clientPhone}</font>)")
            }
        tv_complaint_time.text = it.createTime
        tv_project.text = it.projectName
        tv_complaint_content.text = it.info
        // 设置投诉图片
        val mImageAdapter =
            ComplaintSuggestionListImageListAdapter(this)
        // A new adapter and a three-column grid are created on each render and replace the
        // previous ones.
        customer_image_container.adapter = mImageAdapter
        customer_image_container.layoutManager = GridLayoutManager(this, 3)
        // The grid shows thumbImgUrl, but a tap passes the order's imgUrl to scanImage, together
        // with the tapped position.
        if (it.thumbImgUrl != null && it.thumbImgUrl.length > 0) {
            mImageAdapter.setData(it.thumbImgUrl!!)
        }
        mImageAdapter.setOnImageClickListener { position, path, view ->
            scanImage(
                position,
                path,
                it.imgUrl,
                view
            )
        }
        // 添加操作按钮
        var buttons = ArrayList<ButtonType>()
        // Buttons are built only when isOnlyView is 0. Otherwise the list stays empty and both
        // buttons are hidden. fragmentType 4 and 6 share one builder.
        if (it.isOnlyView == 0) {
            when (mViewModel?.fragmentType) {
                1 -> buttons.addAll(
                    createComplaintDealButton(
                        it.status,
                        it.requireProposal,
                        it.level
                    )
                )
                2 -> buttons.addAll(
                    createComplaintManageButton(
                        it.status,
                        it.complaintValidity,
                        it.level,
                        it.isSecondComplaint,
                        it.returnVisitStatus,
                        it.isComplaintUp
                    )
                )
                3 -> buttons.addAll(createComplaintProgrammeManageButton(it.status))
                4, 6 -> buttons.addAll(createPraiseSuggestionButton(it.status))
                5 -> buttons.addAll(createConsultingServiceManageButton(it.status, it.isConsultationReplied))
            }
        }
        // Both buttons are made visible first, because an earlier render may have hidden them.
        button_one.visibility = View.VISIBLE
        button_two.visibility = View.VISIBLE
        // With more than two actions, button_one takes the first and button_two opens a popup with
        // the rest. For example, four actions give one direct button and a popup of three.
        when (buttons.size) {
            0 -> {
                button_one.visibility = View.GONE
                button_two.visibility = View.GONE
            }
            1 -> {
                button_two.visibility = View.GONE
                button_one.text = buttons[0].name
                // The click lambdas capture the order from this render, so a tap acts on the order
                // that was shown when the buttons were last set.
                button_one.setOnClickListener { _ ->
                    buttonActionListener(buttons[0], it)
                }
            }
            2 -> {
                button_one.text = buttons[0].name
                button_two.text = buttons[1].name
                button_one.setOnClickListener { _ ->
                    buttonActionListener(buttons[0], it)
                }
                button_two.setOnClickListener { _ ->
                    buttonActionListener(buttons[1], it)
                }
            }
            else -> {
                button_one.text = buttons[0].name
                button_two.text = "更多"
                button_one.setOnClickListener { _ ->
                    buttonActionListener(buttons[0], it)
                }
                button_two.setOnClickListener { _ ->
                    var next = ArrayList<ButtonType>()
                    // Copied before removeAt(0), so the captured buttons list stays whole for
                    // later taps.
                    next.addAll(buttons)
                    next.removeAt(0)
                    showMorePopButtons(button_two, next, it)
                }
            }
        }

    }

    /**
     * Only position, imgUrl and the view's screen coordinates (a two-element array from
     * getLocationOnScreen) are passed to ImageScanActivity.
     */
    fun scanImage(
        position: Int,
        path: String,
        imgUrl: String?,
        v: View
    ) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", imgUrl)
        intent.putExtra("location", location)
        startActivity(intent)
    }

    /**
     * Each edit branch changes the view model's current order in place, updates the text at once,
     * shows a loading dialog and calls update(). observeIfResponseSucceed or observeFailureMessage
     * closes the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_importance -> {
                //选择重要程度
                var tempComplaintGradeList = mViewModel?.complaintGradeList!!
                CommonSelectedDialog(
                    this@CommonComplaintDetailActivity,
                    tempComplaintGradeList,
                    "请选择投诉等级"
                ).show().setDataEngine { position ->
                    mViewModel?.complaintGradeList!![position].name
                }.setOnProjectSelectedListener { position ->
                    mViewModel?.orderDetail?.value?.complaintGradeName =
                        mViewModel?.complaintGradeList!![position].name
                    mViewModel?.orderDetail?.value?.complaintGradeId =
                        mViewModel?.complaintGradeList!![position].id
                    mViewModel?.orderDetail?.value?.requireProposal =
                        mViewModel?.complaintGradeList!![position].isVerify
                    tv_importance.text = mViewModel?.complaintGradeList!![position].name
                    showLoadingDialog("修改中...")
                    mViewModel?.update()
                }
            }
            R.id.tv_complaint_type -> {
                var tempComplaintTypeList = mViewModel?.complaintTypeList!!
                ComplaintTypeSelectedDialog(
                    this@CommonComplaintDetailActivity,
                    tempComplaintTypeList,
                    "请选择类别"
                ).show()
                    .setOnSureClickListener {
                        // Selected categories are joined with commas in selection order, names and
                        // ids in parallel. For example, items (A,3) and (B,7) give "A,B" and
                        // "3,7". An empty selection yields two empty strings.
                        var mTypeStr = ""
                        var mTypeIds = ""
                        for (item in it) {
                            mTypeStr = if (TextUtils.isEmpty(mTypeStr)) {
                                item.name
                            } else {
                                "$mTypeStr,${item.name}"
                            }
                            mTypeIds = if (TextUtils.isEmpty(mTypeIds)) {
                                "${item.id}"
                            } else {
                                "$mTypeIds,${item.id}"
                            }
                        }
                        mViewModel?.orderDetail?.value?.complaintCategoryName = mTypeStr
                        mViewModel?.orderDetail?.value?.complaintCategoryIds = mTypeIds
                        tv_complaint_type.text = mTypeStr
                        showLoadingDialog("修改中...")
                        mViewModel?.update()
                    }
            }
            R.id.tv_complaint_identify -> {
                // The dialog position becomes complaintValidity as position + 1. The first entry
                // is stored as 1, which setViewData shows as "沟通性投诉"; 0 stays reserved for the
                // hidden, undetermined state.
                CommonSelectedDialog(
                    this,
                    mViewModel?.effectiveness!!,
                    "投诉类别"
                ).show().setDataEngine { position ->
                    mViewModel?.effectiveness!![position]
                }.setOnProjectSelectedListener { position ->
                    mViewModel?.orderDetail?.value?.complaintValidity = position + 1
                    tv_complaint_identify.text = mViewModel?.effectiveness!![position]
                    showLoadingDialog("修改中...")
                    mViewModel?.update()
                }
            }
            R.id.tv_relevance_code -> {
                // Opens another instance of this activity with the relIds string as its id and the
                // same fragmentType, so the same labels, permissions and button rules apply.
                val intent = Intent(this, CommonComplaintDetailActivity::class.java)
                intent.putExtra("id", mViewModel?.orderDetail?.value?.relIds)
                intent.putExtra("fragmentType", mViewModel?.fragmentType!!)
                startActivity(intent)
            }
            R.id.tv_complaint_people_str -> {
                // The call dialog is offered only when clientPhone is non-empty. A null phone
                // counts as length 0.
                if (mViewModel?.orderDetail?.value?.clientPhone?.length ?: 0 > 0) {
                    CommonTagDialog(this).show(content = "您要联系该客户么？")
                        .setOnSureClickListener {
                            val phone = mViewModel?.orderDetail?.value?.clientPhone
                            val data = Uri.parse("tel:$phone")
                            val intent = Intent()
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // permission granted at runtime; without it the dialer is opened.
                            intent.action = if (ContextCompat.checkSelfPermission(
                                    this@CommonComplaintDetailActivity,
                                    Manifest.permission.CALL_PHONE
                                ) == PackageManager.PERMISSION_GRANTED
                            ) Intent.ACTION_CALL else Intent.ACTION_DIAL
                            intent.data = data
                            startActivity(intent)
                        }
                }
            }
        }
    }
    //咨询服务管理 按钮

    private fun createConsultingServiceManageButton(
        status: Int,
        isConsultationReplied: Int
    ): Collection<ButtonType> {
        // Status 14 gives three actions. Status 15 gives "回复", preceded by type 18 when
        // isConsultationReplied is 0. Other statuses give none. Type 19 opens
        // ConsultingDetailActivity; the others open CommonDealWithActivity.
        val buttonTypes = ArrayList<ButtonType>()
        when (status) {
            14 -> {
                buttonTypes.add(ButtonType("回复", 19))
                buttonTypes.add(ButtonType("转处理", 8))
                buttonTypes.add(ButtonType("转回复", 18))
            }
            15 -> {
                if (isConsultationReplied == 0) {
                    buttonTypes.add(ButtonType("转回复", 18))
                }
                buttonTypes.add(ButtonType("回复", 19))
            }
        }
        return buttonTypes
    }

    //表扬建议管理 按钮
    private fun createPraiseSuggestionButton(status: Int): Collection<ButtonType> {
        // Only status 14 has actions. Here "回复" uses type 7, not 19, so it opens
        // CommonDealWithActivity instead of ConsultingDetailActivity.
        var buttonTypes = ArrayList<ButtonType>()
        when (status) {
            14 -> {
                buttonTypes.add(ButtonType("回复", 7))
                buttonTypes.add(ButtonType("转处理", 8))
            }
        }
        return buttonTypes
    }

    //投诉方案管理 按钮
    private fun createComplaintProgrammeManageButton(status: Int): Collection<ButtonType> {
        // Only status 6 yields an action, one button of type 17.
        var buttonTypes = ArrayList<ButtonType>()
        when (status) {
            6 -> {
                buttonTypes.add(ButtonType("审批", 17))

            }
        }
        return buttonTypes
    }

    /**
     * 投诉管理 按钮
     * */
    private fun createComplaintManageButton(
        status: Int,
        complaintValidity: Int,
        level: String,
        isSecondComplaint: Int,
        returnVisitStatus: Int,
        isComplaintUp: Int
    ): Collection<ButtonType> {
        // The order of the adds decides which action lands on button_one. Status 2 leaves out 撤单
        // when isComplaintUp is nonzero. Status 9 adds 回访 only when complaintValidity is 2. Status
        // 10 adds 二次投诉 only when isSecondComplaint is 0 and returnVisitStatus is 5. Unlisted
        // statuses return an empty list.
        val buttonTypes = ArrayList<ButtonType>()
        when (status) {
            1 -> {
                buttonTypes.add(ButtonType("受理", 9))
                buttonTypes.add(ButtonType("转处理", 8))
            }
            2 -> {
                buttonTypes.add(ButtonType("派单", 14))
                if (isComplaintUp == 0) {
                    buttonTypes.add(ButtonType("撤单", 12))
                }
            }
            3 -> {
                buttonTypes.add(ButtonType("重新派单", 10))
                buttonTypes.add(ButtonType("撤单", 12))
            }
            4 -> {
                buttonTypes.add(ButtonType("撤单", 12))
            }
            9 -> {
                //有效投诉 可回访
                if (complaintValidity == 2){
                    buttonTypes.add(ButtonType("回访", 11))
                }
            }
            10 -> {
                buttonTypes.add(ButtonType("回访", 11))
                if (isSecondComplaint == 0 && returnVisitStatus == 5) {
                    buttonTypes.add(ButtonType("二次投诉", 16))
                }
            }
            5 -> {
                buttonTypes.add(ButtonType("特殊关闭", 15))
            }

        }
        return buttonTypes
    }

    //投诉单处理 按钮
    private fun createComplaintDealButton(
        status: Int,
        requireProposal: Int,
        level: String
    ): Collection<ButtonType> {
        // Status 5 first adds the handling action chosen by requireProposal (0 gives type 20,
        // anything else type 4), then escalation type 2 unless level is "1". So level "1" with
        // requireProposal 0 gives a single "处理" button.
        var buttonTypes = ArrayList<ButtonType>()
        when (status) {
            3 -> {
                buttonTypes.add(ButtonType("接单", 1))
            }
            4 -> {
                buttonTypes.add(ButtonType("核实", 3))
            }
            5 -> {
                if (requireProposal == 0) {
                    buttonTypes.add(ButtonType("处理", 20))
                } else {
                    buttonTypes.add(
                        ButtonType(
                            "提交方案(完成)",
                            4
                        )
                    )
                }
                if (level != "1") {
                    buttonTypes.add(
                        ButtonType(
                            "投诉升级",
                            2
                        )
                    )
                }
            }
            7 -> {
                buttonTypes.add(ButtonType("处理", 5))
            }
            8 -> {
                buttonTypes.add(ButtonType("完成", 6))
            }
        }
        return buttonTypes
    }

    //按钮点击事件 回调
    fun buttonActionListener(buttonType: ButtonType, order: CommonOrder) {
        // Type 1 calls pickupComplaint directly, with no loading dialog and no new screen. Type 19
        // opens the consulting reply screen. Every other type opens CommonDealWithActivity.
        when (buttonType.type) {
            1 -> {
                mViewModel?.pickupComplaint(order.id)
            }
            19 -> { //回复咨询
                val intent = Intent(this, ConsultingDetailActivity::class.java)
                intent.putExtra("fragmentType", mViewModel?.fragmentType!!)
                intent.putExtra("id", order.id)
                startActivity(intent)
            }
            else -> {
                // The button's type goes in as "type", along with the order's ids, business,
                // level, grade and category values, so the next screen knows which action to
                // perform.
                val intent = Intent(this, CommonDealWithActivity::class.java)
                intent.putExtra("type", buttonType.type)
                intent.putExtra("id", order.id)
                intent.putExtra("projectId", order.projectId)
                intent.putExtra("belongBusiness", order.belongBusiness)
                intent.putExtra("level", order.level)
                intent.putExtra("complaintGradeId", order.complaintGradeId)
                intent.putExtra("complaintGradeName", order.complaintGradeName)
                intent.putExtra("complaintCategoryIds", order.complaintCategoryIds)
                intent.putExtra("complaintCategoryName", order.complaintCategoryName)
                startActivity(intent)
            }
        }
    }

    /**
     * The popup is 130dp wide and anchored under v, shifted 30dp left. Its height is estimated as
     * buttons.size × 50 + 60 dp. When the anchor's top in the window is lower than that estimate,
     * the popup opens upward by that amount. For example, three buttons estimate 210dp.
     */
    private fun showMorePopButtons(
        v: View,
        buttons: ArrayList<ButtonType>,
        order: CommonOrder
    ) {
        val contentView =
            View.inflate(this, R.layout.pop_customer_service_more_button, null)
        val popupWindow =
            PopupWindow(dip2px(this, 130F), ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = contentView
        popupWindow.isOutsideTouchable = true
        val height = dip2px(this, (buttons.size * 50f + 60f))
        val location = intArrayOf(0, 0)
        // getLocationInWindow gives pixels, and the height passed through dip2px is in pixels too,
        // so the comparison uses the same unit.
        v.getLocationInWindow(location)
        popupWindow.showAsDropDown(
            v,
            -dip2px(this, 30f),
            if (location[1] > height) -height else 0
        )
        val rc_container = contentView.findViewById<RecyclerView>(R.id.rc_container)
        rc_container.layoutManager = LinearLayoutManager(this@CommonComplaintDetailActivity)
        val moreButtonAdapter = MoreButtonAdapter(this@CommonComplaintDetailActivity, buttons)
        rc_container.adapter = moreButtonAdapter
        rc_container.isNestedScrollingEnabled = false
        // A tap closes the popup before the chosen action is dispatched, using the order captured
        // when the popup was opened.
        moreButtonAdapter.setItemClickListener { it, _ ->
            popupWindow.dismiss()
            buttonActionListener(it, order)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops ifRefresh calls on a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun setTitle(): String {
        return "详情"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun createViewModule(): CommonComplaintDetailViewModel? {
        // The view model is scoped to this activity through ViewModelProvider, so it and its
        // LiveData survive configuration changes.
        return ViewModelProvider(this)[CommonComplaintDetailViewModel::class.java]
    }
}
