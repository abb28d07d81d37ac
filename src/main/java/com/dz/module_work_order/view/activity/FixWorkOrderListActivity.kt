/*
 * Shows repair work orders in status tabs, with a right-hand drawer for filtering by user type,
 * importance, project, building, fix entry and description. initView wires the filter lists and
 * click handling. initData registers observers and asks the view model for statuses and projects.
 * The pager is built from the first status list that arrives. Filter choices live in the adapters
 * and in the view model's selected lists. Confirming the filters or running a search writes them
 * as extras into this activity's own intent, then posts a sticky BaseResponse on EventBus.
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
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.WorkOrderTab
import com.dz.module_work_order.view.adapter.ConditionBuildingAdapter
import com.dz.module_work_order.view.adapter.ConditionEntryAdapter
import com.dz.module_work_order.view.adapter.ConditionImportanceAdapter
import com.dz.module_work_order.view.adapter.ConditionProjectAdapter
import com.dz.module_work_order.view.adapter.ConditionUserTypeAdapter
import com.dz.module_work_order.view.adapter.WorkOrderPagerAdapter
import com.dz.module_work_order.view.dialog.BuildingSelectedDialog
import com.dz.module_work_order.view.dialog.ProjectSelectedDialog
import com.dz.module_work_order.viewModel.WorkOrderMainViewModel
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_module_work_order_fix.*

import org.greenrobot.eventbus.EventBus

import java.io.Serializable

/**
 * ARouter opens this screen by this path string, so changing it breaks every navigation call that
 * uses it.
 */
