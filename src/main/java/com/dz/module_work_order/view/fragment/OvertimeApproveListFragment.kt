/*
 * Shows a paged list of overtime applications, filtered by the status list from its arguments, and
 * lets the user approve or reject each one. initData requests page 0 with a size of 20 and wires
 * three view model observers. List results go to the adapter with the isRefresh flag, a code-200
 * operation result triggers a refresh, and failures stop the loading indicators. Pull-to-refresh,
 * scrolling to the end and a sticky "90000" event all reach orderOvertimePageList, always with the
 * optional searchStr taken from the host activity's intent.
 */
package com.dz.module_work_order.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.OvertimeApproveListAdapter
import com.dz.module_work_order.viewModel.OvertimeApproveViewModel
import kotlinx.android.synthetic.main.fragment_overtime_approve_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *描述:加班审批列表
 */
class OvertimeApproveListFragment : BaseFragment<OvertimeApproveViewModel>(),
    OvertimeApproveListAdapter.OnContentButtonClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    private var adapter: OvertimeApproveListAdapter?=null
    /**
     * Makes initView's setup run once per fragment instance, even if the view is built again;
     * registering the same subscriber with EventBus a second time would throw.
     */
    private var ifInit: Boolean=false//用于判断是否初始化 再没有销毁的时候
    companion object {
        /**
         * 实例化
         * @param status ArrayList<Int> 状态列表
         * @return OvertimeApproveListFragment
         */
        fun newInstance(status: ArrayList<Int>): OvertimeApproveListFragment {
            val bundle = Bundle()
            // initData reads this back under the same "status" key and casts it to ArrayList<Int>.
            bundle.putSerializable("status", status)
            val workOrderListFragment =
                OvertimeApproveListFragment()
            workOrderListFragment.arguments = bundle
            return workOrderListFragment
        }
    }

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_overtime_approve_list
    }

    override fun createViewModule(): OvertimeApproveViewModel {
        return ViewModelProvider(this).get(OvertimeApproveViewModel::class.java)
    }

    override fun initView() {
        if(!ifInit){
            ifInit=true
            rc_container.layoutManager=LinearLayoutManager(requireContext())
            adapter= OvertimeApproveListAdapter(requireContext())
            adapter?.setOnContentButtonClickListener(this@OvertimeApproveListFragment)
            rc_container.adapter=adapter
            EventBus.getDefault().register(this)
            refresh_view.setOnRefreshListener(this)
            rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        }
    }

    override fun initData() {
         // Throws if the arguments or the "status" entry are missing, so the fragment must be
         // created through newInstance.
         mViewModel?.status = (arguments?.getSerializable("status")!!as ArrayList<Int>)//设置状态 传递过来的状态

        mViewModel?.orderOvertimePageList(0,20,getSearchStr())
        showLoadingView()
        observeIfResponseSucceed()//观察操作结果
        observeFailureMessage()
        addWorkOrderObserve()
    }

    /**
     * 刷新事件接受
     */
     @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
     fun ifRefresh(response: BaseResponse<Any>){
          // Because the subscription is sticky, an event posted before registration still arrives
          // on register. The cast throws unless data is a String, and only "90000" refreshes the
          // list.
          val data=response.data as String//强转为code
         if("90000"==data){//如果为刷新加班列表
             onRefresh()
         }
     }

    /**
     * 失败的消息
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {    //失败时候的信息
            // The empty view appears only when the adapter has no rows, so a failed load-more
            // keeps the rows already shown.
            if (adapter?.getData()?.size == 0) {//没有数据时显示空视图
                showNoDataView()
            }
            dismissLoadingDialog()
            refresh_view.isRefreshing = false   //刷新布局关闭刷新
        })
    }

    /**
     * 观察接收的事件
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer { //操作结果
            dismissLoadingDialog()
            normal()
            // Any successful approve or reject reloads the list from page 0.
            if (it.code == "200") { //成功后刷新列表
                onRefresh()
            }
        })
    }

    //工单列表
    private fun addWorkOrderObserve() {
        mViewModel?.workOrderList?.observe(this, Observer {
            normal()
            refresh_view.isRefreshing = false   //刷新布局关闭刷新
            dismissLoadingDialog()
            // The empty view is shown only for an empty first page; an empty load-more result
            // leaves the existing rows in place.
            if (mViewModel?.isRefresh!! && it.size == 0) {
                showNoDataView()
            }
            adapter?.updateDate(it, mViewModel?.isRefresh!!)

        })
    }

    /**
     * 刷新列表
     */
    override fun onRefresh() {
        // Marks the next list result as a first page, so the observer passes isRefresh = true to
        // the adapter.
        mViewModel?.currentItem = -1
        mViewModel?.isRefresh = true
        mViewModel?.orderOvertimePageList(0,20,getSearchStr())//刷新列表
    }

    /**
     * 拒绝
     */
    override fun reject(view: View, position: Int, workOrder: WorkOrder) {
        CommonEditDialog(requireContext())
            .show("您确定要拒绝该申请么？")
            .setOnSureClickListener {
                // Status code 2 is sent for a rejection, along with the value the dialog passes
                // back and the repair order id.
                mViewModel?.orderOvertimeApproval(workOrder.id,it,2,workOrder.repairOrderId)
            }
    }

    /**
     * 同意
     */
    override fun pass(view: View, position: Int, workOrder: WorkOrder) {
        CommonEditDialog(requireContext())
            .show("您确定要同意该申请么？")
            .setOnSureClickListener {
                // Status code 3 is sent for an approval; otherwise the call matches reject.
                mViewModel?.orderOvertimeApproval(workOrder.id,it,3,workOrder.repairOrderId)
            }
    }


    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.currentItem = -1
            // More is loaded only while haveMore is true. The next page is current + 1, and no
            // request is made when current is null.
            if (mViewModel?.haveMore == true) {
                val currentId=mViewModel?.current?.plus(1)
                mViewModel?.isRefresh = false
                if (currentId != null) {
                    mViewModel?.orderOvertimePageList(currentId,20,getSearchStr())//加载更多
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters only when registered, since the EventBus registration happens in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    //获取搜索的参数
    private fun getSearchStr(): String?{
        // Returns null when the fragment has no activity, the intent has no extras, or searchStr
        // is absent.
        activity?.intent?.extras?.getString("searchStr",null)?.let {
            return it
        }
         return null
    }

}
