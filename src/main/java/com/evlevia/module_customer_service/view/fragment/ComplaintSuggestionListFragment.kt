/*
 * Shows a paged list of complaint and suggestion orders, filtered by a status list passed in the
 * arguments, and lets the user handle or finish an order through dialogs. The fragment calls
 * view-model methods and reacts to four LiveData streams: order list, failure message, response
 * result and uploaded image list. Finishing an order with pictures takes two steps: the view model
 * uploads the bitmaps, and the observed upload result then calls complete with the finishDetail
 * and currentOrder stored beforehand. Paging state (current, haveMore, isRefresh) lives in the
 * view model.
 */
package com.evlevia.module_customer_service.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.view.adapter.ComplaintSuggestionListAdapter
import com.evlevia.module_customer_service.view.dialog.DealOrderDialog
import com.evlevia.module_customer_service.view.dialog.FinishOrderDialog
import com.evlevia.module_customer_service.viewModel.ComplaintSuggestionListViewModel
import kotlinx.android.synthetic.main.fragment_module_customer_service_complaint_suggestion_list.*

/**
 * 投诉建议列表
 */
class ComplaintSuggestionListFragment : BaseFragment<ComplaintSuggestionListViewModel>(), SwipeRefreshLayout.OnRefreshListener, ComplaintSuggestionListAdapter.OnItemHandlerListener {

    companion object {
        /**
         * The status list is stored as a Serializable and cast back to ArrayList<Int> in initData,
         * so this factory is what supplies the argument that initData requires.
         */
        fun newInstance(status: ArrayList<Int>) = ComplaintSuggestionListFragment().apply {
            arguments = Bundle().apply {
                putSerializable("status", status)
            }
        }
    }

    // Guards initView so the layout manager, adapter and listeners are set up only once, even if
    // initView runs again.
    private var ifInit = false
    private var complaintSuggestionListAdapter: ComplaintSuggestionListAdapter? = null
    private var finishOrderDialog: FinishOrderDialog? = null

    override fun createViewModule(): ComplaintSuggestionListViewModel = ViewModelProvider(this)[ComplaintSuggestionListViewModel::class.java]

    override fun getLayoutId() = R.layout.fragment_module_customer_service_complaint_suggestion_list

    override fun initView() {
        if (!ifInit) {
            ifInit = true
            rc_container.layoutManager = LinearLayoutManager(requireContext())
            complaintSuggestionListAdapter = ComplaintSuggestionListAdapter(requireActivity())
            rc_container.adapter = complaintSuggestionListAdapter
            complaintSuggestionListAdapter?.setOnHandlerListener(this)
            refresh_view.setOnRefreshListener(this)
            rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        }
    }

    override fun initData() {
        // Unchecked cast: if the "status" argument is absent, the null value cannot be cast to the
        // non-null ArrayList type and this line throws.
        mViewModel?.status = arguments?.getSerializable("status") as ArrayList<Int>
        observeComplaintOrderList()
        observeFailureMessage()
        observeIfResponseSucceed()
        observeNetImageList()
        // Loads the first page, page 1 with 20 items, the same request that onRefresh makes.
        mViewModel?.getComplaintList(1, 20)
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer<String> {
            dismissLoadingDialog()
            refresh_view.isRefreshing = false
        })
    }

    private fun observeComplaintOrderList() {
        mViewModel?.complaintOrderList?.observe(this, Observer<ArrayList<ComplaintOrder>> {
            dismissLoadingDialog()
            refresh_view.isRefreshing = false
            // Passes the view model's isRefresh flag, which onRefresh sets to true and load-more
            // sets to false, so the adapter can tell a first page from a later one.
            complaintSuggestionListAdapter?.setData(it, mViewModel?.isRefresh!!)
        })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer<BaseResponse<Any>> {
            dismissLoadingDialog()
            // Only code "200" reloads the list from page 1; any other code just hides the loading
            // dialog.
            if (it.code == "200") {
                onRefresh()
            }
        })
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, Observer<List<FileBean>> { o ->
            var thumbImgUrl: String? = null
            var fileUrl: String? = null
            o.forEach {
                // Builds comma-separated strings. For example, uploaded files with thumbnails a
                // and b give "a,b", and an empty list leaves both values null.
                thumbImgUrl = if (thumbImgUrl == null) it.thumbImgUrl else "$thumbImgUrl,${it.thumbImgUrl}"
                fileUrl = if (fileUrl == null) it.url else "$fileUrl,${it.url}"
            }
            // Relies on finishDetail and currentOrder, which finishOrder sets before uploading;
            // finishDetail!! throws if it was never set.
            mViewModel?.complete(mViewModel?.currentOrder?.id.toString(), mViewModel?.finishDetail!!, thumbImgUrl, fileUrl)
        })
    }

    override fun onRefresh() {
        mViewModel?.currentItem = -1
        mViewModel?.isRefresh = true
        mViewModel?.getComplaintList(1, 20)
    }

    override fun setTitle() = ""

    override fun isHaveTitles() = false

    override fun isHaveStatus() = false

    override fun dealOrder(order: ComplaintOrder) {
        // Maps dialog indexes to request values. Urgency index 0, 1 or 2 becomes 3, 2 or 1, and -1
        // becomes null. Item-type index 0, 1 or 2 becomes 2, 3 or 4, and -1 becomes 1.
        DealOrderDialog(requireContext()).show().setOnSureClickListener { isInform, urgencyLevel, itemType, dealSuggestion ->
            val getUrgencyLevel = when (urgencyLevel) {
                -1 -> null
                else -> arrayListOf(3, 2, 1)[urgencyLevel]
            }
            val getItemType = when (itemType) {
                -1 -> 1
                else -> arrayListOf(2, 3, 4)[itemType]
            }
            showLoadingDialog()
            mViewModel?.handle(order.id.toString(), dealSuggestion, getUrgencyLevel, getItemType)
        }
    }

    override fun finishOrder(order: ComplaintOrder) {
        finishOrderDialog = FinishOrderDialog(requireContext()).show().setOnSureClickListener { finishDetail, bitmaps ->
            showLoadingDialog()
            // With pictures, the state is saved and the bitmaps are uploaded first, and
            // observeNetImageList completes the order. Without pictures, complete is called
            // directly.
            if (bitmaps.size > 0) {
                mViewModel?.finishDetail = finishDetail
                mViewModel?.currentOrder = order
                mViewModel?.uploadMultiType(bitmaps)
            } else {
                mViewModel?.complete(order.id.toString(), finishDetail)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Results for request codes 4 and 5 are forwarded to the open finish dialog. Code 5
            // reads the "key_image_path" extra, and a result with no data returns early.
            when (requestCode) {
                4 -> finishOrderDialog?.onPicTacked()
                5 -> {
                    data ?: return
                    val imgPath = data.getStringExtra("key_image_path")
                    finishOrderDialog?.picCompressed(imgPath)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.currentItem = -1
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                // Asks for the page after the current one. For example, current 2 requests page 3
                // with 20 items, and nothing is requested once haveMore is not true.
                mViewModel?.getComplaintList((mViewModel?.current!! + 1), 20)
            }
        }
    }

}
