/*
 * Shows one paged list of storage-room records in a swipe-to-refresh list, and routes each row's
 * button presses to view-model actions or to edit screens. newInstance puts status and
 * fragmentType into the arguments. initData copies them into the view model, starts the query for
 * that fragment type and observes the result LiveData. Pull-to-refresh, the filter and search
 * events and a "200" action response all go through onRefresh, which reloads page 1. Scrolling to
 * the end appends the next page while the view model reports more. Whether a result replaces or
 * extends the list depends on the view model's isRefresh flag.
 */
package com.evlevia.module_storage_room.view.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.ButtonType
import com.evlevia.module_storage_room.bean.RecordRefreshEvent
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.bean.SearchEvent
import com.evlevia.module_storage_room.view.activity.ApplyGoodsActivity
import com.evlevia.module_storage_room.view.activity.EntryStorageRoomActivity
import com.evlevia.module_storage_room.view.activity.OutboundGoodsActivity
import com.evlevia.module_storage_room.view.adapter.RecordListAdapter
import com.evlevia.module_storage_room.viewModel.RecordListViewModel
import kotlinx.android.synthetic.main.fragment_storage_room_record_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh directly.
 */
class RecordListFragment : BaseFragment<RecordListViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in initView, and initData needs it afterwards, so initView must run first or
     * the lateinit access throws.
     */
    private lateinit var mRecordListAdapter: RecordListAdapter

    /**
     * Guards initView so the adapter, listeners and EventBus registration are set up only once per
     * fragment instance, even if initView is called again; EventBus rejects registering the same
     * subscriber twice.
     */
    private var ifInit = false

    override fun getLayoutId(): Int = R.layout.fragment_storage_room_record_list

    override fun createViewModule() = ViewModelProvider(this).get(RecordListViewModel::class.java)

    override fun isHaveTitles(): Boolean = false

    override fun setTitle(): String = ""

    override fun isHaveStatus(): Boolean = false

    override fun initView() {
        if (!ifInit) {
            ifInit = true
            rc_container.layoutManager = LinearLayoutManager(requireContext())
            mRecordListAdapter = RecordListAdapter(requireActivity())
            rc_container.adapter = mRecordListAdapter
            mRecordListAdapter.setOnButtonActionListener { buttonType, records, position ->
                buttonActionListener(buttonType, records, position)
            }
            // Pull-to-refresh and the three event handlers all reload the same way, through
            // onRefresh.
            refresh_view.setOnRefreshListener(this)
            // Load-more paging is triggered by this scroll listener, not by the refresh view.
            rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
            // Handlers are sticky, so the last posted BaseResponse, RecordRefreshEvent or
            // SearchEvent is delivered right here on registration, which already calls onRefresh.
            EventBus.getDefault().register(this)
        }
    }

    override fun initData() {
        // Both values come from newInstance; the !! means the fragment must be created with these
        // arguments.
        mViewModel?.status = arguments?.getInt("status")!!
        mViewModel?.fragmentType = arguments?.getInt("fragmentType")!!
        // Tells the adapter the fragment type before any data arrives, so the first rows are bound
        // for the right record kind.
        mViewModel?.let { mRecordListAdapter.setFragmentType(it.fragmentType) }
        showLoadingView()
        // The first page is page 1 with 20 rows, the same size that onRefresh and load-more use.
        mViewModel?.let { queryData(1, 20, it.status) }
        // The observers are attached after the query starts; LiveData still hands an active
        // observer the latest value, so a fast first result is not lost.
        observeRecordList()
        observeIfResponseSucceed()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            // An empty-state view appears only when nothing is shown yet; on a failed load-more
            // the rows already loaded stay visible.
            if (mRecordListAdapter.getData().size == 0) {
                showNoDataView()
            }
            // Stops the spinner on failure as well as on success, so a failed pull does not leave
            // it running.
            refresh_view.isRefreshing = false
            dismissLoadingDialog()
        })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // Only a code of "200" reloads; any other code just closes the loading dialog.
            if (it.code == "200") {
                onRefresh()
            }
        })
    }

    /**
     * Maps fragmentType to a view-model query. For example, type 2 asks for out-stock approvals
     * with the stored user id, while type 5 calls the same method with null and 0. A type outside
     * 1 to 7 sends no request.
     */
    private fun queryData(current: Int, size: Int, status: Int) {
        when (mViewModel?.fragmentType) {
            1 -> { mViewModel?.getApplyGoodsRecord(current, size, status)  }
            2 -> { mViewModel?.getOutStockApproveList(current, size, status, PreferenceManager.getUserId())  }
            3 -> { mViewModel?.getEnterStockApproveList(current, size, status, PreferenceManager.getUserId())  }
            4 -> { mViewModel?.getApplyApproveList(current, size, status, 0)  }
            5 -> { mViewModel?.getOutStockApproveList(current, size, status, null, 0) }
            6 -> { mViewModel?.getEnterStockApproveList(current, size, status, null, 0) }
            // This branch ignores status and sends only the page and size.
            7 -> { mViewModel?.getToolBoxFlowPage(current, size) }
        }
    }

    private fun observeRecordList() {
        mViewModel?.recordList?.observe(this, Observer {result ->
            normal()
            refresh_view.isRefreshing = false
            dismissLoadingDialog()
            // The empty-state view appears only for an empty refresh; an empty appended page
            // leaves the list as it is.
            if (mViewModel?.isRefresh!! && result.size == 0) {
                showNoDataView()
            }
            // isRefresh true replaces the adapter's rows, for example clearing them when page 1
            // comes back empty; false passes the page so it can be added after the existing rows.
            mRecordListAdapter.setData(result, mViewModel?.isRefresh!!)
        })

    }

    /**
     * Every reload path comes through here: it sets isRefresh and requests page 1 with the current
     * status, so the filters and search key already stored in the view model apply.
     */
    override fun onRefresh() {
        mViewModel?.isRefresh = true
        queryData(1, 20, mViewModel?.status!!)
    }

    /**
     * Inner class so it can reach the fragment's view model and queryData.
     */
    inner class OnSwipeRefreshLayoutScroller: OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            // haveMore is nullable in effect here; only an explicit true requests another page.
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                // Requests the page after the view model's current one; if current is 2, this asks
                // for page 3 with 20 rows, and the result is appended because isRefresh was
                // cleared.
                mViewModel?.let { mViewModel ->
                    queryData(mViewModel.current + 1, 20, mViewModel.status)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun ifRefresh(response: BaseResponse<Any>) {
        // Reads data as a String and reloads only when it equals "40000".
        val code = response.data as String
        if (code == "40000") {
            onRefresh()
        }
    }

    /**
     * Stores the filter criteria in the view model before reloading, so the page-1 request and
     * later pages all use them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun recordRefresh(event: RecordRefreshEvent) {
        mViewModel?.startTime = event.startTime
        mViewModel?.endTime = event.endTime
        mViewModel?.typeList = event.typeList
        mViewModel?.storeList = event.storeList
        mViewModel?.projectIds = event.selectProjectIds
        onRefresh()
    }

    /**
     * The search key stays in the view model, so load-more pages keep the same search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun searchEvent(event: SearchEvent) {
        mViewModel?.searchKey = event.text
        onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initView, so no events are delivered to this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The button type code picks the action. Codes 1 to 6, 41 to 45 and 51 to 55 cover supply,
     * outbound and inbound requests. Codes 11/12 and 21/22/31/32 are approvals. Every branch asks
     * for confirmation first and acts only on the sure button.
     */
    private fun buttonActionListener(type: ButtonType, records: Records, position: Int) {
        // Drops a rapid repeated tap so that two dialogs do not stack.
        if (SingleClick.isDouble()) { return }
        when (type.type) {
            //用品申请
            1 -> {
                CommonTagDialog(requireContext()).show("您确定要提交该申请么！").setOnSureClickListener {
                    mViewModel?.applyGoodsSubmit(records.detailList, records)
                }
            }
            2 -> {
                CommonTagDialog(requireContext()).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.recallReceive(records.id)
                }
            }
            3 -> {
                CommonTagDialog(requireContext()).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeReceive(records.id)
                }
            }
            4 -> {
                CommonTagDialog(requireContext()).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), ApplyGoodsActivity::class.java)
                    // Edit opens the form with the record and type 1; "再来一单" below sends the
                    // record without a type.
                    intent.putExtra("record", records)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }
            5 -> {
                CommonTagDialog(requireContext()).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), ApplyGoodsActivity::class.java)
                    intent.putExtra("record", records)
                    startActivity(intent)
                }
            }
            6 -> {
                CommonTagDialog(requireContext()).show("您确定要要领料么！").setOnSureClickListener {
                    mViewModel?.confirmReceive(records.id)
                }
            }

            //出库申请
            41 -> {
                CommonTagDialog(requireContext()).show("您确定要提交该申请么！").setOnSureClickListener {
                    // Submit passes the record with its detail list and 2; the inbound branch at
                    // 51 does the same.
                    mViewModel?.saveLeaveStockSheet(records.detailList, records, 2)
                }
            }
            42 -> {
                CommonTagDialog(requireContext()).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.backOffLeaveStock(records.id)
                }
            }
            43 -> {
                CommonTagDialog(requireContext()).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeLeaveStock(records.id)
                }
            }
            44 -> {
                CommonTagDialog(requireContext()).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), OutboundGoodsActivity::class.java)
                    intent.putExtra("record", records)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }
            45 -> {
                CommonTagDialog(requireContext()).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), OutboundGoodsActivity::class.java)
                    intent.putExtra("record", records)
                    startActivity(intent)
                }
            }

            //入库申请
            51 -> {
                CommonTagDialog(requireContext()).show("您确定要提交该申请么！").setOnSureClickListener {
                    mViewModel?.saveEnterStockSheet(records.detailList, records, 2)
                }
            }
            52 -> {
                CommonTagDialog(requireContext()).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.backOffEnterStock(records.id)
                }
            }
            53 -> {
                CommonTagDialog(requireContext()).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeEnterStock(records.id)
                }
            }
            54 -> {
                CommonTagDialog(requireContext()).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), EntryStorageRoomActivity::class.java)
                    intent.putExtra("record", records)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }
            55 -> {
                CommonTagDialog(requireContext()).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(requireContext(), EntryStorageRoomActivity::class.java)
                    intent.putExtra("record", records)
                    startActivity(intent)
                }
            }

            //审批：通过或驳回，附带填写的意见
            32 -> {
                // The edit dialog returns the typed opinion as msg. Pass buttons send 3 and reject
                // buttons send 4; codes 3x send 1 and codes 2x send 2 as the second argument.
                CommonEditDialog(requireContext()).show("确认给予通过该申请么！").setOnSureClickListener {
                    msg ->
                    mViewModel?.summaryApproval(records.id, 1, 3, msg)
                }
            }
            31 -> {
                CommonEditDialog(requireContext()).show("您确定要驳回该申请么！").setOnSureClickListener {
                    msg ->
                    mViewModel?.summaryApproval(records.id, 1, 4, msg)
                }
            }
            22 -> {
                CommonEditDialog(requireContext()).show("确认给予通过该申请么！").setOnSureClickListener {
                    msg ->
                    mViewModel?.summaryApproval(records.id, 2, 3, msg)
                }
            }
            21 -> {
                CommonEditDialog(requireContext()).show("您确定要驳回该申请么！").setOnSureClickListener {
                    msg ->
                    mViewModel?.summaryApproval(records.id, 2, 4, msg)
                }
            }
            //用品申请审批
            12 -> {
                // Supply approvals use separate approve and reject calls instead of
                // summaryApproval.
                CommonEditDialog(requireContext()).show("确认给予通过该申请么！").setOnSureClickListener {
                    msg ->
                    mViewModel?.approvalReceive(records.id, msg)
                }
            }
            11 -> {
                CommonEditDialog(requireContext()).show("您确定要驳回该申请么！").setOnSureClickListener {
                        msg ->
                    mViewModel?.rejectReceive(records.id, msg)
                }
            }
        }
    }

    companion object {
        /**
         * The only shown way to supply the arguments that initData reads with !!.
         */
        fun newInstance(status: Int, fragmentType: Int): RecordListFragment {
            val args = Bundle()
            args.putInt("status", status)
            args.putInt("fragmentType", fragmentType)
            val fragment = RecordListFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
