/*
 * Shows a paged, swipe-to-refresh list of lost-and-found orders, filtered by a status list from
 * the fragment arguments and an optional search string from the host activity's intent. initData
 * stores the status on the view model, requests page 1 and observes its LiveData, and list results
 * go to the adapter. Scrolling to the end asks for the next page while the view model reports more
 * data. A successful response is re-posted on EventBus with data "60000", which makes every
 * registered instance of this fragment reload. Adapter button clicks open the edit or claim screen
 * or a take-down dialog.
 */
package com.dz.module_lost_and_found.view.fragment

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
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.ButtonType
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.view.activity.ClaimActivity
import com.dz.module_lost_and_found.view.activity.CreateLostAndFoundOrderActivity
import com.dz.module_lost_and_found.view.adapter.LostAndFoundListAdapter
import com.dz.module_lost_and_found.viewModel.LostAndFoundViewModel
import kotlinx.android.synthetic.main.fragment_module_lost_and_found_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LostAndFoundFragment : BaseFragment<LostAndFoundViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    companion object {

        /**
         * The status list is stored as a Serializable under "status". initData casts it back
         * without a null check, so the fragment has to be created through this method.
         */
        fun newInstance(status: ArrayList<Int>): LostAndFoundFragment {
            val bundle = Bundle()
            bundle.putSerializable("status", status)
            val fragment = LostAndFoundFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Makes the setup run only once, even if initView is called again. A second EventBus.register
     * of the same object would throw.
     */
    private var ifInit: Boolean = false

    private var lostAndFoundListAdapter: LostAndFoundListAdapter? = null

    override fun isHaveStatus(): Boolean = false

    override fun setTitle(): String = ""

    override fun isHaveTitles(): Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_module_lost_and_found_list

    override fun createViewModule(): LostAndFoundViewModel =
        ViewModelProvider(this).get(LostAndFoundViewModel::class.java)

    override fun initView() {
        if (!ifInit) {
            ifInit = true
            rc_container.layoutManager = LinearLayoutManager(requireContext())
            lostAndFoundListAdapter = LostAndFoundListAdapter(requireActivity())
            rc_container.adapter = lostAndFoundListAdapter
            lostAndFoundListAdapter?.setOnButtonActionListener(::buttonActionListener)
            EventBus.getDefault().register(this)
            refresh_view.setOnRefreshListener(this)
            rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        }
    }

    override fun initData() {

        mViewModel?.status = arguments?.getSerializable("status") as ArrayList<Int>

        // Pages start at 1 and hold 20 items. Refresh and load-more use the same page size.
        mViewModel?.getLostAndFoundList(1, 20, getSearchStr())

        observeFailureMessage()

        observeIfResponseSucceed()

        observeLostAndFoundList()

        observeIfResponseSucceed()

    }

    private fun observeLostAndFoundList() {

        mViewModel?.lostAndFoundList?.observe(this, Observer {

            dismissLoadingDialog()
            refresh_view.isRefreshing = false
            normal()
            lostAndFoundListAdapter?.apply {
                // Passes the view model's isRefresh flag so the adapter can tell a reload from a
                // next page.
                setData(it, mViewModel!!.isRefresh)
            }
        })

    }

    // A response whose data is "60000" is the signal to reload the list
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(response: BaseResponse<Any>) {
        // The cast is unchecked, so any BaseResponse<Any> posted on the bus has to carry String
        // data.
        val data = response.data as String
        if (data == "60000")
            onRefresh()
    }

    private fun observeIfResponseSucceed() {

        // On code "200" the response's data is overwritten with "60000" and the response is
        // posted. ifRefresh then reloads the list in each registered instance, including this one.
        mViewModel?.ifResponseSucceed?.observe(this, Observer {

            dismissLoadingDialog()
            if (it.code == "200") {
                it.data = "60000"
                EventBus.getDefault().post(it)
            }
        })

    }

    private fun observeFailureMessage() {

        mViewModel?.failureMessage?.observe(this, Observer {

            // The empty view appears only when the adapter exists and holds zero items. A failed
            // load-more with items already shown just stops the refresh spinner.
            val data = lostAndFoundListAdapter?.getData()
            if (lostAndFoundListAdapter != null && data?.size == 0)
                showNoDataView()
            dismissLoadingDialog()
            refresh_view.isRefreshing = false

        })

    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.currentItem = -1
            // Asks for no page once haveMore is false. With isRefresh false the result counts as a
            // next page, so after page 2 it requests page 3.
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                mViewModel?.apply {

                    getLostAndFoundList(current + 1, 20, getSearchStr())
                }
            }
        }
    }

    override fun onRefresh() {
        mViewModel?.apply {
            // A pull-to-refresh or a bus event starts over at page 1 and marks the result as a
            // full reload.
            currentItem = -1
            isRefresh = true
            getLostAndFoundList(1, 20, getSearchStr())
        }
    }


    private fun buttonActionListener(buttonType: ButtonType, order: LostAndFoundOrder, position: Int) {

        // Type 3 opens the edit screen with the order and type 1 opens the claim screen. Type 2
        // asks for a take-down reason.
        when (buttonType.type) {

            3 -> {
                val intent = Intent(requireContext(), CreateLostAndFoundOrderActivity::class.java)
                intent.putExtra("order", order)
                startActivity(intent)
            }

            2 -> {
                CommonEditDialog(requireContext())
                    .show("确认下架")
                    .setDefaultHint("请输入下架原因..")
                    .setOnSureClickListener {
                        // An empty reason shows a snackbar and stops, so removeProperty is only
                        // called with a non-empty reason.
                        if (TextUtils.isEmpty(it)) {
                            "请添加原因".snackBar()
                            return@setOnSureClickListener
                        }
                        mViewModel?.removeProperty(order.id, it)
                    }
            }

            1 -> {
                val intent = Intent(requireContext(), ClaimActivity::class.java)
                intent.putExtra("order", order)
                startActivity(intent)
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the single register in initView, so the fragment stops receiving refresh events
        // once destroyed.
        EventBus.getDefault().unregister(this)
    }


    private fun getSearchStr(): String? {
        // Reads the host activity's intent extras and returns null when "searchStr" is absent.
        // First load, refresh and load-more all reuse it, so every page keeps the same filter.
        return activity?.intent?.extras?.getString("searchStr", null)
    }

}
