/*
 * Card buttons reach the fragment through OnContentButtonClickListener, and paid-order buttons
 * through ActionButtonClickReference. Each handler records the row in currentItem and an action
 * code in the view model, then opens a confirm, staff or date dialog. Confirming either calls the
 * view model at once or uploads images first, and observeNetImageList then finishes the request
 * chosen by the action. The open TransferDialog is kept in transferDialog so onActivityResult can
 * hand it picked staff and photos. Results return as LiveData: ifResponseSucceed reloads from page
 * one, failureMessage stops every indicator, and workOrderList fills the adapter.
 */
package com.dz.module_work_order.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.view.loopview.LoopView
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_database.home.Project
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.activity.DoorToDoorServiceActivity
import com.dz.module_work_order.view.activity.FinishWorkOrderActivity
import com.dz.module_work_order.view.activity.ReportRepairActivity
import com.dz.module_work_order.view.activity.StaffSelectedActivity
import com.dz.module_work_order.view.adapter.WorkOrderListAdapter
import com.dz.module_work_order.view.dialog.CoordinationDialog
import com.dz.module_work_order.view.dialog.PostponeDialog
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderListViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

/**
 * One tab of a work-order list: the orders of one status set for the module type m (list endpoint
 * by m: 1 order pool, 5 Part-A audit, 6 transfer-out audit, 7 and 8 paid orders, else the repair
 * order page), with pull to refresh, load more and the card buttons. The filters are read from the
 * host activity's intent extras, and the list reloads on the sticky "10000" event.
 */
