/*
 * Lays out a storage-room management menu in a five-column grid backed by GoodsManageAdapter. The
 * adapter is fed the inbound and outbound status counts that the view model publishes as LiveData.
 * A sticky EventBus event whose data is "40000" makes the view model recount both. The
 * subscription lasts from initView until onDestroy. A failure message only dismisses the loading
 * dialog.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.GoodsManageAdapter
import com.evlevia.module_storage_room.viewModel.GoodsManageViewModel
import kotlinx.android.synthetic.main.activity_module_storage_room_goods_manager.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description : 物料管理
 */
@Route(path = "/module_storage_room/GoodsManageActivity")
class GoodsManageActivity : BaseActivity<GoodsManageViewModel>() {

    private lateinit var goodsManageAdapter: GoodsManageAdapter

    override fun createViewModule(): GoodsManageViewModel {
        return ViewModelProvider(this).get(GoodsManageViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_goods_manager
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "物料管理"
    }

    override fun initView() {
        // This is a sticky subscription, so an event posted earlier is delivered on registering.
        // The matching unregister in onDestroy must stay.
        EventBus.getDefault().register(this)
        var manager = GridLayoutManager(this, 5)
        re_manager_container.layoutManager = manager
        goodsManageAdapter = GoodsManageAdapter(this)
        re_manager_container.adapter = goodsManageAdapter
        // Set after the adapter is assigned because the lookup asks goodsManageAdapter for view
        // types.
        manager.spanSizeLookup = GoodsManageSpanSizeLookup()

    }

    override fun initData() {
        observeEnterCountList()
        observeLeaveCountList()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) { it ->
            dismissLoadingDialog()
        }
    }

    /**
     * 收到刷新通知时，重新统计入库、出库物料单数
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(baseResponse: BaseResponse<Any>) {
        // Any other data value is ignored. The cast expects data to be a String.
        if (baseResponse.data as String == "40000") {
            mViewModel?.enterStockStatusCount()
            mViewModel?.leaveStockStatusCount()
        }
    }

    /**
     * Each new list replaces the adapter's outbound counts, and the observer is bound to this
     * activity's lifecycle.
     */
    private fun observeLeaveCountList() {
        mViewModel?.leaveCountList?.observe(this) { it ->
            goodsManageAdapter.setLeaveCountList(it!!)

        }
    }

    /**
     * Each new list replaces the adapter's inbound counts in the same way.
     */
    private fun observeEnterCountList() {
        mViewModel?.enterCountList?.observe(this) { it ->
            goodsManageAdapter.setEnterCountList(it!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Example: five consecutive type-0 items share one row of five spans, while any other type
     * takes a whole row by itself.
     */
    inner class GoodsManageSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            //ItemType=0占据一个格子，其余类型占满一行(5格)
            return if (goodsManageAdapter.getItemViewType(position) == 0) 1 else 5
        }
    }
}
