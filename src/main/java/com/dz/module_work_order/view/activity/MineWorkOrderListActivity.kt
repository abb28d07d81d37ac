/*
 * Shows a paged, pull-to-refresh list of work orders and turns each per-item button of the adapter
 * into a confirmation dialog plus a view-model request. initData reads the title name, count, type
 * and filter extras and picks one of three query shapes: orders created by the user, orders
 * completed by the user, or a status/time/project filter. onRefresh and the load-more listener
 * repeat that choice with page 1 or current+1, always 20 per page. Actions that need a person or
 * photos store currentItem, action, staff and info in the view model, and the netImageList
 * observer reads them back after an upload to send the matching request.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.app.Dialog
import android.content.Intent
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
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.beginDayOfMonth
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.todayBeginTime
import com.dz.module_base.utils.weekBeginTime
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.WorkOrderListAdapter
import com.dz.module_work_order.view.dialog.CoordinationDialog
import com.dz.module_work_order.view.dialog.PostponeDialog
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderListViewModel
import java.util.Calendar

/**
 * ARouter path under which other modules open this screen; the extras read in initData (name,
 * count, type, status, errStatus, timeRange) come from whoever navigates here.
 */
@Route(path = "/module_work_order/MineWorkOrderListActivity")
class MineWorkOrderListActivity : BaseActivity<WorkOrderListViewModel>(),
    SwipeRefreshLayout.OnRefreshListener,
    WorkOrderListAdapter.OnContentButtonClickListener {
    /**
     * Created in initView and filled by the workOrderList observer; showPostponeDialog also reads
     * the current order back from it by currentItem.
     */
    var adapter: WorkOrderListAdapter? = null
    /**
     * Holds the most recent TransferDialog opened by a person-or-image action, so onActivityResult
     * can hand photo and staff-picker results to it; an older dialog stops receiving them once a
     * new one is assigned.
     */
    private var transferDialog: TransferDialog? = null
    /**
     * Title text taken from the "name" extra and compared with "已创建" and "已完成" to pick the query.
     * Because initData calls toString() on a nullable value, a missing extra becomes the text
     * "null" and falls through to the general filter query.
     */
    private var name: String = ""

    /**
     * Scoped to this activity through ViewModelProvider, so paging state, action, staff and info
     * outlive a configuration change together with the activity.
     */
    override fun createViewModule(): WorkOrderListViewModel {
        return ViewModelProvider(this).get(WorkOrderListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_mine_list
    }

    /**
     * Wires the list: vertical layout manager, adapter with this activity as its button listener,
     * the swipe-refresh listener and the scroll listener that drives paging.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.rc_container).layoutManager = LinearLayoutManager(this)
        adapter = WorkOrderListAdapter(this)
        findViewById<RecyclerView>(R.id.rc_container).adapter = adapter
        adapter?.let {
            it.setOnContentButtonClickListener(this)
        }
        // Pull gestures call onRefresh, which reloads page 1 with the same query choice as
        // initData.
        findViewById<SwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener(this)
        //加载更多滚动事件处理
        findViewById<RecyclerView>(R.id.rc_container).setOnScrollListener(OnSwipeRefreshLayoutScroller())
    }

    /**
     * Reads extras, sends the first page request and only then registers the observers; LiveData
     * hands its latest value to an observer when it becomes active, so a reply posted before
     * registration is still delivered.
     */
    override fun initData() {
        name = intent.extras?.getString("name").toString()
        // Used only for the title: count "5" with name "已完成" gives "已完成(5)", while count "0" shows
        // the name alone. A null count is not equal to "0", so it is printed inside the brackets.
        val count = intent.extras?.getString("count")
        // Only the value "mine" enables the two user-specific queries below; any other value, or
        // none, leads to the general filter query.
        mViewModel?.type = intent.extras?.getString("type")
        findViewById<TextView>(com.dz.module_base.R.id.tv_title).text =
            if (!count.equals("0")) "$name($count)" else name

        // The run block lets return@run skip the general query after one of the special ones while
        // still reaching the observer registration below it.
        run {
            // Created-by-me query: the user id goes in the first argument and no status, time or
            // project filter is applied.
            if (name == "已创建") {
                if (mViewModel?.type == "mine") {
                    mViewModel?.getRepairOrderListNoFilter(
                        PreferenceManager.getUserId(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        1,
                        20
                    )
                    return@run
                }
            }
            // Completed-by-me query: the user id moves to the second argument and the status list
            // 7, 8, 11, 12 is sent with it.
            if (name == "已完成") {
                if (mViewModel?.type == "mine") {
                    mViewModel?.getRepairOrderListNoFilter(
                        null,
                        PreferenceManager.getUserId(),
                        arrayListOf(7, 8, 11, 12),
                        null,
                        null,
                        null,
                        null,
                        1,
                        20
                    )
                    return@run
                }
            }
            // Status and errStatus are stored on the view model rather than in locals because
            // onRefresh and load-more send them again later.
            mViewModel?.status = intent.extras?.getIntegerArrayList("status")
            mViewModel?.errStatus = intent.extras?.getIntegerArrayList("errStatus")
            // Bundle.getInt returns 0 when the key is absent, so extras without timeRange fall
            // into else and filter from the start of the month. 1 uses the start of today, 2 the
            // start of the week, and only a missing extras bundle leaves submitTimeStart
            // unchanged.
            when(intent.extras?.getInt("timeRange")){
                1-> mViewModel?.submitTimeStart = gety_m_d_h_m_s_String(todayBeginTime)
                2-> mViewModel?.submitTimeStart = gety_m_d_h_m_s_String(weekBeginTime)
                // no extras: keep the start time unset
                null-> {}
                else-> mViewModel?.submitTimeStart = gety_m_d_h_m_s_String(beginDayOfMonth)
            }
            // General query: saved filters plus the default project ids split on commas, so "a,b"
            // is sent as the two-item list ["a", "b"].
            mViewModel?.getRepairOrderListNoFilter(
                null,
                null,
                mViewModel?.status,
                mViewModel?.errStatus,
                mViewModel?.submitTimeStart,
                null,
                PreferenceManager.getDefaultProjectId().split(","),
                1,
                20
            )
        }
        // Registration order does not matter for correctness; each observer reacts to a different
        // LiveData of the view model.
        addWorkOrderObserve()
        observeIfResponseSucceed()
        observeStaffList()
        observeFailureMessage()
        observeNetImageList()
        observeProjectTimeSetting()
    }

    /**
     * Clears the selected item to -1 and sets isRefresh, so the list observer may show the no-data
     * view and passes true to the adapter. Besides the pull gesture, it is called after certain
     * success replies and after a new order is created.
     */
    override fun onRefresh() {
        mViewModel?.currentItem = -1
        mViewModel?.isRefresh = true
        if (name == "已创建") {
            if (mViewModel?.type == "mine") {
                mViewModel?.getRepairOrderListNoFilter(
                    PreferenceManager.getUserId(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    1,
                    20
                )
                // Returns here, whereas initData uses return@run, because nothing follows the
                // query in this method.
                return
            }
        }
        if (name == "已完成") {
            if (mViewModel?.type == "mine") {
                mViewModel?.getRepairOrderListNoFilter(
                    null,
                    PreferenceManager.getUserId(),
                    arrayListOf(7, 8, 11, 12),
                    null,
                    null,
                    null,
                    null,
                    1,
                    20
                )
                return
            }
        }
        // timeRange is not read again; the submitTimeStart saved by initData is reused, so the
        // time window stays fixed for the life of the screen.
        mViewModel?.getRepairOrderListNoFilter(
            null,
            null,
            mViewModel?.status,
            mViewModel?.errStatus,
            mViewModel?.submitTimeStart,
            null,
            PreferenceManager.getDefaultProjectId().split(","),
            1,
            20
        )
    }

    /**
     * 上下滑动refreshLayout加载更多
     */
    inner class OnSwipeRefreshLayoutScroller :
        OnLoadMoreListener() {
        /**
         * Asks for the next page only while haveMore is true and current is non-null; with current
         * 2 it requests page 3. isRefresh false means an empty page does not show the no-data
         * view.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.currentItem = -1
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                mViewModel?.current?.let {
                    // The same three-way query choice as initData and onRefresh, with only the
                    // page number changed; a change to one copy must be made in all three.
                    if (name == "已创建"){
                        if (mViewModel?.type == "mine") {
                            mViewModel?.getRepairOrderListNoFilter(
                                PreferenceManager.getUserId(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                it+1,
                                20
                            )
                            // This return leaves onLoading itself, not just the let block, so the
                            // general query below is skipped.
                            return
                        }
                    }
                    if (name == "已完成") {
                        if (mViewModel?.type == "mine") {
                            mViewModel?.getRepairOrderListNoFilter(
                                null,
                                PreferenceManager.getUserId(),
                                arrayListOf(7, 8, 11, 12),
                                null,
                                null,
                                null,
                                null,
                                it+1,
                                20
                            )
                            return
                        }
                    }
                    mViewModel?.getRepairOrderListNoFilter(
                        null,
                        null,
                        mViewModel?.status,
                        mViewModel?.errStatus,
                        mViewModel?.submitTimeStart,
                        null,
                        PreferenceManager.getDefaultProjectId().split(","),
                        it+1,
                        20
                    )
                }
            }
        }
    }

    /**
     * Fires when uploaded files arrive: joins thumbnail URLs and full URLs into comma-separated
     * strings and finishes the pending action chosen earlier. Two files with thumbnails t1, t2 and
     * URLs u1, u2 give "t1,t2" and "u1,u2".
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this@MineWorkOrderListActivity, {
            // Starting from null means the first file adds no leading comma; an empty file list
            // sends both values as null.
            var imgIdList: String? = null
            var imgUrlList: String? = null
            it.forEach { file ->
                imgIdList = if (imgIdList == null) file.thumbImgUrl else imgIdList + "," + file.thumbImgUrl
                imgUrlList = if (imgUrlList == null) file.url else imgUrlList + "," + file.url
            }
            // Actions 0, 7, 8 and 9 all end in orderTransfer. Only 0, 2, 3, 4, 6, 7, 8 and 9 send
            // a request from here; any other action value does nothing.
            if (mViewModel?.action == 0 || mViewModel?.action == 7 || mViewModel?.action == 8 || mViewModel?.action == 9) {
                // Nothing is sent when no staff or staff id is stored; info and the current order
                // come from what the button handler saved before the upload.
                mViewModel?.staff?.id?.let { it1 ->
                    mViewModel!!.orderTransfer(
                        it1,
                        mViewModel!!.info!!,
                        mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!),
                        imgIdList,
                        imgUrlList
                    )
                }
            } else if (mViewModel?.action == 2) {
                // Dispatch path: the same stored staff, info and current order, sent through
                // dispatch with the joined image strings.
                mViewModel?.staff?.id?.let { it1 ->
                    mViewModel?.dispatch(
                        it1,
                        mViewModel?.info!!,
                        mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!),
                        imgIdList,
                        imgUrlList
                    )
                }
            } else if (mViewModel?.action == 3) {
                mViewModel?.staff?.id?.let { it1 ->
                    mViewModel?.reassignOrder(
                        it1,
                        mViewModel?.info!!,
                        mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!),
                        imgIdList,
                        imgUrlList
                    )
                }
            } else if (mViewModel?.action == 4) {
                mViewModel?.staff?.id?.let { it1 ->
                    mViewModel?.forward(
                        it1,
                        mViewModel?.info!!,
                        mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!),
                        imgIdList,
                        imgUrlList
                    )
                }
            }else if (mViewModel?.action == 6) {
                    // The return path needs no staff; it takes the order id from the item at
                    // currentItem.
                    mViewModel?.orderReturn(
                        mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)?.id!!,
                        mViewModel?.info!!,
                        imgIdList,
                        imgUrlList
                    )
            }
        })
    }

    /**
     * Posted after postpone asks for the project's order config: a positive maxOvertimeHour opens
     * the postpone dialog, otherwise a message says the order cannot be postponed.
     */
    private fun observeProjectTimeSetting() {
        mViewModel?.projectTimeSetting?.observe(this@MineWorkOrderListActivity, {
            if (it.maxOvertimeHour > 0) {
                showPostponeDialog()
            } else {
                snackBar("该工单不能延期")
            }
        })
    }

    /**
     * Any failure hides the loading dialog, restores the normal view and stops the refresh
     * spinner, whatever request failed.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this@MineWorkOrderListActivity, {
            dismissLoadingDialog()
            normal()
            findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
        })
    }

    /**
     * New list data stops the spinner. A refresh that returns zero items shows the no-data view,
     * and the list is then given to the adapter together with isRefresh.
     */
    private fun addWorkOrderObserve() {
        mViewModel?.workOrderList?.observe(this@MineWorkOrderListActivity, {
            normal()
            findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            if (mViewModel?.isRefresh!! && it.count() == 0) {
                showNoDataView()
            }
            adapter?.updateDate(it, mViewModel?.isRefresh!!)
        })
    }

    /**
     * Every reply hides the loading dialog. With code "200", the data strings "001" and "50000"
     * reload the whole list through onRefresh.
     */
    private fun observeIfResponseSucceed() {
        //监听数据是否返回
        mViewModel?.ifResponseSucceed?.observe(this@MineWorkOrderListActivity, {
            dismissLoadingDialog()
            if (it.code == "200") {
                if (it.data is String) {
                    if (it.data == "001") {
                        onRefresh()
                        return@observe
                    }
                    if (it.data == "50000") {
                        onRefresh()
                        return@observe
                    }
                }
                // Other success replies call the no-argument updateDate(), keeping the current
                // list, including any status a button handler has already written onto its
                // WorkOrder.
                adapter?.updateDate()
            }
        })
    }

    /**
     * An empty base title; the visible title is written onto tv_title in initData.
     */
    override fun setTitle(): String {
        return ""
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    /**
     * 挂起
     */
    override fun hangUp(view: View, position: Int, workOrder: WorkOrder) {
        // On confirm, the item's status becomes 6 with name "已挂起" before suspend is sent with the
        // text entered in the dialog.
        CommonEditDialog(this).show("您确定要挂起该工单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 6
                workOrder.statusName = "已挂起"
                mViewModel?.suspend(workOrder.id, it)
            }
    }

    /**
     * 上门
     */
    override fun doorToDoor(view: View, position: Int, workOrder: WorkOrder) {
        // On confirm, the status is set to 5, "已上门", before arriveDestination is called.
        CommonTagDialog(this).show(null, "您确定要上门么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 5
                workOrder.statusName = "已上门"
                mViewModel?.arriveDestination(workOrder.id)
            }
    }

    /**
     * 接单
     */
    override fun acceptOrder(view: View, position: Int, workOrder: WorkOrder) {
        // On confirm, the status is set to 3, "已接单", before orderReceived is called; rob runs the
        // same steps.
        CommonTagDialog(this).show(null, "您确定要接单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 3
                workOrder.statusName = "已接单"
                mViewModel?.orderReceived(workOrder.id)
            }
    }

    /**
     * 退单
     */
    override fun cancelTheOrder(view: View, position: Int, workOrder: WorkOrder) {
        // Clears staff and info first, so nothing left over from an earlier action reaches the
        // upload path. The dialog asks for images but not for a person.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "您确定要退单么？")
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
                mViewModel?.info = info
                // With photos, the upload goes first and the netImageList observer sends
                // orderReturn for action 6; without photos, orderReturn is called at once with the
                // order id and text.
                if (imgList.size > 0) {
                    mViewModel?.uploadMultiType(
                        imgList
                    )
                } else {
                    mViewModel!!.orderReturn(
                        workOrder.id, info
                    )
                }
            }
        // Set right after the dialog is shown and before the user can confirm, so the upload
        // observer knows which item and which request to use.
        mViewModel?.currentItem = position
        mViewModel?.action = 6
    }

    /**
     * 完成工单
     */
    override fun finishTheOrder(view: View, position: Int, workOrder: WorkOrder) {
        // Opens the finish screen with the order id, project id, status as text and orderTypeId
        // under "reportRepairType". Since it is started without a result, returning from it does
        // not refresh this list.
        val intent = Intent(this, FinishWorkOrderActivity::class.java)
        intent.putExtra("workOrderId", workOrder.id)
        intent.putExtra("projectId", workOrder.projectId)
        intent.putExtra("status", workOrder.status.toString())
        intent.putExtra("reportRepairType", workOrder.orderTypeId)
        startActivity(intent)
    }

    /**
     * 恢复
     */
    override fun recovery(view: View, position: Int, workOrder: WorkOrder) {
        // On confirm, the status is set to 4, "待上门", before cancelSuspend is sent.
        CommonTagDialog(this).show(null, "您确定要恢复该工单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 4
                workOrder.statusName = "待上门"
                mViewModel?.cancelSuspend(workOrder.id)
            }
    }

    /**
     * 转单
     */
    override fun transfer(view: View, position: Int, workOrder: WorkOrder) {
        // Clears staff and info, then opens a transfer dialog that needs a person and allows
        // photos.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "转单")
            .show()
            .setOnSelectedPeopleListener {
                // Staff picker opened for request code 3, whose result onActivityResult passes to
                // transferDialog. The "type" extra differs per action: transfer 1, transferOut 6,
                // dispatch 2, changeDispatch 3, turnTo 4, dealWith 5, turnOutTurnToPartA 7,
                // turnOutDispatch 1 and partADispatch 8.
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
                // Photos go through uploadMultiType and the netImageList observer; without photos,
                // orderTransfer is sent directly with the chosen staff id, the text and this
                // order.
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
        // Action 0 routes the upload observer to orderTransfer.
        mViewModel?.action = 0
    }

    /**
     * 转外部
     */
    override fun transferOut(view: View, position: Int, workOrder: WorkOrder) {
        // Same flow as transfer but with picker type 6 and action 7, which also ends in
        // orderTransfer.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "转外部")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
                    mViewModel!!.orderTransfer(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 7
    }

    /**
     * 协调
     */
    override fun coordination(view: View, position: Int, workOrder: WorkOrder) {
        // Opens no dialog yet: shows loading, sets action 1 and fetches users. The staffList
        // observer then opens CoordinationDialog with the returned list.
        showLoadingDialog()
        mViewModel?.currentItem = position
        mViewModel?.action = 1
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
        // Sends hurryUpOrder on confirm without touching currentItem or the order's status.
        CommonTagDialog(this).show(null, "催促工程人员！")
            .setOnSureClickListener {
                mViewModel?.hurryUpOrder(workOrder.id)
            }
    }

    /**
     * 回收站
     */
    override fun recycleBin(view: View, position: Int, workOrder: WorkOrder) {
        // Sends orderCancel with the text entered in the edit dialog.
        CommonEditDialog(this).show("您要撤销该工单么！")
            .setOnSureClickListener {
                mViewModel?.orderCancel(workOrder.id, it)
            }
    }

    /**
     * 派单
     */
    override fun dispatch(view: View, position: Int, workOrder: WorkOrder) {
        // Dispatch: picker type 2 and action 2, so the upload observer calls dispatch.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
                    mViewModel!!.dispatch(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 2
    }

    /**
     * 改派遣
     */
    override fun changeDispatch(view: View, position: Int, workOrder: WorkOrder) {
        // Staff and info are not cleared here; they keep earlier values until confirm writes them.
        // Action 3 makes the upload path call reassignOrder.
        transferDialog = TransferDialog(this, null, "改派遣")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
                    mViewModel!!.reassignOrder(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 3
    }

    /**
     * 转发
     */
    override fun turnTo(view: View, position: Int, workOrder: WorkOrder) {
        // The picker receives the order's status instead of the repair type and handler, with type
        // 4; action 4 routes uploads to forward.
        transferDialog = TransferDialog(this, null, "转发")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
                    mViewModel!!.forward(
                        staff!!.id,
                        info,
                        workOrder
                    )
                }
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 4
    }

    /**
     * 处理
     */
    override fun dealWith(view: View, position: Int, workOrder: WorkOrder) {
        // Needs a person but no photos, so confirm calls processed directly; action 5 therefore
        // never reaches the upload observer, which has no branch for it.
        transferDialog = TransferDialog(this, null, "处理")
            .show()
            .setIfNeedPeople(true)
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("projectId", workOrder.projectId)
                intent.putExtra("status", workOrder.status)
                intent.putExtra("max", 1) //可选人员的数量
                intent.putExtra("type", 5)
                startActivityForResult(intent, 3)
            }
            .setOnSureClickListener { staff, info, _ ->
                showLoadingDialog()
                mViewModel!!.processed(
                    staff!!.id,
                    info
                    , workOrder
                )
            }
        mViewModel?.currentItem = position
        mViewModel?.action = 5
    }

    /**
     * 生成工单
     */
    override fun createOrder(view: View, position: Int, workOrder: WorkOrder) {
        // Opens the repair report screen with this order and type 2 for request code 2; on
        // RESULT_OK, onActivityResult shows a success message and reloads the list.
        val intent = Intent(this, ReportRepairActivity::class.java)
        intent.putExtra("workOrder", workOrder)
        intent.putExtra("type", 2)
        startActivityForResult(intent, 2)
    }

    /**
     * 抢单
     */
    override fun rob(view: View, position: Int, workOrder: WorkOrder) {
        CommonTagDialog(this).show(null, "您确定要接单么？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                workOrder.status = 3
                workOrder.statusName = "已接单"
                mViewModel?.orderReceived(workOrder.id)
            }
    }

    /**
     * 预约
     */
    override fun appointment(view: View, position: Int, workOrder: WorkOrder) {
        // Opens the shared date picker, which leads to the hour-slot picker and then to the
        // appointment request.
        showBirthdaySelectedDialog(position, workOrder)
    }

    /**
     * 改预约
     */
    override fun reAppointment(view: View, position: Int, workOrder: WorkOrder) {
        // Uses the same date-then-hour flow as appointment; both end in appointment on the view
        // model.
        showBirthdaySelectedDialog(position, workOrder)
    }

    /**
     * 申请延期
     */
    override fun postpone(view: View, position: Int, workOrder: WorkOrder) {
        // Saves the item position and requests the project's order config; the projectTimeSetting
        // observer opens the dialog, which reads the order back at currentItem.
        mViewModel?.currentItem = position
        mViewModel?.listProjectOrderConfig(workOrder.projectId)
    }

    /**
     * 耗材上报
     */
    override fun goodsAdd(view: View, position: Int, workOrder: WorkOrder) {
        // Opens the storage module's goods screen through ARouter, passing the order id as docNo.
        ARouter.getInstance().build("/module_storage_room/UseGoodsActivity")
            .withString("projectId", workOrder.projectId)
            .withString("docNo", workOrder.id)//docNo:单据ID
            .navigation()
    }

    /**
     * 转外审核_通过
     */
    override fun turnOutPass(view: View, position: Int, workOrder: WorkOrder) {
        // On confirm, saves the position and sends repairOrderAuditOrderReceived, the same request
        // partAPass sends.
        CommonTagDialog(this).show("通过该工单？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                mViewModel?.repairOrderAuditOrderReceived(workOrder.id)
            }
    }

    /**
     * 转外审核_拒绝通过
     */
    override fun turnOutReject(view: View, position: Int, workOrder: WorkOrder) {
        // Sends repairOrderAuditOrderReturn with the entered text; currentItem is not changed.
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener {
                mViewModel?.repairOrderAuditOrderReturn(workOrder.id, it)
            }
    }

    /**
     * 转甲方审核_通过
     */
    override fun partAPass(view: View, position: Int, workOrder: WorkOrder) {
        // The same approval request as turnOutPass, with the message shown as the dialog body
        // instead of its title argument.
        CommonTagDialog(this).show(null, "通过该工单？")
            .setOnSureClickListener {
                mViewModel?.currentItem = position
                mViewModel?.repairOrderAuditOrderReceived(workOrder.id)
            }
    }

    /**
     * 转甲方审核_拒绝转甲方
     */
    override fun partAReject(view: View, position: Int, workOrder: WorkOrder) {
        // The same rejection request as turnOutReject.
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener {
                mViewModel?.repairOrderAuditOrderReturn(workOrder.id, it)
            }
    }

    /**
     * 转外审核_转甲方
     */
    override fun turnOutTurnToPartA(view: View, position: Int, workOrder: WorkOrder) {
        // Picker type 7 and action 8; both the direct and the upload path end in orderTransfer.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "转甲方")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
        // Uses picker type 1 and action 0, exactly like transfer, so it follows the same request
        // path.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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
        // Picker type 8 and action 9, again ending in orderTransfer.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog = TransferDialog(this, null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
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

    /**
     * Opens only when both the time setting and the reason type list are present; otherwise
     * nothing is shown. The maximum hours come from the project's maxOvertimeHour.
     */
    private fun showPostponeDialog() {
        if (mViewModel?.projectTimeSetting?.value != null) {
            if (mViewModel?.projectTimeReasonTypeList == null) return
            PostponeDialog(this, "申请延期")
                .setMaxTime(mViewModel?.projectTimeSetting?.value!!.maxOvertimeHour)
                .setProjectTimeReasonType(mViewModel?.projectTimeReasonTypeList!!)
                .show()
                .setOnSureClickListener { hour, reason, type ->
                    try {
                        // The hour text must be a whole number: "3" is sent as 3, while "2.5" or
                        // "abc" throws NumberFormatException and shows an invalid-input message
                        // instead of sending.
                        mViewModel?.orderOvertimeApply(
                            hour.toInt(),
                            reason,
                            adapter?.getData(mViewModel?.currentItem!!),
                            type.value
                        )
                    } catch (n: NumberFormatException) {
                        snackBar("您输入的数据不合规")
                    }
                }
        }
    }

    /**
     * The picker starts at today. Calendar.MONTH counts from 0, hence the +1 for a 1 to 12 month.
     */
    private fun showBirthdaySelectedDialog(position: Int, workOrder: WorkOrder) {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        DaySelectedDialog(this, year, "请选择时间", month, day).show()
            .setOnSureClickListener { year, month, day ->
                val dateYear = year.subSequence(0, year.length - 1).toString()
                // The last character of each picked value is dropped before use, and single-digit
                // month and day are zero-padded, so a month value "9" plus one trailing character
                // becomes "09". The result is year-month-day joined with dashes.
                var dateMonth = month.subSequence(0, month.length - 1).toString()
                var dateDay = day.subSequence(0, day.length - 1).toString()
                if (dateDay.length == 1) {
                    dateDay = "0${dateDay}"
                }
                if (dateMonth.length == 1) {
                    dateMonth = "0${dateMonth}"
                }
                showAppointmentMarginTime("$dateYear-$dateMonth-$dateDay", position, workOrder)
            }
    }

    /**
     * Shows a full-width bottom dialog with a wheel of one-hour slots for the chosen day, then
     * sends the appointment for the picked slot.
     */
    private fun showAppointmentMarginTime(day: String, position: Int, workOrder: WorkOrder) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        dialogWindow?.attributes = lp
        val threeWheel = view.findViewById(R.id.time) as LoopView
        view.findViewById<TextView>(R.id.tv_tag).text = "请选择时间区间"
        val timeList = arrayListOf<String>()
        var hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // For today, slots start at the current hour; for any other day, they start at 00. At
        // 14:xx today the wheel lists 10 slots, "14:00-15:00" through "23:00-24:00"; another day
        // gets 24 slots.
        if (day != gety_m_d_String(System.currentTimeMillis()))
            hour = 0
        while (hour < 24) {
            val hour1: String = if (hour < 10) {
                "0$hour"
            } else {
                "$hour"
            }
            // The pre-increment both forms the slot's end hour and advances the loop, so the last
            // slot ends at "24:00".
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
            // Splitting on "-" gives start and end, each extended to seconds: slot "09:00-10:00"
            // on day D is sent as "D 09:00:00" and "D 10:00:00".
            val selectTimeList = timeList[threeWheel.selectedItem].split("-")
            mViewModel?.currentItem = position
            // The status is set to 4, "待上门", on the order before the request, as the other
            // status-changing handlers do.
            workOrder.status = 4
            workOrder.statusName = "待上门"
            mViewModel?.appointment(
                "$day ${selectTimeList[0]}:00",
                "$day ${selectTimeList[1]}:00",
                workOrder
            )
            dialog.dismiss()
        }
        threeWheel.setItems(timeList)
        // The wheel opens on the first slot, which is the current hour when the day is today.
        threeWheel.setInitPosition(0)
        dialog.show()
    }

    /**
     * Turns a fetched staff list into the dialog for the stored action: 1 opens
     * CoordinationDialog, while 0, 2, 3, 4 and 5 open a TransferDialog with that list and send the
     * matching request. Any other action ignores the list. Coordination is the only handler here
     * that calls getUserList.
     */
    private fun observeStaffList() {
        mViewModel?.staffList?.observe(this@MineWorkOrderListActivity, {
            dismissLoadingDialog()
            when (mViewModel?.action) {
                0 -> {
                    TransferDialog(this, it, "转单").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.orderTransfer(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                1 -> {
                    CoordinationDialog(this, it).show()
                        .setOnSureClickListener { staff, text ->
                            mViewModel?.coordinatedAction(
                                staff,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                2 -> {
                    TransferDialog(this, it, "派单").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.dispatch(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                3 -> {
                    TransferDialog(this, it, "改派遣").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.reassignOrder(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                4 -> {
                    TransferDialog(this, it, "转发").show()
                        .setOnSureClickListener { staff, text, _ ->
                            mViewModel?.forward(
                                staff!!.id,
                                text,
                                mViewModel?.workOrderList?.value?.get(mViewModel?.currentItem!!)
                            )
                        }
                }
                5 -> {
                    TransferDialog(this, it, "处理").show()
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

    /**
     * Acts only on RESULT_OK. Codes 5 and 4 pass a compressed image path or a taken-photo notice
     * to the open transferDialog, 3 delivers the picked staff, and 2 follows order creation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                5 -> {
                    if (data == null) return
                    val path = data.getStringExtra("key_image_path")
                    transferDialog?.picCompressed(path)
                }
                4 -> {
                    transferDialog?.onPicTacked()
                }
                3 -> {
                    // The picker returns an ArrayList of Staff under "selectedStaff"; only the
                    // first entry is used because every picker here is opened with max 1.
                    val list = data?.extras?.getSerializable("selectedStaff") as
                            ArrayList<Staff>
                    if (list.size > 0) {
                        transferDialog?.setSelectedStaff(list[0])
                    }
                }
                2 -> {
                    // Shows the success message on the work_order_title view, then reloads page 1
                    // so the new order can appear.
                    snackBar(findViewById<TextView>(R.id.work_order_title), "下单成功")
                    onRefresh()
                }
            }
        }
        // The superclass receives every result, including those not handled above and those
        // without RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