class WorkOrderListFragment : BaseFragment<WorkOrderListViewModel>(),
    SwipeRefreshLayout.OnRefreshListener,
    WorkOrderListAdapter.OnContentButtonClickListener {
    /**
     * Null until initView runs. Observers and handlers reach rows through it by position.
     */
    var adapter: WorkOrderListAdapter? = null
    /**
     * Holds the TransferDialog opened by the latest card or paid-order action. onActivityResult
     * sends it picked staff and photos, so each action that needs those results assigns its dialog
     * here.
     */
    private var transferDialog: TransferDialog? = null
    /**
     * The last paid-order button clicked, recorded at the start of actionButtonClick.
     */
    private var feeButton: ProgressButton? = null

    companion object {
        /**
         * fragmentType is only put when it is non-null, so initData reads null for it rather than
         * 0.
         */
        fun newInstance(status: ArrayList<Int>, orderModuleType: Int, fragmentType: Int?): WorkOrderListFragment {
            val fragment = WorkOrderListFragment()
            val bundle = Bundle()
            bundle.putIntegerArrayList("status", status)
            bundle.putInt("orderModuleType", orderModuleType)
            if (fragmentType != null) bundle.putInt("fragmentType", fragmentType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createViewModule(): WorkOrderListViewModel {
        // Scoped to this fragment, so each tab keeps its own page, status, row and action state.
        return ViewModelProvider(this).get(WorkOrderListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_overtime_approve_list
    }

    override fun setTitle(): String? = null

    /**
     * Views are found through requireView, so this must run after the fragment's view exists.
     */
    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.rc_container)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        adapter = WorkOrderListAdapter(requireContext())
        recycler.adapter = adapter
        adapter?.setOnContentButtonClickListener(this)
        // Content buttons call the overrides below. Action buttons go through a separate listener
        // object built from this fragment.
        adapter?.setOnActionButtonClickListener(ActionButtonClickReference(this))
        // This fragment is the refresh listener, so a pull-down calls onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener(this)
        recycler.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                // Every load-more attempt clears currentItem, even when no page follows. The next
                // card action sets it again before it is read.
                mViewModel?.currentItem = -1
                // haveMore gates paging, so scrolling past the last page sends nothing.
                if (mViewModel?.haveMore == true) {
                    // isRefresh false marks the coming page as a continuation for the list
                    // observer, so the empty view is not shown for it.
                    mViewModel?.isRefresh = false
                    // When current is null, no request is made.
                    mViewModel?.current?.let { load(it + 1) }
                }
            }
        })
    }

    override fun initData() {
        // The ModuleHelper tabs pass status as an Int or an ArrayList<Int>
        val status = arguments?.get("status")
        // An Int 3 becomes [3]. A list keeps only its Int entries, so [2, "x", 4] gives [2, 4].
        // Anything else yields an empty status list.
        mViewModel?.status = if (status is Int) arrayListOf(status) else (status as? ArrayList<*>)?.filterIsInstance<Int>() ?: arrayListOf()
        // getInt returns 0 for a missing key. A missing module type therefore counts as 0, which
        // load sends to getPage together with the current user id.
        mViewModel?.orderModuleType = arguments?.getInt("orderModuleType") ?: 0
        // get returns null for a missing key, and that is what newInstance leaves behind when
        // fragmentType is null.
        mViewModel?.fragmentType = arguments?.get("fragmentType") as Int?
        adapter?.setOrderModuleType(mViewModel?.orderModuleType ?: 0)
        addWorkOrderObserve()
        observeIfResponseSucceed()
        observeStaffList()
        observeFailureMessage()
        observeNetImageList()
        observeProjectTimeSetting()
        observeHourAreaBeanList()
        // Registered after all observers. Because the subscriber is sticky, a "10000" event posted
        // before registration is delivered here at once and also calls onRefresh.
        EventBus.getDefault().register(this)
        // The loading view stays up until the first page or a failure arrives. Both of those
        // observers call normal(), which clears it.
        showLoadingView()
        load(1)
    }

    override fun onDestroy() {
        // Matches the register call in initData, so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Reloads from page one when a list host posts the sticky "10000" (filters changed, order changed). */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun ifRefresh(response: BaseResponse<*>) {
        // The payload is compared with a String, so any other data value is ignored, including an
        // Int 10000.
        if (response.data == "10000") onRefresh()
    }

    override fun onRefresh() {
        // A refresh clears the selected row and sets isRefresh. The list observer then treats the
        // page as a new list and may show the empty view.
        mViewModel?.currentItem = -1
        mViewModel?.isRefresh = true
        load(1)
    }

    /** Loads one page with the filters the host activity keeps in its intent extras. */
    private fun load(page: Int) {
        // Filters are read from the host activity on every load. A host that rewrites its intent
        // extras and then posts "10000" gets the new filters on the reload.
        val extras = activity?.intent?.extras
        val status = mViewModel?.status ?: arrayListOf()
        // Empty strings become null here and below, so a blank field sends no filter at all.
        val searchName = extras?.getString("searchStr")?.takeIf { it.isNotEmpty() }
        // Buildings become their ids. Null ids are dropped, and an empty result becomes null
        // rather than an empty array.
        @Suppress("UNCHECKED_CAST")
        val buildIds = (extras?.getSerializable("selectedBuildingCondition") as? ArrayList<Location>)
            ?.mapNotNull { it.id }?.takeIf { it.isNotEmpty() }?.toTypedArray()
        // Stored picker positions are shifted by one before sending, so positions [0, 2] go out as
        // ["1", "3"].
        val userTypes = (extras?.getSerializable("userTypes") as? ArrayList<*>)
            ?.map { ((it as Int) + 1).toString() }?.takeIf { it.isNotEmpty() }?.toTypedArray()
        // An empty description filter becomes null, like the search text.
        val infoLike = extras?.getString("orderDescribeCondition")?.takeIf { it.isNotEmpty() }
        // Projects are sent by id as strings, or null when none is picked.
        @Suppress("UNCHECKED_CAST")
        val projectIds = (extras?.getSerializable("selectedProjectCondition") as? ArrayList<Project>)
            ?.map { it.id.toString() }?.takeIf { it.isNotEmpty() }?.toTypedArray()
        // 紧急 (position 0) is level 2, 普通 (position 1) level 3
        val level = when (extras?.get("importanceCondition")) { 0 -> 2; 1 -> 3; else -> null }
        // Repair entries use the same one-step shift as userTypes, so position 0 goes out as "1".
        val entries = (extras?.getSerializable("fixEntry") as? ArrayList<*>)
            ?.map { ((it as Int) + 1).toString() }?.takeIf { it.isNotEmpty() }?.toTypedArray()
        // Every endpoint gets page size 20. The paid-order endpoint takes only status, user, level
        // and search name, so the building, user-type, description, project and entry filters do
        // not apply to modules 7 and 8. The default branch adds the user id only for module 0.
        when (mViewModel?.orderModuleType) {
            1 -> mViewModel?.getPageWorkOrderPool(page, 20, status, null, searchName, buildIds, userTypes, infoLike, projectIds, level, entries)
            5 -> mViewModel?.getFirstPartyPage(page, 20, status, null, searchName, buildIds, userTypes, infoLike, projectIds, level, entries)
            6 -> mViewModel?.getTransferExtOrderPage(page, 20, status, null, searchName, buildIds, userTypes, infoLike, projectIds, level, entries)
            // Module 7 passes the current user id, and module 8 passes null.
            7, 8 -> mViewModel?.getFeeOrderPage(page, 20, status, if (mViewModel?.orderModuleType == 7) PreferenceManager.getUserId() else null, level, searchName)
            else -> mViewModel?.getPage(page, 20, status, if (mViewModel?.orderModuleType == 0) PreferenceManager.getUserId() else null, searchName, buildIds, userTypes, infoLike, projectIds, level, entries)
        }
    }

    private fun addWorkOrderObserve() {
        mViewModel?.workOrderList?.observe(this) {
            // normal() clears the loading view, and the spinner below stops whether or not any
            // rows came back.
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            // The empty view appears only for a first page with no rows. An empty later page does
            // not show it.
            if (mViewModel?.isRefresh!! && it.count() == 0) {
                showNoDataView()
            }
            // isRefresh tells the adapter whether this page starts the list or follows earlier
            // pages.
            adapter?.updateDate(it, mViewModel?.isRefresh!!)
        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            // A failure ends every pending indicator: the loading dialog, the loading view and the
            // pull spinner.
            dismissLoadingDialog()
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            // The message is shown as a snackbar over this fragment's view.
            snackBar(requireView(), it)
        }
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this) {
            // The loading dialog opened on confirm is closed for both success and failure codes.
            dismissLoadingDialog()
            // The code is compared as the string "200". Any other code only shows the server
            // message, when one is present.
            if (it.code == "200") {
                // The order's status changed: reload the list so the card moves to its new tab
                onRefresh()
            } else {
                it.message?.let { message -> snackBar(requireView(), message) }
            }
        }
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this) {
            // Both lists start null and are joined with commas. Files A and B give "thumbA,thumbB"
            // and "urlA,urlB". An empty upload result leaves both lists null.
            var imgIdList: String? = null
            var imgUrlList: String? = null
            // The id list is built from each file's thumbImgUrl, not from an id field.
            it.forEach { file ->
                imgIdList = if (imgIdList == null) file.thumbImgUrl else imgIdList + "," + file.thumbImgUrl
                imgUrlList = if (imgUrlList == null) file.url else imgUrlList + "," + file.url
            }
            // The order is the row that was saved in currentItem when the action's dialog opened.
            val order = adapter?.getData(mViewModel?.currentItem!!)
            // staffId and info come from the dialog confirm that started the upload.
            val staffId = mViewModel?.staff?.id
            val info = mViewModel?.info ?: ""
            // Actions 0, 7, 8 and 9 all end in orderTransfer, 2 in dispatch, 3 in reassignOrder, 4
            // in forward and 6 in orderReturn. Actions 1 and 5 send nothing here. The staff
            // actions skip the request when no staff was stored.
            when (mViewModel?.action) {
                0, 7, 8, 9 -> staffId?.let { id -> mViewModel?.orderTransfer(id, info, order, imgIdList, imgUrlList) }
                2 -> staffId?.let { id -> mViewModel?.dispatch(id, info, order, imgIdList, imgUrlList) }
                3 -> staffId?.let { id -> mViewModel?.reassignOrder(id, info, order, imgIdList, imgUrlList) }
                4 -> staffId?.let { id -> mViewModel?.forward(id, info, order, imgIdList, imgUrlList) }
                // A return needs no staff, only the order's id.
                6 -> order?.id?.let { id -> mViewModel?.orderReturn(id, info, imgIdList, imgUrlList) }
            }
        }
    }

    private fun observeProjectTimeSetting() {
        mViewModel?.projectTimeSetting?.observe(this) {
            // A maximum of 0 or less allows no extension, so the user gets a notice instead of the
            // dialog.
            if (it.maxOvertimeHour > 0) {
                showPostponeDialog()
            } else {
                snackBar(requireView(), "该工单不能延期")
            }
        }
    }

    /** Bookable hours of a paid order's new appointment day (button 45). */
    private fun observeHourAreaBeanList() {
        // The hours come for the row saved in currentItem. Without an order at that position, the
        // list is dropped.
        mViewModel?.hourAreaBeanList?.observe(this) { hours ->
            val order = adapter?.getData(mViewModel?.currentItem!!) ?: return@observe
            // A day with no bookable hours shows a notice and opens nothing.
            if (hours.isNullOrEmpty()) {
                snackBar(requireView(), "当天没有可预约的时间")
                return@observe
            }
            // configDate is read from the view model. Without it, nothing opens.
            val day = mViewModel?.configDate ?: return@observe
            // Each range is listed as "start-end", for example "08:00-09:00".
            val items = hours.map { "${it.startHourMin}-${it.endHourMin}" }.toTypedArray()
            // A plain AlertDialog lists the ranges, and a tap sends the request at once with no
            // further confirm.
            android.app.AlertDialog.Builder(requireContext()).setTitle("请选择时间区间")
                .setItems(items) { _, which ->
                    showLoadingDialog()
                    // Seconds are appended, so picking 08:00-09:00 sends "<day> 08:00:00" and
                    // "<day> 09:00:00".
                    mViewModel?.orderAppointTime("$day ${hours[which].startHourMin}:00", "$day ${hours[which].endHourMin}:00", order)
                }.show()
        }
    }

    /** The buttons of the paid-order cards (m7 and m8). */
    fun actionButtonClick(button: ProgressButton, workOrder: WorkOrder, position: Int) {
        // Recorded before any dialog opens, so the hour observer can find this order after type
        // 45's date pick.
        mViewModel?.currentItem = position
        feeButton = button
        // Each type opens its own dialog. A type with no branch here does nothing.
        when (button.type) {
            "41" -> CommonTagDialog(requireActivity()).show(null, "您确定要抢单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.orderGrab(workOrder.id) }
            "47" -> CommonTagDialog(requireActivity()).show(null, "您确定要接单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.feeOrderReceived(workOrder.id) }
            "48", "50" -> CommonEditDialog(requireActivity()).show(if (button.type == "48") "您确定要拒单么？" else "您确定要退回该工单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.feeOrderReturn(workOrder.id, it) }
            "43" -> CommonEditDialog(requireActivity()).show("您确定要取消该工单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.feeOrderCancel(it, workOrder) }
            "46" -> CommonEditDialog(requireActivity()).show("您确定要结单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.orderCheckFinish(it, workOrder) }
            "52" -> CommonEditDialog(requireActivity()).show("您确定要完成该工单么？")
                .setOnSureClickListener { showLoadingDialog(); mViewModel?.orderComplete(it, workOrder) }
            "45" -> showBirthdaySelectedDialog(position, workOrder, button)
            "49", "51" -> {
                val intent = Intent(requireActivity(), DoorToDoorServiceActivity::class.java)
                intent.putExtra("workOrder", workOrder)
                // Type 51 adds type 2 to the intent. Type 49 opens the same screen without it.
                if (button.type == "51") intent.putExtra("type", 2)
                // Started with startActivity, so no result comes back here.
                startActivity(intent)
            }
            "42", "44" -> {
                // Staff and note left from an earlier dialog are cleared before the new dialog
                // opens.
                mViewModel?.staff = null
                mViewModel?.info = ""
                // The dialog title is 派单 for type 42 and 重派 for type 44.
                transferDialog = TransferDialog(requireActivity(), null, if (button.type == "42") "派单" else "重派")
                    .show()
                    .setOnSelectedPeopleListener {
                        val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                        // Picker type 2 with max 1. Unlike the card actions, no handlerId is sent.
                        // The result returns under request code 3.
                        intent.putExtra("type", 2)
                        intent.putExtra("max", 1)
                        intent.putExtra("repairTypeId", workOrder.repairTypeId)
                        intent.putExtra("projectId", workOrder.projectId)
                        startActivityForResult(intent, 3)
                    }
                    .setIfNeedPeople(true)
                    .setOnSureClickListener { staff, info, _ ->
                        showLoadingDialog()
                        // Type 42 sends orderDispatch and type 44 sends orderAgainDispatch, both
                        // with the staff that onActivityResult handed to the dialog.
                        if (button.type == "42") mViewModel?.orderDispatch(staff!!.id, info, workOrder)
                        else mViewModel?.orderAgainDispatch(staff!!.id, info, workOrder)
                    }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // With the reference dropped, a picker or camera result that arrives after detach reaches
        // no dialog.
        transferDialog = null
    }

    /**
     * 挂起
     */
    override fun hangUp(view: View, position: Int, workOrder: WorkOrder) {
        // The local status is set on confirm, before the request, and the adapter redraw after a
        // successful response shows it.
        CommonEditDialog(requireActivity()).show("您确定要挂起该工单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 6
                workOrder.statusName = "已挂起"
                // The reason typed in the edit dialog is sent with the suspend request.
                mViewModel?.suspend(workOrder.id, it)
            }
    }

    /**
     * 上门
     */
    override fun doorToDoor(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "您确定要上门么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                // Status 5 with 已上门 is set locally on confirm, before arriveDestination is sent,
                // in the same pattern as hangUp.
                workOrder.status = 5
                workOrder.statusName = "已上门"
                mViewModel?.arriveDestination(workOrder.id)
            }
    }

    /**
     * 接单
     */
    override fun acceptOrder(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "您确定要接单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                // Status 3 marks the order as received locally before orderReceived is sent.
                workOrder.status = 3
                workOrder.statusName = "已接单"
                mViewModel?.orderReceived(workOrder.id)
            }
    }

    /**
     * 退单
     */
    override fun cancelTheOrder(view: View, position: Int, workOrder: WorkOrder) {
        // Clears the staff and note from an earlier dialog so the upload path in
        // observeNetImageList cannot send them with this order.
        mViewModel?.staff = null
        mViewModel?.info = ""
        // This dialog asks for images only. setIfNeedPeople is not called, and the staff argument
        // is ignored on confirm.
        transferDialog = TransferDialog(requireActivity(), null, "您确定要退单么？")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, imgList ->
                showLoadingDialog()
                // The note is kept for the upload path, which sends it with orderReturn.
                mViewModel?.info = info
                // With images, the return waits for uploadMultiType and is sent from
                // observeNetImageList; without images it is sent at once.
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // Without images, the return goes out with the order id and note only.
                    mViewModel!!.orderReturn(
                        workOrder.id, info
                    )
                }
            }
        // Set right after the dialog opens and before any confirm, since the upload observer reads
        // both to know which order and action to finish.
        mViewModel?.currentItem = position
        // Action 6 selects orderReturn in observeNetImageList.
        mViewModel?.action = 6
    }

    /**
     * 完成工单
     */
    override fun finishTheOrder(view: View, position: Int, workOrder: WorkOrder) {
        val intent = Intent(requireActivity(), FinishWorkOrderActivity::class.java)
        intent.putExtra("workOrderId", workOrder.id)
        intent.putExtra("projectId", workOrder.projectId)
        // The status travels as a String, so 5 becomes "5".
        intent.putExtra("status", workOrder.status.toString())
        intent.putExtra("reportRepairType", workOrder.orderTypeId)
        // Started without a request code, so this fragment gets no result back from the finish
        // screen.
        startActivity(intent)
    }

    /**
     * 恢复
     */
    override fun recovery(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "您确定要恢复该工单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                // Status 4 with 待上门 is set locally, then cancelSuspend is sent.
                workOrder.status = 4
                workOrder.statusName = "待上门"
                mViewModel?.cancelSuspend(workOrder.id)
            }
    }

    /**
     * 转单
     */
    override fun transfer(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "转单")
            .show()
            .setOnSelectedPeopleListener {
                // Request code 3 returns to onActivityResult, which hands the first selected staff
                // to transferDialog; max 1 limits the pick to one. The "type" extra differs per
                // action.
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                // Picker type 1 is also used by turnOutDispatch.
                intent.putExtra("type", 1)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                // The current handler id goes to the picker along with the repair type and
                // project.
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                // Both are saved before the upload, because observeNetImageList reads staff and
                // info once the image urls arrive.
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    // With images, only the upload is sent here. The transfer follows from
                    // observeNetImageList once the urls arrive.
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // A staff member must have been chosen through the picker (request code 3)
                    // before confirming.
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        // Action 0 is shared with turnOutDispatch, and both finish with orderTransfer.
        mViewModel?.action = 0
    }

    /**
     * 转外部
     */
    override fun transferOut(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "转外部")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                intent.putExtra("type", 6)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // Without images, the request is the same orderTransfer that transfer sends.
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        // Action 7 makes the upload observer also finish with orderTransfer.
        mViewModel?.action = 7
    }

    /**
     * 协调
     */
    override fun coordination(view: View, position: Int, workOrder: WorkOrder) {
        // Coordination fetches the user list first; the picker opens in observeStaffList under
        // action 1.
        showLoadingDialog()
        mViewModel?.currentItem = position
        // Action 1 makes observeStaffList open a CoordinationDialog instead of a TransferDialog.
        mViewModel?.action = 1
        // The loading dialog stays up until the staff list or a failure message arrives, since
        // both observers close it.
        mViewModel?.getUserList(
            workOrder.repairTypeId,
            workOrder.projectId,
            workOrder.handlerId
        )
    }

    /**
     * 催单
     */
    override fun reminder(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "催促工程人员！")
            .setOnSureClickListener {
                // No row or action is recorded, and the order's local status is left unchanged.
                mViewModel?.hurryUpOrder(workOrder.id)
            }
    }

    /**
     * 回收站
     */
    override fun recycleBin(view: View, position: Int, workOrder: WorkOrder) {
        CommonEditDialog(requireActivity()).show("您要撤销该工单么！")
            .setOnSureClickListener {
                // The text typed in the dialog is sent with the order id.
                mViewModel?.orderCancel(workOrder.id, it)
            }
    }

    /**
     * 派单
     */
    override fun dispatch(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                intent.putExtra("type", 2)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // Without images, dispatch goes out at once with the chosen staff and note.
                    mViewModel!!.dispatch(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        // Action 2 makes the upload path finish with dispatch.
        mViewModel?.action = 2
    }

    /**
     * 改派遣
     */
    override fun changeDispatch(view: View, position: Int, workOrder: WorkOrder) {
        // Unlike dispatch, staff and info are not cleared first. Confirm overwrites both before
        // the upload, so the upload path still sees this dialog's values.
        transferDialog = TransferDialog(requireActivity(), null, "改派遣")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                intent.putExtra("type", 3)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // Without images, reassignOrder goes out at once with the chosen staff and
                    // note.
                    mViewModel!!.reassignOrder(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        // Action 3 makes the upload path finish with reassignOrder.
        mViewModel?.action = 3
    }

    /**
     * 转发
     */
    override fun turnTo(view: View, position: Int, workOrder: WorkOrder) {
        transferDialog = TransferDialog(requireActivity(), null, "转发")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                // This picker gets the project, the order status and type 4, but no repair type or
                // handler id.
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("status", workOrder.status)
                intent.putExtra("max", 1) //可选人员的数量
                intent.putExtra("type", 4)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    // Without images, forward goes out at once with the chosen staff and note.
                    mViewModel!!.forward(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        // Action 4 makes the upload path finish with forward.
        mViewModel?.action = 4
    }

    /**
     * 处理
     */
    override fun dealWith(view: View, position: Int, workOrder: WorkOrder) {
        transferDialog = TransferDialog(requireActivity(), null, "处理")
            .show()
            .setIfNeedPeople(true)
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("status", workOrder.status)
                intent.putExtra("max", 1) //可选人员的数量
                // Picker type 5 gets the project and order status, as in turnTo.
                intent.putExtra("type", 5)
                startActivityForResult(intent, 3)
            }
            .setOnSureClickListener { staff, info, _ ->
                showLoadingDialog()
                // This path has no image option, so it always sends processed directly.
                mViewModel!!.processed(
                    staff!!.id,
                    info
                    , workOrder
                )
            }
        mViewModel?.currentItem = position
        // Action 5 has no branch in observeNetImageList and matters only to observeStaffList.
        mViewModel?.action = 5
    }

    /**
     * 生成工单
     */
    override fun createOrder(view: View, position: Int, workOrder: WorkOrder) {
        val intent = Intent(requireActivity(), ReportRepairActivity::class.java)
        intent.putExtra("workOrder", workOrder)
        intent.putExtra("type", 2)
        // Request code 2 brings a successful result back to onActivityResult, which reports it and
        // reloads the list.
        startActivityForResult(intent, 2)
    }

    /**
     * 抢单
     */
    override fun rob(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "您确定要接单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                // Grabbing an order sets the same local status and sends the same request as
                // acceptOrder.
                workOrder.status = 3
                workOrder.statusName = "已接单"
                mViewModel?.orderReceived(workOrder.id)
            }
    }

    /**
     * 预约
     */
    override fun appointment(view: View, position: Int, workOrder: WorkOrder) {
        // Appointment and re-appointment share one flow: pick a date, then an hour slot.
        showBirthdaySelectedDialog(position, workOrder)
    }

    /**
     * 改预约
     */
    override fun reAppointment(view: View, position: Int, workOrder: WorkOrder) {
        showBirthdaySelectedDialog(position, workOrder)
    }

    /**
     * 申请延期
     */
    override fun postpone(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.currentItem = position
        // The config request fills projectTimeSetting, and its observer opens the postpone dialog.
        // currentItem tells showPostponeDialog which row to send.
        mViewModel?.listProjectOrderConfig(workOrder.projectId)
    }

    /**
     * 耗材上报
     */
    override fun goodsAdd(view: View, position: Int, workOrder: WorkOrder) {
        // The storage screen is reached by route path, with the project and the order id as docNo.
        ARouter.getInstance().build("/module_storage_room/UseGoodsActivity")
            .withString("projectId", workOrder.projectId)
            .withString("docNo", workOrder.id)//docNo:单据ID
            .navigation()
    }

    /**
     * 转外审核_通过
     */
    override fun turnOutPass(view: View, position: Int, workOrder: WorkOrder) {
        // Pass and reject for both audit kinds use the same two requests; only pass records
        // currentItem.
        CommonTagDialog(requireActivity()).show("通过该工单？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                mViewModel?.repairOrderAuditOrderReceived(workOrder.id)
            }
    }

    /**
     * 转外审核_拒绝通过
     */
    override fun turnOutReject(view: View, position: Int, workOrder: WorkOrder) {
        CommonEditDialog(requireActivity()).show("拒绝通过！")
            .setOnSureClickListener {
                mViewModel?.repairOrderAuditOrderReturn(workOrder.id, it)
            }
    }

    /**
     * 转甲方审核_通过
     */
    override fun partAPass(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(requireActivity()).show(null, "通过该工单？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                mViewModel?.repairOrderAuditOrderReceived(workOrder.id)
            }
    }

    /**
     * 转甲方审核_拒绝转甲方
     */
    override fun partAReject(view: View, position: Int, workOrder: WorkOrder) {
        CommonEditDialog(requireActivity()).show("拒绝通过！")
            .setOnSureClickListener {
                mViewModel?.repairOrderAuditOrderReturn(workOrder.id, it)
            }
    }

    /**
     * 转外审核_转甲方
     */
    override fun turnOutTurnToPartA(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "转甲方")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                // Picker type 7. Action 8 below still finishes with orderTransfer.
                intent.putExtra("type", 7)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 8
    }

    /**
     * 转外审核_派单
     */
    override fun turnOutDispatch(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                // Picker type 1 matches transfer, and so does action 0 below.
                intent.putExtra("type", 1)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 0
    }

    /**
     * 转甲方审核_派单
     */
    override fun partADispatch(view: View, position: Int, workOrder: WorkOrder) {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(requireActivity(), null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(requireActivity(), StaffSelectedActivity::class.java)
                // Picker type 8. Action 9 below finishes with orderTransfer.
                intent.putExtra("type", 8)
                intent.putExtra("max", 1)
                intent.putExtra("repairTypeId", workOrder.repairTypeId)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("handlerId", workOrder.handlerId)
                startActivityForResult(intent, 3)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, imgList ->
                showLoadingDialog()
                mViewModel?.info = info
                mViewModel?.staff = staff
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 9
    }

    private fun showPostponeDialog() {
        // Opens only when both the time setting and the reason types have loaded; otherwise
        // nothing appears.
        if (mViewModel?.projectTimeSetting?.value != null) {
            if (mViewModel?.projectTimeReasonTypeList == null) return
            // The project's maxOvertimeHour is handed to the dialog as its maximum.
            PostponeDialog(requireActivity(), "申请延期")
                .setMaxTime(mViewModel?.projectTimeSetting?.value!!.maxOvertimeHour)
                .setProjectTimeReasonType(mViewModel?.projectTimeReasonTypeList!!)
                .show()
                .setOnSureClickListener { hour, reason, type ->
                    try {
                        // A non-numeric hour makes toInt throw NumberFormatException and is
                        // reported instead of sent. The order is taken from the row that postpone
                        // saved in currentItem.
                        mViewModel?.orderOvertimeApply(
                            hour.toInt(),
                            reason,
                            adapter?.getData(mViewModel?.currentItem!!),
                            type.value
                        )
                    } catch (n: NumberFormatException) {
                        // The notice says the entered data is not valid, and nothing is sent.
                        snackBar(requireView(), "您输入的数据不合规")
                    }
                }
        }
    }

    private fun showBirthdaySelectedDialog(position: Int, workOrder: WorkOrder, button: ProgressButton? = null) {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so March reads 2 and is passed as 3.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // The picker opens at today. The button is forwarded only for paid-order type 45, and card
        // appointments pass null.
        DaySelectedDialog(requireActivity(), year, "请选择时间", month, day).show()
            .setOnSureClickListener(BirthdaySelectedLambda(button, this, position, workOrder))
    }

    /**
     * Bottom sheet listing one-hour slots for the chosen day. Confirming marks the order locally
     * as awaiting a visit and sends the appointment.
     */
    internal fun showAppointmentMarginTime(day: String, position: Int, workOrder: WorkOrder, button: ProgressButton? = null) {
        // The layout is inflated without a parent, so its size comes from the window settings
        // below.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        // A bottom sheet: full width, content height, anchored to the bottom with the library's
        // slide animation.
        val dialog = Dialog(requireActivity(), R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        // The edited attributes are assigned back so that the width and height take effect.
        dialogWindow?.attributes = lp
        // The wheel shows the slot strings, and its selectedItem indexes timeList on confirm.
        val threeWheel = view.findViewById(R.id.time) as LoopView
        view.findViewById<TextView>(R.id.tv_tag).text = "请选择时间区间"
        // Holds one "HH:00-HH:00" string per hour slot.
        val timeList = arrayListOf<String>()
        // Slots start at the current hour only when the chosen day is today; any other day offers
        // all 24. At 14:xx today this yields "14:00-15:00" up to "23:00-24:00", ten slots, and at
        // 23:xx a single one.
        var hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The day string is compared with today's date as gety_m_d_String formats it. Both must
        // use the same format for the today check to hold.
        if (day != gety_m_d_String(System.currentTimeMillis()))
            hour = 0
        while (hour < 24) {
            // Hours below 10 get a leading zero, so 9 becomes "09".
            val hour1: String = if (hour < 10) {
                "0$hour"
            } else {
                "$hour"
            }
            // The pre-increment both builds the slot end and advances the loop, so each pass adds
            // one hour.
            val hour2: String = if (++hour < 10) {
                "0$hour"
            } else {
                "$hour"
            }
            timeList.add("$hour1:00-$hour2:00")
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // Splitting "14:00-15:00" gives "14:00" and "15:00". With seconds appended, the
            // request sends "<day> 14:00:00" and "<day> 15:00:00".
            val selectTimeList = timeList[threeWheel.selectedItem].split("-")
            // The row is recorded and the local status set before the request, as in the other
            // card actions.
            mViewModel?.currentItem = position
            workOrder.status = 4
            workOrder.statusName = "待上门"
            mViewModel?.appointment(
                "$day ${selectTimeList[0]}:00",
                "$day ${selectTimeList[1]}:00",
                workOrder
            )
            // The sheet closes right after the request is sent, without waiting for the response.
            dialog.dismiss()
        }
        // Items are set after the listeners are attached and before the sheet shows.
        threeWheel.setItems(timeList)
        // The wheel starts at the earliest slot, which is the current hour when the day is today.
        threeWheel.setInitPosition(0)
        dialog.show()
    }

    /**
     * Opens the staff dialog for the action saved in the view model once the user list arrives.
     * Actions outside 0 to 5 open nothing.
     */
    private fun observeStaffList() {
        mViewModel?.staffList?.observe(this, {
            // Closes the loading dialog that coordination opened before asking for users.
            dismissLoadingDialog()
            when (mViewModel?.action) {
                0 -> {
                    // These dialogs are not stored in transferDialog. Their order is read from
                    // workOrderList at currentItem rather than from the adapter.
                    TransferDialog(requireActivity(), it, "转单").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.orderTransfer(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                1 -> {
                    // Coordination confirms through a CoordinatedActionLambda built from this
                    // fragment.
                    CoordinationDialog(requireActivity(), it).show()
                        .setOnSureClickListener(CoordinatedActionLambda(this))
                }
                2 -> {
                    // Action 2 sends dispatch with the chosen staff and the dialog text.
                    TransferDialog(requireActivity(), it, "派单").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.dispatch(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                3 -> {
                    // Action 3 sends reassignOrder with the chosen staff and the dialog text.
                    TransferDialog(requireActivity(), it, "改派遣").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.reassignOrder(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                4 -> {
                    // Action 4 sends forward with the chosen staff and the dialog text.
                    TransferDialog(requireActivity(), it, "转发").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.forward(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                5 -> {
                    TransferDialog(requireActivity(), it, "处理").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.processed(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)!!
                            )
                        }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored. Codes 5 and 4 are the image requests started
        // through the dialog's camera and graffiti listeners, 3 is the staff picker and 2 is the
        // new report.
        if (resultCode == Activity.RESULT_OK) {
            // Each code maps to the requestCode used where that screen was started in this
            // fragment or its dialogs.
            when (requestCode) {
                5 -> {
                    // With no data, the method returns at once, before the base-class call at its
                    // end.
                    if (data == null) return
                    val path = data.getStringExtra("key_image_path")
                    // The image path read from key_image_path is handed to the open dialog.
                    transferDialog?.picCompressed(path)
                }
                4 -> {
                    // Code 4 reads no data here, and the dialog is only told that the photo was
                    // taken.
                    transferDialog?.onPicTacked()
                }
                3 -> {
                    // The picker returns its choice as a list under selectedStaff.
                    val list = data?.extras?.getSerializable("selectedStaff") as
                            ArrayList<Staff>
                    // Only the first selected staff member is used, matching max 1 in the picker
                    // request.
                    if (list.size > 0) {
                        transferDialog?.setSelectedStaff(list[0])
                    }
                }
                2 -> {
                    // 下单成功 tells the user the new report was placed.
                    snackBar(requireView(), "下单成功")
                    // The new report succeeded, so the list reloads from page one.
                    onRefresh()
                }
            }
        }
        // The base class still receives every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
