/*
 * Shows work orders in four paged tabs, with a right-side drawer of filter conditions: user type,
 * importance, project, building, entry and a description text. The filter adapters hold what the
 * drawer shows, while the view model holds the project list, the fetched building list and the
 * selected project and building lists that seed the selection dialogs. Confirming filters or
 * searching writes the choices into this activity's intent extras and then posts a sticky EventBus
 * BaseResponse, so whatever handles that event can read the extras.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.adapter.ConditionBuildingAdapter
import com.dz.module_work_order.view.adapter.ConditionEntryAdapter
import com.dz.module_work_order.view.adapter.ConditionImportanceAdapter
import com.dz.module_work_order.view.adapter.ConditionProjectAdapter
import com.dz.module_work_order.view.adapter.ConditionUserTypeAdapter
import com.dz.module_work_order.view.adapter.WorkOrderPagerAdapter
import com.dz.module_work_order.view.dialog.BuildingSelectedDialog
import com.dz.module_work_order.view.dialog.ProjectSelectedDialog
import com.dz.module_work_order.viewModel.WorkOrderListViewModel
import com.google.android.material.tabs.TabLayout
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_module_work_order_manager.*
import org.greenrobot.eventbus.EventBus

/**
 * 工单管理
 */
@Route(path = "/module_work_order/WorkOrderManagerActivity")
class WorkOrderManagerActivity : BaseActivity<WorkOrderListViewModel>(), View.OnClickListener {
    /**
     * 楼栋适配器
     */
    var mConditionBuildingAdapter: ConditionBuildingAdapter ?= null

    /**
     * 项目适配器
     */
    private var mConditionProjectAdapter: ConditionProjectAdapter ?= null
    /**
     * Set only by the building click and cleared by the observer. The dialog therefore opens once
     * per click, and not when LiveData redelivers its last building list to the newly active
     * observer.
     */
    private var mBuildingListRequested = false

    /**
     * 用户身份适配器
     */
    private var mConditionUserTypeAdapter: ConditionUserTypeAdapter ?= null
    /**
     * tab适配器
     */
    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter ?= null

    /**
     * 工单重要程度类型适配器
     */
    private var mConditionImportanceAdapter: ConditionImportanceAdapter ?= null

    /**
     * 工单入口适配器
     */
    private var mConditionEntryAdapter: ConditionEntryAdapter ?= null

    /**
     * view module
     */
    override fun createViewModule(): WorkOrderListViewModel {
        return ViewModelProvider(this).get(WorkOrderListViewModel::class.java)
    }

    /**
     * 获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_manager
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        // The tab layout is bound to the pager below, so it shows one tab per page in this order.
        val tabList = arrayListOf(
            WorkOrderTab(arrayListOf(0), "待办任务", 0)
        )
        tabList.add(WorkOrderTab(arrayListOf(1, 2, 3, 4, 5, 6, 15), "处理中", 0, 0))
        tabList.add(WorkOrderTab(arrayListOf(7, 8, 11, 12), "待回访", 0, 0))
        tabList.add(WorkOrderTab(arrayListOf(), "全部", 0, 3))

        mWorkOrderPagerAdapter =
            WorkOrderPagerAdapter(supportFragmentManager, tabList, 1)
        vp_container.adapter = mWorkOrderPagerAdapter
        tab_title.setupWithViewPager(vp_container)
        // Scrollable mode lets the tab titles run past the screen width instead of being squeezed
        // to fit.
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE

        re_building_container.layoutManager = LinearLayoutManager(this)
        mConditionBuildingAdapter = ConditionBuildingAdapter(
            this,
            type = 2
        )
        re_building_container.adapter = mConditionBuildingAdapter
        // Nested scrolling is turned off on each condition list, so none of them starts nested
        // scrolls of its own inside the drawer.
        re_building_container.isNestedScrollingEnabled = false

        tv_selected_project_container.layoutManager = LinearLayoutManager(this)
        mConditionProjectAdapter = ConditionProjectAdapter(this, 2)
        tv_selected_project_container.adapter = mConditionProjectAdapter
        tv_selected_project_container.isNestedScrollingEnabled = false
        //用户身份
        re_user_types.layoutManager = GridLayoutManager(this, 3)
        mConditionUserTypeAdapter = ConditionUserTypeAdapter(this)
        re_user_types.adapter = mConditionUserTypeAdapter
        re_user_types.isNestedScrollingEnabled = false
        //重要程度
        tv_importance_container.layoutManager = GridLayoutManager(this, 3)
        mConditionImportanceAdapter = ConditionImportanceAdapter(this)
        tv_importance_container.adapter = mConditionImportanceAdapter
        tv_importance_container.isNestedScrollingEnabled = false
        //工单入口
        fix_entry_container.layoutManager = GridLayoutManager(this, 3)
        mConditionEntryAdapter = ConditionEntryAdapter(this)
        fix_entry_container.adapter = mConditionEntryAdapter
        fix_entry_container.isNestedScrollingEnabled = false
        //工单入口筛选只在重庆环境显示
        group_fix_entry.visibility = if (PreferenceManager.getEnvironmentName().contains("重庆")) View.VISIBLE else View.GONE
        tv_more_condition.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_selected_project.setOnClickListener(this)
        tv_building_selected.setOnClickListener(this)

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Observers are registered right after this request. The project dialog click returns
        // without opening anything while the view model's project list is null.
        mViewModel?.loadProjectList()
        //获取失败
        observeFailureMessage()
        //获取楼栋成功
        observeBuildingList()
    }

    /**
     * 获取楼栋成功
     */
    private fun observeBuildingList() {
        mViewModel?.buildingList?.observe(this, Observer {
            // The loading dialog is dismissed on every emission, before the request flag is
            // checked.
            dismissLoadingDialog()
            if (!mBuildingListRequested) return@Observer
            mBuildingListRequested = false
            //弹出框
            BuildingSelectedDialog(this, mViewModel?.buildingList?.value?:return@Observer, mViewModel?.selectedBuildingList!!).show().setOnSureClickListener {
                mViewModel?.selectedBuildingList?.clear()
                mViewModel?.selectedBuildingList?.addAll(it)
                mConditionBuildingAdapter?.setData(mViewModel?.selectedBuildingList!!)
            }
        })
    }

