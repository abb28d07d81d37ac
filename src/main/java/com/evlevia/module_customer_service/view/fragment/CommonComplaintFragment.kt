/*
 * Shows a paged list of feedback orders for the status list and fragment type passed in by
 * newInstance. initData copies those arguments into the view model, wires LiveData observers and
 * requests page 1 of 20 items. Results go to the adapter, which is told by the view model's
 * isRefresh flag whether the load was a reload or a load-more. Pull to refresh, a sticky EventBus
 * event and a successful pickup all reset to page 1. Scrolling near the end asks for the next page
 * while haveMore is true.
 */
package com.evlevia.module_customer_service.view.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ButtonType
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.view.activity.CommonDealWithActivity
import com.evlevia.module_customer_service.view.activity.ConsultingDetailActivity
import com.evlevia.module_customer_service.view.adapter.CommonComplaintListAdapter
import com.evlevia.module_customer_service.viewModel.CommonComplaintViewModel
import kotlinx.android.synthetic.main.fragment_module_customer_service_complaint_suggestion_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 投诉、表扬、建议、咨询列表 (fragmentType 1–6): one page of feedback orders for the given statuses,
 * pull to refresh, load more, 接单 in place; the other buttons open the deal or consultation
 * screen, a card opens the detail (the adapter does that).
 */
class CommonComplaintFragment : BaseFragment<CommonComplaintViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * The keys "status" and "fragmentType" must match the ones initData reads back.
         */
        fun newInstance(status: ArrayList<Int>, fragmentType: Int) = CommonComplaintFragment().apply {
            arguments = Bundle().apply {
                putSerializable("status", status)
                putSerializable("fragmentType", fragmentType)
            }
        }
    }

    /**
     * Stays null until initView runs, so the safe calls on it do nothing before then.
     */
    private var listAdapter: CommonComplaintListAdapter? = null

    override fun getLayoutId() = R.layout.fragment_module_customer_service_complaint_suggestion_list

    override fun initView() {
        rc_container.layoutManager = LinearLayoutManager(requireContext())
        listAdapter = CommonComplaintListAdapter(requireActivity())
        rc_container.adapter = listAdapter
        listAdapter?.setOnButtonActionListener { button, order, _ -> buttonAction(button, order) }
        refresh_view.setOnRefreshListener(this)
        // Load more clears isRefresh so the result is handed to the adapter as a follow-on page,
        // and asks for current + 1; for example, current 2 requests page 3 with 20 items.
        rc_container.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                if (mViewModel?.haveMore == true) {
                    mViewModel?.isRefresh = false
                    mViewModel?.getCommonComplaintList(mViewModel!!.current + 1, 20)
                }
            }
        })
        // The guard stops a second registration if initView runs again, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        // A missing status argument leaves status null, and a missing fragmentType falls back to
        // 1.
        mViewModel?.status = arguments?.getSerializable("status") as ArrayList<Int>?
        mViewModel?.fragmentType = arguments?.getSerializable("fragmentType") as Int? ?: 1
        listAdapter?.setFragmentType(mViewModel!!.fragmentType)
        mViewModel?.complaintOrderList?.observe(this, Observer {
            dismissLoadingDialog()
            refresh_view.isRefreshing = false
            // The isRefresh flag passed here is true after onRefresh and false after a load-more.
            listAdapter?.setData(it, mViewModel?.isRefresh!!)
        })
        // A failure only stops the dialog and spinner, so the rows already shown stay in place.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
            refresh_view.isRefreshing = false
        })
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // Only response code "200" reloads the list; any other code just closes the dialog.
            if (it.code == "200") onRefresh()
        })
        mViewModel?.getCommonComplaintList(1, 20)
    }

    /** Reloads after any action posted with the "30000" marker (deal screen, detail, new order). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(response: BaseResponse<Any>) {
        // Because the subscription is sticky, an event posted before this fragment registered is
        // still delivered on registration. It triggers a reload only when data equals "30000".
        if (response.data == "30000") onRefresh()
    }

    /**
     * isRefresh is set before the request so the observer treats the page 1 result as a fresh
     * list.
     */
    override fun onRefresh() {
        mViewModel?.isRefresh = true
        mViewModel?.getCommonComplaintList(1, 20)
    }

    /** 接单 (1) acts at once; 回复咨询 (19) opens the consultation; every other code the deal screen. */
    private fun buttonAction(button: ButtonType, order: CommonOrder) {
        // Type 1 acts in place and 19 opens the consultation screen. Any other value, such as 5,
        // opens the deal screen with type 5 and the order's fields.
        when (button.type) {
            1 -> {
                showLoadingDialog()
                mViewModel?.pickupComplaint(order.id)
            }
            19 -> startActivity(
                Intent(requireContext(), ConsultingDetailActivity::class.java)
                    .putExtra("id", order.id)
                    .putExtra("fragmentType", mViewModel!!.fragmentType)
            )
            else -> startActivity(
                Intent(requireContext(), CommonDealWithActivity::class.java)
                    .putExtra("type", button.type)
                    .putExtra("id", order.id)
                    .putExtra("projectId", order.projectId)
                    .putExtra("belongBusiness", order.belongBusiness)
                    .putExtra("level", order.level)
                    .putExtra("complaintGradeId", order.complaintGradeId)
                    .putExtra("complaintGradeName", order.complaintGradeName)
                    .putExtra("complaintCategoryIds", order.complaintCategoryIds)
                    .putExtra("complaintCategoryName", order.complaintCategoryName)
            )
        }
    }

    override fun onDestroy() {
        // This pairs with the registration in initView, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setTitle() = ""

    override fun isHaveTitles() = false

    override fun isHaveStatus() = false
}
