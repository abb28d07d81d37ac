/*
 * Shows a paged list of release orders. The list is filtered by the status list in the fragment's
 * arguments and by an optional search string from the host activity's intent, and it loads 20 rows
 * per page through the view model. initData starts the first load and attaches observers. Orders
 * feed the adapter and failures stop the spinners. A reply with code "200" is re-posted on
 * EventBus, so each registered ReleaseFragment reloads page 1 through ifRefresh. Adapter buttons
 * either open an edit dialog that sends an audit code or open ChangeOrderActivity. Pull-to-refresh
 * reloads page 1, and scrolling near the end asks for the next page.
 */
package com.dz.module_release_management.view.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_release_management.R
import com.dz.module_release_management.bean.ButtonType
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.view.activity.ChangeOrderActivity
import com.dz.module_release_management.view.adapter.ReleaseListAdapter
import com.dz.module_release_management.viewModel.ReleaseFragmentViewModel

import kotlinx.android.synthetic.main.fragment_module_release_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 放行记录列表
 */
class ReleaseFragment : BaseFragment<ReleaseFragmentViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until initView runs, so every use goes through a null-safe call.
     */
    private var releaseListAdapter: ReleaseListAdapter? = null
    override fun initView() {
        // Keeps setup to one run per instance, so the fragment is not registered with EventBus
        // twice, which EventBus rejects with an exception.
        if (ifInit) return
        ifInit = true
        rc_container.layoutManager =
            LinearLayoutManager(
                requireContext()
            )
        releaseListAdapter =
            ReleaseListAdapter(
                requireActivity()
            )
        rc_container.adapter = releaseListAdapter
        releaseListAdapter?.let {
            it.setOnButtonActionListener { buttonType, releaseOrder, position ->
                buttonActionListener(
                    buttonType,
                    releaseOrder,
                    position
                )
            }
        }

        // 注册 EventBus
        EventBus.getDefault().register(this)
        refresh_view.setOnRefreshListener(this)
        rc_container.setOnScrollListener(
            OnSwipeRefreshLayoutScroller()
        )
    }

    private var ifInit = false

    override fun initData() {
        mViewModel?.also {
            // Requires creation through newInstance, which stores the list under "status".
            it.status = arguments?.getSerializable("status") as ArrayList<Int>
        }
        // Observers are attached after this request, but LiveData still delivers the latest value
        // once observing starts.
        mViewModel?.getReleaseList(
            1,
            20,
            getSearchStr()
        )
        observeFailureMessage()
        observeIfResponseSucceed()
        observeReleaseOrderList()
    }

    private fun observeReleaseOrderList() {
        mViewModel?.releaseOrderList?.observe(this, object : Observer<List<ReleaseOrder>> {
            override fun onChanged(t: List<ReleaseOrder>) {
                dismissLoadingDialog()
                refresh_view.isRefreshing = false
                normal()
                releaseListAdapter?.let {
                    // isRefresh is true after onRefresh and false after a load-more request, so
                    // the adapter learns which kind of load produced this batch. The !! throws if
                    // the view model is null.
                    it.setData(
                        t,
                        mViewModel?.isRefresh!!
                    )
                }
            }
        })
    }

    /**
     * Being sticky, it also receives the last sticky BaseResponse posted before registration.
     * Delivery on the main thread lets onRefresh touch views.
     */
    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    fun ifRefresh(response: BaseResponse<Any>) {
        val data = response.data as String
        // Only the "70000" marker written in observeIfResponseSucceed triggers a reload; any other
        // payload is ignored.
        when (data) {
            "70000" -> {
                onRefresh()
            }
            else -> {
            }
        }
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, object : Observer<BaseResponse<Any>> {
            override fun onChanged(t: BaseResponse<Any>) {
                dismissLoadingDialog()
                when (t.code) {
                    "200" -> {
                        // Reuses the reply itself as the event. Overwriting its data with the
                        // marker makes every registered ReleaseFragment reload, this one included.
                        t.data = "70000"
                        EventBus.getDefault().post(t)
                    }
                }
            }
        })
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                releaseListAdapter?.let {
                    // The empty view appears only when no rows are shown yet. A failed next-page
                    // load keeps the rows already displayed.
                    if (it.getData().size == 0) {
                        showNoDataView()
                    }
                }
                dismissLoadingDialog()
                refresh_view.isRefreshing = false
            }
        })
    }

    override fun createViewModule(): ReleaseFragmentViewModel {
        return ViewModelProvider(this).get(
            ReleaseFragmentViewModel::class.java
        )
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_release_list
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    override fun onRefresh() {
        mViewModel?.also {
            // currentItem is reset to -1 before each request, both here and in onLoading.
            it.currentItem = -1
            it.isRefresh = true
            it.getReleaseList(
                1,
                20,
                getSearchStr()
            )
        }
    }

    companion object {

        fun newInstance(status: ArrayList<Int>): ReleaseFragment {
            val args = Bundle()
            args.putSerializable(
                "status",
                status
            )
            val fragment = ReleaseFragment()
            fragment.arguments = args
            return fragment
        }
    }

    internal fun buttonActionListener(
        buttonType: ButtonType,
        order: ReleaseOrder,
        position: Int
    ) {
        // Button types map to different audit codes: 1 sends 2, 2 sends 4, 4 sends 3, and 5 sends
        // 5. Type 3 opens ChangeOrderActivity with the order instead, and any other type does
        // nothing. For example, confirming type 4 with its default text calls
        // auditApplicantion(order.id, "已核实", 3).
        when (buttonType.type) {
            1 -> { // 1 审核通过
                CommonEditDialog(
                    requireContext()
                ).show("审核通过")
                    .setDefaultContent("已核实")
                    .setOnSureClickListener {
                        mViewModel?.auditApplicantion(
                            order.id,
                            it,
                            2
                        ) // 审核通过
                    }
            }
            2 -> { // 2 审核不通过
                CommonEditDialog(
                    requireContext()
                ).show("不予通过")
                    .setOnSureClickListener {
                        // Rejections need a reason. Empty input shows a prompt and sends nothing,
                        // and type 5 below follows the same rule.
                        if (TextUtils.isEmpty(it)) {
                            snackBar("请添加原因")
                            return@setOnSureClickListener
                        }
                        mViewModel?.auditApplicantion(
                            order.id,
                            it,
                            4
                        ) // 不同意
                    }
            }
            3 -> { // 3 调整车次
                val intent =
                    Intent(
                        requireContext(),
                        ChangeOrderActivity::class.java
                    )
                intent.putExtra(
                    "order",
                    order
                )
                startActivity(intent)
            }
            4 -> {// 4 确认放行
                CommonEditDialog(
                    requireContext()
                ).show("确认放行")
                    .setDefaultContent("已核实")
                    .setOnSureClickListener {
                        mViewModel?.auditApplicantion(
                            order.id,
                            it,
                            3
                        ) // 确认放行
                    }
            }
            5 -> { // 5 不予放行
                CommonEditDialog(
                    requireContext()
                ).show("不予放行")
                    .setOnSureClickListener {
                        if (TextUtils.isEmpty(it)) {
                            snackBar("请添加原因")
                            return@setOnSureClickListener
                        }
                        mViewModel?.auditApplicantion(
                            order.id,
                            it,
                            5
                        ) // 不予放行
                    }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销 EventBus
        EventBus.getDefault().unregister(this)
    }

    private fun getSearchStr(): String? {
        // Null when there is no host activity or its intent lacks a "searchStr" extra. The value
        // goes unchanged into every page request.
        return activity?.intent?.extras?.getString(
            "searchStr",
            null
        )
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        override fun onLoading(
            countItem: Int,
            lastItem: Int
        ) {
            mViewModel?.currentItem = -1
            // Requests only while haveMore is true. isRefresh is cleared first so the result
            // counts as a next page. With current at 2, page 3 of 20 rows is requested, and a null
            // current skips the request.
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                mViewModel?.current?.let { current ->
                    mViewModel?.getReleaseList(
                        (current + 1),
                        20,
                        getSearchStr()
                    )
                }
            }
        }
    }
}