    /**
     * 获取失败回调
     */
    private fun observeFailureMessage() {
        // Any failure message closes the loading dialog shown by the building click.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
            normal()
        })
    }

    /**
     * Each branch is keyed on the view id; clicks from other views fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more_condition -> {//筛选
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            R.id.tv_reset -> {//重置
                // Reset clears both the adapters and the view model's selected lists, so the
                // dialogs that are seeded from those lists open with nothing chosen. It neither
                // writes extras nor posts an event.
                mConditionUserTypeAdapter?.resetData()
                mConditionImportanceAdapter?.resetData()
                mConditionProjectAdapter?.clearData()
                mViewModel?.selectedProject?.clear()
                mConditionBuildingAdapter?.clearData()
                mViewModel?.selectedBuildingList?.clear()
                mConditionEntryAdapter?.resetData()
                tv_order_describe.setText("")
            }
            R.id.tv_sure -> {//确定
                conditionSure()
            }
            R.id.tv_search -> {//搜索
                search()
            }
            R.id.tv_selected_project -> {//选择项目
                // If the view model's project list is null, the click returns here and no dialog
                // opens.
                ProjectSelectedDialog(this, mViewModel?.projectList?:return, mViewModel?.selectedProject!!).show().setOnSureClickListener {
                    mViewModel?.selectedProject?.clear()
                    mViewModel?.selectedProject?.addAll(it)
                    mConditionProjectAdapter?.setData(mViewModel?.selectedProject!!)
                    // Choosing projects also empties the building selection, in both the adapter
                    // and the view model.
                    mConditionBuildingAdapter?.clearData()
                    mViewModel?.selectedBuildingList?.clear()
                }
            }
            R.id.tv_building_selected -> {//选择楼栋
                showLoadingDialog()
                // The flag must be set before the request, so the observer accepts the building
                // list this request produces.
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }
        }
    }

    /**
     * 条件确定
     */
    private fun conditionSure() {
        drawer_layout.closeDrawer(Gravity.RIGHT)
        // Each selection is cast to Serializable? so that putExtra takes its Serializable
        // overload. A null adapter puts a null extra.
        intent.putExtra("userTypes", mConditionUserTypeAdapter?.getSelectedPosition() as Serializable?)
        intent.putExtra("importanceCondition", mConditionImportanceAdapter?.selectedPosition as Serializable?)
        intent.putExtra("selectedBuildingCondition", mConditionBuildingAdapter?.getData() as Serializable?)
        intent.putExtra("selectedProjectCondition", mConditionProjectAdapter?.data as Serializable?)
        // The description is trimmed, so text made only of spaces is stored as an empty string.
        intent.putExtra("orderDescribeCondition", tv_order_describe?.text.toString().trim())
        intent.putExtra("fixEntry", mConditionEntryAdapter?.getSelectedPosition() as Serializable?)
        val response = BaseResponse<String>()
        response.data = "10000"
        // A sticky post keeps the event for subscribers that register after it is sent. The same
        // data value is posted here and by search.
        EventBus.getDefault().postSticky(response)
    }

    /**
     * 搜索
     */
    private fun search() {
        // Only searchStr is written here, and any filter extras from an earlier confirm stay in
        // the intent.
        intent.putExtra("searchStr", et_search_bar.text.toString().trim())
        val response = BaseResponse<String>()
        response.data = "10000"
        EventBus.getDefault().postSticky(response)
    }

    /**
     * Returning true turns on the base activity's status handling for this screen.
     */
    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Returning true tells the base activity to show a title bar, which uses the text from
     * setTitle.
     */
    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        // This title names the work order pool shown by this screen.
        return "报事工单池"
    }
}
