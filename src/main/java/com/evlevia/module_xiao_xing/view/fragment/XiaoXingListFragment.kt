/*
 * Shows a paged list of cleaning orders filtered by the status list in the fragment arguments,
 * fetching 20 orders per page through the view model. initData sets that status, requests page 1
 * and observes the list, failure and response LiveData. Each new list is handed to the adapter
 * along with the model's isRefresh flag. Adapter buttons open order screens or a return dialog. A
 * successful return reloads page 1, as do pull-to-refresh and a sticky EventBus event, while
 * scrolling requests the next page.
 */
package com.evlevia.module_xiao_xing.view.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.view.activity.CheckOrderActivity
import com.evlevia.module_xiao_xing.view.activity.ConfirmOrderActivity
import com.evlevia.module_xiao_xing.view.adapter.XiaoXingListAdapter
import com.evlevia.module_xiao_xing.viewModel.XiaoXingListViewModel
import kotlinx.android.synthetic.main.fragment_module_xiao_xing_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XiaoXingListFragment : BaseFragment<XiaoXingListViewModel>(), SwipeRefreshLayout.OnRefreshListener,
    XiaoXingListAdapter.ButtonAction {


    /**
     * Guards initView so the layout manager, adapter, listeners and EventBus registration are set
     * up once per fragment instance, even if initView runs again.
     */
    private var ifInit: Boolean = false
    private lateinit var mXiaoXingListAdapter: XiaoXingListAdapter

    companion object {
        /**
         * The list is stored as a Serializable under "status". initData reads it back with the
         * same key and casts it to ArrayList<Int>, so the fragment should be built through this
         * method.
         */
        fun newInstance(status: ArrayList<Int>): XiaoXingListFragment {
            val bundle = Bundle()
            bundle.putSerializable("status",status)
            val fragment = XiaoXingListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createViewModule(): XiaoXingListViewModel? {
        return ViewModelProvider(this).get(XiaoXingListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_xiao_xing_order_list
    }

    override fun initView() {

        if (!ifInit){
            ifInit = true
            rc_container
                .also { it.layoutManager = LinearLayoutManager(requireContext()) }
                .also { mXiaoXingListAdapter = XiaoXingListAdapter(requireActivity()) }
                .also { it.adapter = mXiaoXingListAdapter }
            mXiaoXingListAdapter.setButtonAction(this)
            refresh_view.setOnRefreshListener(this)
            EventBus.getDefault().register(this)
            // Paging is driven by this listener's onLoading callback, defined in the inner class
            // below.
            rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        }

    }

    /**
     * confirm and reDo open ConfirmOrderActivity with type 1 and 2. check and complete open
     * CheckOrderActivity with type 1 and 2. Only the order id travels with the type; position is
     * not used.
     */
    override fun confirm(position: Int, order: ClearOrder) {
        val intent = Intent(requireContext(),ConfirmOrderActivity::class.java)
        intent.putExtra("id", order.id)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    override fun check(position: Int, order: ClearOrder) {
        val intent = Intent(requireContext(),CheckOrderActivity::class.java)
        intent.putExtra("id", order.id)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    override fun complete(position: Int, order: ClearOrder) {
        val intent = Intent(requireContext(),CheckOrderActivity::class.java)
        intent.putExtra("id", order.id)
        intent.putExtra("type", 2)
        startActivity(intent)
    }

    override fun reDo(position: Int, order: ClearOrder) {
        val intent = Intent(requireContext(),ConfirmOrderActivity::class.java)
        intent.putExtra("id", order.id)
        intent.putExtra("type", 2)
        startActivity(intent)
    }

    override fun reject(position: Int, order: ClearOrder) {
        CommonEditDialog(requireActivity())
            .show("您确定要退回该预约么？")
            .setOnSureClickListener {
                // Records the tapped row before the return request. Refresh and load-more paths
                // reset this to -1. The dialog's sure-click value is passed as the second argument
                // to quitOrder.
                mViewModel?.currentItem = position
                mViewModel?.quitOrder(order.id,it)
            }
    }

    override fun initData() {
        mViewModel?.status=arguments?.getSerializable("status") as ArrayList<Int>
        // Page 1, size 20, with the search text taken from the hosting activity's intent.
        mViewModel?.getCleanOrder(1,20,getSearchStr())
        observeWorkOrderList()
        observeIfResponseSucceed()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        mViewModel?.let {
            it.failureMessage?.observe(this,
                Observer<String> {
                refresh_view.isRefreshing = false
                // Stops the spinner and shows the empty view only when the adapter holds no rows,
                // so a failed load-more leaves already loaded rows on screen.
                if (mXiaoXingListAdapter.getData().size == 0)
                    showNoDataView()
            })
        }
    }

    private fun observeWorkOrderList() {
        mViewModel?.let {
            it.workOrderList?.observe(this,
                Observer<java.util.ArrayList<ClearOrder>> { list ->
                refresh_view.isRefreshing = false
                normal()
                mViewModel?.let { model ->
                    mXiaoXingListAdapter.setData(list, model.isRefresh)
                }

            })
        }
    }


    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.currentItem = -1
            // When haveMore is not true, nothing is requested. Otherwise isRefresh is cleared
            // before the call, so the resulting list reaches the adapter with false.
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                // Requests the page after current. For example, current 2 asks for page 3, and a
                // null current asks for page 1.
                mViewModel?.getCleanOrder( ( mViewModel?.current?:0) + 1,20,getSearchStr())
            }

        }
    }

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveTitles(): Boolean {
        return  false
    }

    override fun isHaveStatus(): Boolean {
        return  false
    }

    override fun onRefresh() {

        mViewModel?.currentItem = -1
        mViewModel?.isRefresh = true
        mViewModel?.getCleanOrder(1,20,getSearchStr())
    }

    // Reloads the first page when a "20000" event is posted
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun ifRefresh(response: BaseResponse<Any>){
        // The cast assumes the event's data is a String. Because the subscription is sticky, the
        // most recent such event is also delivered on registration in initView.
        if ((response.data as String) == "20000"){
            mViewModel?.currentItem = -1
            mViewModel?.isRefresh = true
            mViewModel?.getCleanOrder(1,20,getSearchStr())
        }
    }

    override fun onDestroy() {
        // Checked first because registration happens only inside initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun getSearchStr():String?{
        // Yields null when there is no activity, intent, extras or "searchStr" entry.
        return activity?.intent?.extras?.getString("searchStr",null)
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.let {
            it.ifResponseSucceed?.observe(
                this, Observer<BaseResponse<Any>> {
                    run {
                        dismissLoadingDialog()
                        // Only code "200" reloads page 1 via onRefresh. Any other code just
                        // dismisses the loading dialog.
                        when (it.code){
                            "200" ->{
                                onRefresh()
                            }
                        }
                    }
                }
            )
        }
    }

}