@Route(path = "/module_work_order/FixWorkOrderListActivity")
class FixWorkOrderListActivity : BaseActivity<WorkOrderMainViewModel>(), View.OnClickListener {

    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null
    private var mConditionUserTypeAdapter: ConditionUserTypeAdapter? = null
    private var mConditionImportanceAdapter: ConditionImportanceAdapter? = null
    private var mConditionProjectAdapter: ConditionProjectAdapter? = null
    /**
     * Set only by a tap on the building selector and cleared in the observer. Without it, LiveData
     * delivering its latest value again to a re-activated observer would open the building dialog
     * unasked.
     */
    private var mBuildingListRequested = false
    var mConditionBuildingAdapter: ConditionBuildingAdapter? = null
    private var mConditionEntryAdapter: ConditionEntryAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_fix
    }

    override fun createViewModule(): WorkOrderMainViewModel {
        return ViewModelProvider(this).get(WorkOrderMainViewModel::class.java)
    }

    override fun initView() {
        // Only registers the status observer here. The tabs appear later, when loadStatusList in
        // initData delivers a list.
        addStatusList()
        re_building_container.layoutManager = LinearLayoutManager(this)
        mConditionBuildingAdapter = ConditionBuildingAdapter(this, type = 2)
        re_building_container.adapter = mConditionBuildingAdapter
        // Each filter list has nested scrolling turned off so it does not scroll on its own inside
        // its parent.
        re_building_container.isNestedScrollingEnabled = false

        tv_selected_project_container.layoutManager = LinearLayoutManager(this)
        mConditionProjectAdapter = ConditionProjectAdapter(this, 2)
        tv_selected_project_container.adapter = mConditionProjectAdapter
        tv_selected_project_container.isNestedScrollingEnabled = false

        // Three chips per row. The importance and fix-entry lists below use the same grid.
        re_user_types.layoutManager = GridLayoutManager(this, 3)
        mConditionUserTypeAdapter = ConditionUserTypeAdapter(this)
        re_user_types.adapter = mConditionUserTypeAdapter
        re_user_types.isNestedScrollingEnabled = false

        tv_importance_container.layoutManager = GridLayoutManager(this, 3)
        mConditionImportanceAdapter = ConditionImportanceAdapter(this)
        tv_importance_container.adapter = mConditionImportanceAdapter
        tv_importance_container.isNestedScrollingEnabled = false

        fix_entry_container.layoutManager = GridLayoutManager(this, 3)
        mConditionEntryAdapter = ConditionEntryAdapter(this)
        fix_entry_container.adapter = mConditionEntryAdapter
        fix_entry_container.isNestedScrollingEnabled = false
        // The fix-entry filter is only offered in the Chongqing environment
        group_fix_entry.visibility = if (PreferenceManager.getEnvironmentName().contains("重庆")) View.VISIBLE else View.GONE

        tv_more_condition.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_selected_project.setOnClickListener(this)
        tv_building_selected.setOnClickListener(this)

    }

    override fun initData() {
        observeFailureMessage()
        observeBuildingList()
        // Results of both loads come back only through LiveData observers registered in this
        // class.
        mViewModel?.loadStatusList()
        mViewModel?.loadProjectList()
    }

    private fun observeBuildingList() {
        mViewModel?.buildingList?.observe(this, object : Observer<ArrayList<Location>> {
            override fun onChanged(t: ArrayList<Location>?) {
                // The loading dialog is dismissed on every emission, even when the flag below
                // makes the observer return early.
                dismissLoadingDialog()
                if (!mBuildingListRequested) return
                mBuildingListRequested = false
                // Uses the LiveData's current value rather than t. The view model's
                // selectedBuildingList is passed in as the preselection and must be non-null
                // because of the !!.
                mViewModel?.buildingList?.value?.let { it1 ->
                    BuildingSelectedDialog(this@FixWorkOrderListActivity, it1, mViewModel?.selectedBuildingList!!)
                        .show()
                        .setOnSureClickListener {
                            // The selection is replaced in place rather than reassigned, so the
                            // list object the dialog and adapter were given stays the one the view
                            // model holds.
                            mViewModel?.selectedBuildingList?.clear()
                            mViewModel?.selectedBuildingList?.addAll(it)
                            mConditionBuildingAdapter?.setData(mViewModel?.selectedBuildingList!!)
                        }
                }
            }
        })
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                dismissLoadingDialog()
                // Any failure message hides the loading dialog before calling normal().
                normal()
            }
        })
    }

    private fun addStatusList() {
        mViewModel?.statusList?.observe(this, object : Observer<ArrayList<WorkOrderTab>> {
            override fun onChanged(t: ArrayList<WorkOrderTab>?) {
                // Only the first status list builds the pager adapter, and t must then be
                // non-null. Later lists do not replace the tabs, but the TabLayout is relinked to
                // the pager each time.
                if (vp_container.adapter == null) {
                    mWorkOrderPagerAdapter =
                        supportFragmentManager?.let { it1 -> WorkOrderPagerAdapter(it1, t!!) }
                    vp_container.adapter = mWorkOrderPagerAdapter
                }

                tab_title.setupWithViewPager(vp_container)
                tab_title.tabMode = TabLayout.MODE_SCROLLABLE
            }
        })
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "维修工单"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The filter drawer sits on the right edge, matching closeDrawer in conditionSure.
            R.id.tv_more_condition -> {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            R.id.tv_reset -> {
                // Adapters and view-model selections are cleared together so the shown chips and
                // the stored lists stay in step. Reset neither closes the drawer nor posts an
                // event, so the list is refreshed only after tv_sure.
                mConditionUserTypeAdapter?.resetData()
                mConditionImportanceAdapter?.resetData()
                mConditionProjectAdapter?.clearData()
                mViewModel?.selectedProject?.clear()
                mConditionBuildingAdapter?.clearData()
                mViewModel?.selectedBuildingList?.clear()
                mConditionEntryAdapter?.resetData()
                tv_order_describe.setText("")
            }
            R.id.tv_sure -> {
                conditionSure()
            }
            R.id.tv_search -> {
                search()
            }

            R.id.tv_selected_project -> {
                // If the project list has not loaded yet, the tap does nothing.
                mViewModel?.projectList?.let { it1 ->
                    ProjectSelectedDialog(
                        this@FixWorkOrderListActivity,
                        it1,
                        mViewModel?.selectedProject!!
                    ).show().setOnSureClickListener {
                        mViewModel?.selectedProject?.clear()
                        mViewModel?.selectedProject?.addAll(it)
                        mConditionProjectAdapter?.setData(
                            mViewModel?.selectedProject!!
                        )
                        // Buildings selected earlier are dropped whenever a project selection is
                        // confirmed.
                        mConditionBuildingAdapter?.clearData()
                        mViewModel?.selectedBuildingList?.clear()
                    }
                }
            }

            R.id.tv_building_selected -> {
                showLoadingDialog()
                // The flag must be set before the request so that the building observer opens the
                // dialog when the list arrives.
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }
        }
    }

    private fun conditionSure() {
        drawer_layout.closeDrawer(Gravity.RIGHT)
        // Filters are stored in this activity's own intent rather than sent to a new screen. Each
        // value is cast to Serializable?, and a null adapter yields a null extra.
        intent.putExtra("userTypes", mConditionUserTypeAdapter?.getSelectedPosition() as Serializable?)
        intent.putExtra(
            "importanceCondition",
            mConditionImportanceAdapter?.selectedPosition as Serializable?
        )
        intent.putExtra(
            "selectedBuildingCondition",
            mConditionBuildingAdapter?.getData() as Serializable?
        )
        intent.putExtra(
            "selectedProjectCondition",
            mConditionProjectAdapter?.data as Serializable?
        )
        // A null text field is stored as the string "null" after trimming.
        intent.putExtra("orderDescribeCondition", (tv_order_describe?.text?.toString() ?: "null").trim())
        intent?.putExtra("fixEntry", mConditionEntryAdapter?.getSelectedPosition() as Serializable?)
        val baseResponse = BaseResponse<Any>()
        baseResponse.data = "10000"
        // A sticky post is kept by EventBus after delivery, so subscribers that register later
        // still receive the latest one.
        EventBus.getDefault().postSticky(baseResponse)
    }

    private fun search() {
        // Only the search text is set here. Filter extras written by an earlier conditionSure stay
        // in the same intent. For example, an importance filter confirmed earlier is still present
        // when a search runs.
        intent.putExtra(
            "searchStr",
            et_search_bar.text.toString().trim()
        )
        val baseResponse = BaseResponse<Any>()
        baseResponse.data = "10000"
        EventBus.getDefault().postSticky(baseResponse)
    }
}
