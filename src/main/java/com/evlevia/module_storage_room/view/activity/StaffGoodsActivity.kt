/*
 * Shows the staff member's materials in a four-column grid. initData starts observing
 * applyCountList, whose results go to the adapter, and then asks the view model for the warehouse
 * list. A sticky EventBus event whose data is "40000" makes the view model reload the apply status
 * list. EventBus registration in initView is paired with unregistering in onDestroy.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.StaffGoodsAdapter
import com.evlevia.module_storage_room.viewModel.StaffGoodsViewModel
import kotlinx.android.synthetic.main.activity_module_storage_room_my_goods.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 员工物料列表
 */
@Route(path = "/module_storage_room/StaffGoodsActivity")
class StaffGoodsActivity : BaseActivity<StaffGoodsViewModel>() {

    private lateinit var staffGoodsAdapter: StaffGoodsAdapter

    override fun createViewModule(): StaffGoodsViewModel =
        ViewModelProvider(this).get(StaffGoodsViewModel::class.java)

    override fun getLayoutId() = R.layout.activity_module_storage_room_my_goods

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle() = "我的物料"

    override fun initView() {
        // Since the subscriber is sticky, registering here delivers any sticky BaseResponse
        // already posted straight to ifRefresh.
        EventBus.getDefault().register(this)
        val manager = GridLayoutManager(this, 4)
        re_manager_container.layoutManager = manager
        staffGoodsAdapter = StaffGoodsAdapter(this)
        re_manager_container.adapter = staffGoodsAdapter
        manager.spanSizeLookup = GoodsManageSpanSizeLookup()
    }

    override fun initData() {
        /**
         * 监听申请数量列表
         */
        observeApplyCountList()
        //初始化页面数据
        mViewModel?.getGoodWarehouseList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun ifRefresh(response: BaseResponse<Any>) {
        // Only a response whose data is the string "40000" triggers a reload; any other value is
        // ignored.
        if (response.data as String == "40000") {
            mViewModel?.getApplyStatusList()
        }
    }

    private fun observeApplyCountList() {
        mViewModel?.applyCountList?.observe(this, { result ->
            staffGoodsAdapter.setApplyCountList(result)
        })
    }

    inner class GoodsManageSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Items of view type 0 take one of the four columns, so four fit per row; every other view
         * type spans the whole row.
         */
        override fun getSpanSize(position: Int): Int =
            when (staffGoodsAdapter.getItemViewType(position)) {
                0 -> {
                    1
                }
                else -> {
                    4
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
