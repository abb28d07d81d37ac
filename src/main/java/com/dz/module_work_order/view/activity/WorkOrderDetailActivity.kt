package com.dz.module_work_order.view.activity

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.ProgressButtonAdapter
import com.dz.module_work_order.view.adapter.SelectedGoodsListAdapter
import com.dz.module_work_order.view.adapter.ServiceListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailFixTypeListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailGoodsListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailImageAdapter
import com.dz.module_work_order.view.adapter.WorkOrderProcessAdapter
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.ViewData
import kotlinx.android.synthetic.main.activity_module_work_order_detail.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    private var mWorkOrderDetailImageAdapter: WorkOrderDetailImageAdapter? = null
    private lateinit var mReportRepairImageAdapter: WorkOrderDetailImageAdapter
    private var mWorkOrderProcessAdapter: WorkOrderProcessAdapter? = null
    /**
     * Read once when the activity is built; an empty preference splits into a single empty string,
     * not an empty list.
     */
    private val powers: List<String> = PreferenceManager.workOrderPower.split(",")
    private val repairTypeIds: List<String> = PreferenceManager.repairTypeIds.split(",")
    private var progressButtonAdapter: ProgressButtonAdapter? = null
    private lateinit var selectedGoodsListAdapter: WorkOrderDetailGoodsListAdapter
    private lateinit var feeSelectedGoodsListAdapter: SelectedGoodsListAdapter
    private lateinit var mServiceListAdapter: ServiceListAdapter
    private lateinit var fixTypeListAdapter: WorkOrderDetailFixTypeListAdapter
    private lateinit var imageViewer: ImageViewer
    private lateinit var mVdList: ArrayList<ViewData>
    private var ifHaveAddTextBar: Boolean = false
    private var job: Job? = null
    private var transferDialog: TransferDialog? = null


    override fun createViewModule(): WorkOrderDetailViewModel {
        return ViewModelProvider(this).get(WorkOrderDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_detail
    }


    override fun initView() {
        rc_button_container.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        progressButtonAdapter = ProgressButtonAdapter(this)
        rc_button_container.adapter = progressButtonAdapter
        // Non-null here because it was assigned just above.
        progressButtonAdapter!!.setItemClickListener(WorkOrderDetailItemClickListener(this))
        EventBus.getDefault().register(this)
        iv_voice.setOnClickListener(this)
        connect_customer.setOnClickListener(this)
        ll_more.setOnClickListener(this)
        handler_person.setOnClickListener(this)
        send_person.setOnClickListener(this)
        iv_copy.setOnClickListener(this)
        addImageViewer()

    }

    override fun initData() {
        // With no extras this stays null, and the detail requests are still sent.
        mViewModel?.workOrderId = intent.extras?.getString("workOrderId")
        val pushRecordId = intent.extras?.getString("pushRecordId")
        // The elvis default matters when the intent has no extras at all; getBoolean's own default
        // only covers a missing key.
        mViewModel?.ifCanAction = intent.extras?.getBoolean("ifCanAction", true) ?: true
        // Both a missing key and missing extras give 0, which getDetailData treats as an ordinary
        // work order.
        mViewModel?.orderModuleType = intent.extras?.getInt("orderModuleType") ?: 0
        mViewModel?.baseDictList()
        // The requests go out before the observers below are attached, so results must still reach
        // observers that attach after they arrive.
        getDetailData()
        // The push record status is only updated when the screen was opened with a pushRecordId.
        pushRecordId?.let { mViewModel?.updatePushRecordStatus(it) }
        rc_image_container.layoutManager = GridLayoutManager(this, 3)
        mWorkOrderDetailImageAdapter = WorkOrderDetailImageAdapter(this)
        rc_image_container.adapter = mWorkOrderDetailImageAdapter
        rc_image_container.isNestedScrollingEnabled = false
        mWorkOrderDetailImageAdapter?.setOnImageClickListener(WorkOrderDetailImageClickListener(this))
        rc_work_order_process_container.layoutManager = LinearLayoutManager(this)
        mWorkOrderProcessAdapter = WorkOrderProcessAdapter(this)
        rc_work_order_process_container.adapter = mWorkOrderProcessAdapter
        rc_work_order_process_container.isNestedScrollingEnabled = false
        fix_type_container.layoutManager = LinearLayoutManager(this)
        fixTypeListAdapter = WorkOrderDetailFixTypeListAdapter(this)
        fix_type_container.adapter = fixTypeListAdapter
        fix_type_container.isNestedScrollingEnabled = false
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = WorkOrderDetailGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        rc_finish_image_container.layoutManager = GridLayoutManager(this, 3)
        mReportRepairImageAdapter = WorkOrderDetailImageAdapter(this)
        rc_finish_image_container.adapter = mReportRepairImageAdapter
        rc_finish_image_container.isNestedScrollingEnabled = false
        mReportRepairImageAdapter.setOnImageClickListener(WorkOrderDetailReportImageClickListener(this))
        service_container.layoutManager = LinearLayoutManager(this)
        mServiceListAdapter = ServiceListAdapter(this)
        service_container.adapter = mServiceListAdapter
        mServiceListAdapter.model = 3
        fee_goods_container.layoutManager = LinearLayoutManager(this)
        feeSelectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        fee_goods_container.adapter = feeSelectedGoodsListAdapter
        fee_goods_container.isNestedScrollingEnabled = false
        feeSelectedGoodsListAdapter.setIsShowPrice(true)
        feeSelectedGoodsListAdapter.setIsNeedCurrentQuantity(false)
        feeSelectedGoodsListAdapter.setIsShowButton(false)

        showLoadingView()

        observeWorkOrder()
        observeIfResponseSucceed()
        observeWorkOrderProcess()
        observeStaffList()
        observeFailureMessage()
        observeIfCancelOrderSucceed()
        observeNetImageList()
        observeProjectTimeSetting()
        observeHourAreaBeanList()
        // imageViewer and mVdList are lateinit and read here, so addImageViewer in initView must
        // have run before this listener fires.
        imageViewer.setOnItemChangedListener { position, view ->
            // Move the viewer's target to the on-screen position of the matching thumbnail
            if (imageViewer.viewStatus == 3) {
                // getChildAt counts only the views currently attached to the grid, so position
                // matches a thumbnail only while that child exists; when it returns null the
                // update is skipped and the previous target is kept.
                val childView = rc_image_container.getChildAt(position) ?: return@setOnItemChangedListener
                val location = IntArray(2)
                childView.getLocationOnScreen(location)
                // mVdList must hold an entry for every position the viewer can report, or this
                // indexing throws.
                mVdList[position].targetX = location[0]
                mVdList[position].targetY = location[1]
            }

        }

    }

    private fun getDetailData() {
        // Types 7 and 8 load through the pay order calls; every other value, 0 included, uses the
        // work order calls and also marks the order read.
        if (mViewModel?.orderModuleType == 7 || mViewModel?.orderModuleType == 8) {
            mViewModel?.getPayOrderDetails()
            mViewModel?.getPayOrderRecordList()
        } else {
            mViewModel?.getWorkOrderDetail()
            mViewModel?.getRepairOrderRecord()
            mViewModel?.changeReadStatus()
        }
    }
}
