/*
 * Shows work orders for review as three ViewPager tabs and adds a right-side drawer where the user
 * picks filters: buildings, projects, user types, importance and, in some environments, a fix
 * entry. The picked projects and buildings are held both in the view model's selected lists and in
 * their adapters, and each picker dialog writes to both. Confirming the drawer or searching puts
 * the chosen values as extras on this activity's own intent, then posts a sticky EventBus
 * BaseResponse. The building list is fetched on demand, and a flag ties each arriving list to the
 * click that asked for it.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import com.dz.module_work_order.viewModel.WorkOrderListViewModel
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

@Route(path = "/module_work_order/PartAManagerActivity")
class PartAManagerActivity : BaseActivity<WorkOrderListViewModel>(), View.OnClickListener {
    /**
     * Created in initView and fed the three status tabs. Later code only reaches it through the
     * ViewPager.
     */
    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null
    private var mConditionBuildingAdapter: ConditionBuildingAdapter? = null
    private var mConditionProjectAdapter: ConditionProjectAdapter? = null
    /**
     * Set only by the building-selection click and cleared by the observer that handles the list.
     * It lets the observer tell a requested list apart from one LiveData just redelivers.
     */
    private var mBuildingListRequested = false
    private var mConditionEntryAdapter: ConditionEntryAdapter? = null
    private var mConditionUserTypeAdapter: ConditionUserTypeAdapter? = null
    private var mConditionImportanceAdapter: ConditionImportanceAdapter? = null

    override fun createViewModule(): WorkOrderListViewModel? {
        // Scoped to this activity through ViewModelProvider, so the selected lists and loaded data
        // outlive configuration changes.
        return ViewModelProvider(this).get(WorkOrderListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_manager
    }

    override fun setTitle(): String {
        return "甲方审核"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun initView() {
        // Each tab carries the status codes it lists. The first tab combines codes 2 and 3, and
        // the other two show one code each.
        val tabs = arrayListOf(
            WorkOrderTab(arrayListOf(2,3), "全部", 0),
            WorkOrderTab(arrayListOf(2), "待审核", 0),
            WorkOrderTab(arrayListOf(3), "待派单", 0)
        )
        mWorkOrderPagerAdapter = WorkOrderPagerAdapter(supportFragmentManager, tabs, 5)
        findViewById<ViewPager>(R.id.vp_container).adapter = mWorkOrderPagerAdapter
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        // Scrollable mode lets the tab strip scroll sideways instead of squeezing its titles.
        findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
        //楼栋
        findViewById<RecyclerView>(R.id.re_building_container).layoutManager =
            LinearLayoutManager(this)
        mConditionBuildingAdapter = ConditionBuildingAdapter(this, type = 2)
        findViewById<RecyclerView>(R.id.re_building_container).adapter = mConditionBuildingAdapter
        // The filter lists in the drawer have nested scrolling turned off, so they move with their
        // parent instead of scrolling on their own.
        findViewById<RecyclerView>(R.id.re_building_container).isNestedScrollingEnabled = false

        //项目
        findViewById<RecyclerView>(R.id.tv_selected_project_container).layoutManager =
            LinearLayoutManager(this)
        mConditionProjectAdapter = ConditionProjectAdapter(this, 2)
        findViewById<RecyclerView>(R.id.tv_selected_project_container).adapter = mConditionProjectAdapter
        findViewById<RecyclerView>(R.id.tv_selected_project_container).isNestedScrollingEnabled = false



        //用户类型
        findViewById<RecyclerView>(R.id.re_user_types).layoutManager = GridLayoutManager(this, 3)
        mConditionUserTypeAdapter = ConditionUserTypeAdapter(this)
        findViewById<RecyclerView>(R.id.re_user_types).adapter = mConditionUserTypeAdapter
        findViewById<RecyclerView>(R.id.re_user_types).isNestedScrollingEnabled = false

        //重要程度
        findViewById<RecyclerView>(R.id.tv_importance_container).layoutManager =
            GridLayoutManager(this, 3)
        mConditionImportanceAdapter = ConditionImportanceAdapter(this)
        findViewById<RecyclerView>(R.id.tv_importance_container).adapter = mConditionImportanceAdapter
        findViewById<RecyclerView>(R.id.tv_importance_container).isNestedScrollingEnabled = false

        //重庆等环境下显示
        findViewById<RecyclerView>(R.id.fix_entry_container).layoutManager = GridLayoutManager(this, 3)
        mConditionEntryAdapter = ConditionEntryAdapter(this)
        findViewById<RecyclerView>(R.id.fix_entry_container).adapter = mConditionEntryAdapter
        findViewById<RecyclerView>(R.id.fix_entry_container).isNestedScrollingEnabled = false

        // The fix-entry group is shown only when the stored environment name contains 重庆. In every
        // other environment it is gone, but its adapter is still built and read.
        if (!PreferenceManager.getEnvironmentName().contains("重庆")) {
            findViewById<Group>(R.id.group_fix_entry).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_fix_entry).visibility = View.VISIBLE
        }


        findViewById<TextView>(R.id.tv_more_condition).setOnClickListener(this)
        //重置
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        //确定
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        //搜索
        findViewById<Button>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_selected_project).setOnClickListener(this)
        //楼栋选择
        findViewById<TextView>(R.id.tv_building_selected).setOnClickListener(this)


    }


    override fun initData() {
        // The project list is requested at startup. If it hasn't arrived when the project picker
        // is tapped, the let on projectList skips and no dialog opens.
        mViewModel?.loadProjectList()
        observeFailureMessage()
        observeBuildingList()
    }

    private fun observeBuildingList() {
        // The observer is registered once, in initData. LiveData can call it again with the value
        // it already holds, so the flag check below keeps a list that was delivered again from
        // reopening the dialog.
        mViewModel?.buildingList?.observe(this, Observer<ArrayList<Location>> {
            // The loading dialog is dismissed on every emission, before the flag check, so the
            // spinner started by the click always closes.
            dismissLoadingDialog()
            if (!mBuildingListRequested) return@Observer
            mBuildingListRequested = false
            mViewModel?.buildingList?.value?.let {
                BuildingSelectedDialog(
                    this, it,
                    mViewModel?.selectedBuildingList!!
                ).show()
                    .setOnSureClickListener { selectedBuildingList ->
                        mViewModel?.selectedBuildingList?.clear()
                        // The shared list is replaced, not appended to, so it holds exactly the
                        // dialog's result. The adapter is then pointed at that same list.
                        mViewModel?.selectedBuildingList?.addAll(selectedBuildingList)
                        mConditionBuildingAdapter?.setData(mViewModel?.selectedBuildingList!!)
                    }
            }


        })

    }


    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer<String> {
            dismissLoadingDialog()
            // A failure also dismisses the loading dialog, so a failed building request doesn't
            // leave the spinner showing.
            normal()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more_condition -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            // Each filter is cleared in both its adapter and, where one exists, the matching
            // view-model list, so the next dialog doesn't start from stale selections. The search
            // bar text and any extras already on the intent are left as they are.
            R.id.tv_reset -> {
                mConditionUserTypeAdapter?.resetData()
                mConditionImportanceAdapter?.resetData()
                mConditionProjectAdapter?.clearData()
                mViewModel?.selectedProject?.clear()
                mConditionBuildingAdapter?.clearData()
                mViewModel?.selectedBuildingList?.clear()
                mConditionEntryAdapter?.resetData()

                findViewById<EditText>(R.id.tv_order_describe).setText("")
            }
            R.id.tv_sure -> {
                conditionSure()
            }
            R.id.tv_search -> {
                search()
            }
            R.id.tv_selected_project -> {
                mViewModel?.projectList?.let {
                    ProjectSelectedDialog(
                        this, it,
                        mViewModel?.selectedProject!!
                    ).show()
                        .setOnSureClickListener { selectedProject ->
                            mViewModel?.selectedProject?.clear()
                            // Choosing projects also empties the building selection, so no
                            // buildings picked under the earlier project set remain.
                            mViewModel?.selectedProject?.addAll(selectedProject)
                            mConditionProjectAdapter?.setData(mViewModel?.selectedProject!!)
                            mConditionBuildingAdapter?.clearData()
                            mViewModel?.selectedBuildingList?.clear()
                        }
                }
            }
            R.id.tv_building_selected -> {
                // Shows the spinner and arms the flag before requesting, so the list that arrives
                // opens the building dialog.
                showLoadingDialog()
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }
        }
    }

    private fun conditionSure() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        // These extras are written onto the activity's own intent, and putExtra replaces only the
        // key it is given. Values set by an earlier confirm or search stay on the intent until
        // they are overwritten.
        intent.putExtra("userTypes", mConditionUserTypeAdapter?.getSelectedPosition())
        intent.putExtra("importanceCondition", mConditionImportanceAdapter?.selectedPosition)
        // Buildings and projects are read from their adapters. After a dialog's sure or a reset,
        // the adapters match the view-model lists.
        intent.putExtra("selectedBuildingCondition", mConditionBuildingAdapter?.getData())
        intent.putExtra("selectedProjectCondition", mConditionProjectAdapter?.data)
        val tvOrderDescribe = findViewById<EditText>(R.id.tv_order_describe)
        // The description is trimmed, so text made only of spaces is stored as an empty string.
        intent.putExtra("orderDescribeCondition", tvOrderDescribe?.text.toString().trim())
        intent.putExtra("fixEntry", mConditionEntryAdapter?.getSelectedPosition())
        val baseResponse = BaseResponse<String>()
        baseResponse.data = "10000"
        // The event is posted sticky, so a subscriber that registers after this call still
        // receives the latest one. Confirm and search post the same kind of event with the same
        // data.
        EventBus.getDefault().postSticky(baseResponse)
    }

    private fun search() {
        // Only the searchStr extra is set here. Drawer filters stored by an earlier confirm stay
        // on the intent next to it.
        intent.putExtra(
            "searchStr",
            findViewById<EditText>(R.id.et_search_bar).text.toString().trim()
        )
        val baseResponse = BaseResponse<String>()
        baseResponse.data = "10000"
        EventBus.getDefault().postSticky(baseResponse)

    }


}
