/*
 * Shows a work-order pool screen with one pager tab, a right-side drawer of filter conditions
 * (user type, importance, fix entry, project, building, description) and a search bar. Chosen
 * filters are not passed directly to another screen; they are written as extras into this
 * activity's own intent, and a sticky EventBus BaseResponse is then posted so subscribers can
 * reread them. The project list is requested once in initData. The building list is fetched only
 * on demand, and a flag makes sure only a user-triggered fetch opens the building dialog. The view
 * model's selectedProject and selectedBuildingList are shared by the dialogs and adapters, and
 * changing projects clears the buildings.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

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

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_work_order/FixWorkOrderPoolActivity")
class FixWorkOrderPoolActivity : BaseActivity<WorkOrderListViewModel>(), View.OnClickListener {

    /**
     * Adapters are created in initView, so onClick and conditionSure rely on initView having run
     * first; until then the safe calls yield null extras.
     */
    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null
    private var mConditionUserTypeAdapter: ConditionUserTypeAdapter? = null
    private var mConditionImportanceAdapter: ConditionImportanceAdapter? = null
    private var mConditionEntryAdapter: ConditionEntryAdapter? = null
    var mConditionBuildingAdapter: ConditionBuildingAdapter? = null
    private var mConditionProjectAdapter: ConditionProjectAdapter? = null
    /**
     * Set true by the building button and cleared by the observer, so a building list that is
     * already held when the observer attaches does not pop up a dialog unasked.
     */
    private var mBuildingListRequested = false

    override fun createViewModule(): WorkOrderListViewModel {
        return ViewModelProvider(this).get(WorkOrderListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_fix_pool
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "工单池"
    }

    override fun initView() {
        val tabs = ArrayList<WorkOrderTab>()
        val tabsOrderList: MutableList<Int> = arrayListOf(1, 10)
        tabs.add(WorkOrderTab(tabsOrderList, "带派遣", 0))
        // The pager gets a single tab built from the integer list above.
        mWorkOrderPagerAdapter = WorkOrderPagerAdapter(supportFragmentManager, tabs, 2)
        findViewById<ViewPager>(R.id.vp_container).adapter = mWorkOrderPagerAdapter
        findViewById<RecyclerView>(R.id.re_building_container).layoutManager =
            LinearLayoutManager(this)
        mConditionBuildingAdapter = ConditionBuildingAdapter(this, type = 2)
        findViewById<RecyclerView>(R.id.re_building_container).adapter = mConditionBuildingAdapter
        // This list stops dispatching nested scrolls to its parent; the same setting is repeated
        // for every condition list below.
        findViewById<RecyclerView>(R.id.re_building_container).isNestedScrollingEnabled = false

        // 初始化 项目列表
        findViewById<RecyclerView>(R.id.tv_selected_project_container).layoutManager =
            LinearLayoutManager(this)
        mConditionProjectAdapter = ConditionProjectAdapter(this, 2)
        findViewById<RecyclerView>(R.id.tv_selected_project_container).adapter =
            mConditionProjectAdapter
        findViewById<RecyclerView>(R.id.tv_selected_project_container).isNestedScrollingEnabled =
            false
        // User types, importance and fix entry are laid out as three-column grids.
        findViewById<RecyclerView>(R.id.re_user_types).layoutManager = GridLayoutManager(this, 3)
        mConditionUserTypeAdapter = ConditionUserTypeAdapter(this)
        findViewById<RecyclerView>(R.id.re_user_types).adapter = mConditionUserTypeAdapter
        findViewById<RecyclerView>(R.id.re_user_types).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.tv_importance_container).layoutManager =
            GridLayoutManager(this, 3)
        mConditionImportanceAdapter = ConditionImportanceAdapter(this)
        findViewById<RecyclerView>(R.id.tv_importance_container).adapter =
            mConditionImportanceAdapter
        findViewById<RecyclerView>(R.id.tv_importance_container).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.fix_entry_container).layoutManager =
            GridLayoutManager(this, 3)
        mConditionEntryAdapter = ConditionEntryAdapter(this)
        findViewById<RecyclerView>(R.id.fix_entry_container).adapter = mConditionEntryAdapter
        findViewById<RecyclerView>(R.id.fix_entry_container).isNestedScrollingEnabled = false
        // 报修入口条件只在重庆环境下显示
        findViewById<Group>(R.id.group_fix_entry).visibility =
            if (PreferenceManager.getEnvironmentName().contains("重庆")) View.VISIBLE else View.GONE
        // All six clickable views share this activity as listener and are dispatched by id in
        // onClick.
        findViewById<TextView>(R.id.tv_more_condition).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<Button>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_selected_project).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_building_selected).setOnClickListener(this)


    }

    override fun initData() {
        // This fills projectList ahead of time, because the project picker in onClick opens only
        // when that list is present.
        mViewModel?.loadProjectList()
        observeFailureMessage()
        observeBuildingList()
    }

    private fun observeBuildingList() {
        mViewModel?.buildingList?.observe(this) {
            // The loading dialog is dismissed on every delivery, even unrequested ones, matching
            // the showLoadingDialog call in onClick.
            dismissLoadingDialog()
            if (!mBuildingListRequested) return@observe
            mBuildingListRequested = false
            // This rereads the LiveData value rather than the lambda argument, so a null value
            // opens no dialog.
            mViewModel?.buildingList?.value?.let { it1 ->
                BuildingSelectedDialog(
                    this, it1, mViewModel?.selectedBuildingList!!
                ).show().setOnSureClickListener { list ->
                    mViewModel?.selectedBuildingList?.clear()
                    // The selection is replaced in place, so the adapter and the view model keep
                    // pointing at the same list object.
                    mViewModel?.selectedBuildingList?.addAll(list)
                    mConditionBuildingAdapter?.setData(
                        mViewModel?.selectedBuildingList!!
                    )
                }
            }

        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            // A failed request also ends the loading state, so a failed building fetch does not
            // leave the dialog spinning.
            dismissLoadingDialog()
            normal()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more_condition -> {
                // Gravity.RIGHT opens the drawer holding the condition lists.
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }

            // Reset clears both the adapters and the view model selections so the two stay
            // consistent. It neither closes the drawer nor posts an event, so results change only
            // after tv_sure.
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
                // Tapping does nothing while projectList is still null.
                mViewModel?.projectList?.let {
                    ProjectSelectedDialog(
                        this, it, mViewModel?.selectedProject!!
                    ).show().setOnSureClickListener { list ->
                        mViewModel?.selectedProject?.clear()
                        mViewModel?.selectedProject?.addAll(list)
                        mConditionProjectAdapter?.setData(
                            mViewModel?.selectedProject!!
                        )
                        //切换项目后下面对应的楼栋名称清空
                        mConditionBuildingAdapter?.clearData()
                        mViewModel?.selectedBuildingList?.clear()

                    }
                }
            }


            R.id.tv_building_selected -> {
                // The loading dialog stays up until buildingList or failureMessage delivers.
                showLoadingDialog()
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }

        }

    }

    /**
     * Closes the drawer and stores every condition in this activity's intent under fixed keys,
     * which readers must match exactly. For example, a description of "  pipe  " is stored as
     * "pipe", and null adapters store null extras.
     */
    private fun conditionSure() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        intent.putExtra("userTypes", mConditionUserTypeAdapter?.getSelectedPosition())
        intent.putExtra("importanceCondition", mConditionImportanceAdapter?.selectedPosition)
        intent.putExtra("selectedBuildingCondition", mConditionBuildingAdapter?.getData())
        intent.putExtra("selectedProjectCondition", mConditionProjectAdapter?.data)
        intent.putExtra(
            "orderDescribeCondition",
            findViewById<EditText>(R.id.tv_order_describe)?.text.toString().trim()
        )
        intent.putExtra("fixEntry", mConditionEntryAdapter?.getSelectedPosition())
        // Because the event is sticky, subscribers that register after it is posted still receive
        // it.
        val baseResponse = BaseResponse<String>()
        baseResponse.setData("10000")
        EventBus.getDefault().postSticky(baseResponse)
    }

    private fun search() {
        // Only searchStr is updated here; condition extras from an earlier conditionSure stay in
        // the intent, so a search is combined with the last applied filters.
        intent.putExtra("searchStr",findViewById<EditText>(R.id.et_search_bar).text.toString().trim())
        val baseResponse = BaseResponse<String>()
        // The same payload as conditionSure is posted, so subscribers cannot tell a search from a
        // filter change by the event and must reread every extra.
        baseResponse.setData("10000")
        EventBus.getDefault().postSticky(baseResponse)

    }
}
