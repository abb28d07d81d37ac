/*
 * Hosts the 转外单审核 screen: a tabbed pager of order lists plus a right-side drawer of filter
 * conditions. initView builds the three tabs and wires each filter list to its adapter, and
 * initData starts the project load and registers the observers. The chosen projects and buildings
 * live in the view model's lists, which the selection dialogs replace and the adapters display.
 * Confirming filters or searching writes the values into this activity's own Intent extras and
 * then posts a sticky EventBus event that carries none of them.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.View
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
import kotlinx.android.synthetic.main.activity_module_work_order_manager.*
import org.greenrobot.eventbus.EventBus

/**
 * TurnOutOrderManagerActivity 转外单审核页面
 */
@Route(path = "/module_work_order/TurnOutOrderManagerActivity")
class TurnOutOrderManagerActivity : BaseActivity<WorkOrderListViewModel>(), View.OnClickListener {

    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null

    private var mConditionUserTypeAdapter: ConditionUserTypeAdapter? = null

    private var mConditionImportanceAdapter: ConditionImportanceAdapter? = null

    private var mConditionEntryAdapter: ConditionEntryAdapter? = null


    /**
     * Shows the buildings chosen in the dialog; the buildingList observer, the reset branch and
     * the project dialog all update it.
     */
    var mConditionBuildingAdapter: ConditionBuildingAdapter? = null

    private var mConditionProjectAdapter: ConditionProjectAdapter? = null

    // Set when the building button is tapped; only then does a buildingList value open the dialog.
    private var mBuildingListRequested = false



    override fun getLayoutId(): Int {
        //设置布局View ID
        return R.layout.activity_module_work_order_manager
    }

    override fun createViewModule(): WorkOrderListViewModel {
        //创建ViewModel
        return ViewModelProvider(this)[WorkOrderListViewModel::class.java]
    }

    override fun isHaveTitles(): Boolean {
        //是否需要标题栏
        return true
    }

    override fun isHaveStatus(): Boolean {
        //是否需要状态栏
        return true
    }

    override fun setTitle(): String {
        //设置标题
        return "转外单审核"
    }

    override fun initView() {
        //初始化View
        val tabs = arrayListOf(
            WorkOrderTab(arrayListOf(2, 3), "全部", 0)
        )
        // Tabs filter by status codes: the first covers codes 2 and 3 together, and the next two
        // cover one code each, so the first tab holds both of the others.
        tabs.add(WorkOrderTab(arrayListOf(2), "待审核", 0))
        tabs.add(WorkOrderTab(arrayListOf(3), "待派单", 0))
        mWorkOrderPagerAdapter = WorkOrderPagerAdapter(supportFragmentManager, tabs, 6)
        vp_container.adapter = mWorkOrderPagerAdapter
        tab_title.setupWithViewPager(vp_container)
        tab_title.tabMode = TabLayout.MODE_SCROLLABLE
        // Each filter list gets its own layout manager and adapter and has nested scrolling turned
        // off, so it moves with the drawer instead of scrolling on its own.
        re_building_container.layoutManager = LinearLayoutManager(this)
        // The building and project adapters are built with type = 2, while the three grid adapters
        // take no type argument.
        mConditionBuildingAdapter = ConditionBuildingAdapter(this, type = 2)
        re_building_container.adapter = mConditionBuildingAdapter
        re_building_container.isNestedScrollingEnabled = false
        tv_selected_project_container.layoutManager = LinearLayoutManager(this)
        mConditionProjectAdapter = ConditionProjectAdapter(this, type = 2)
        tv_selected_project_container.adapter = mConditionProjectAdapter
        tv_selected_project_container.isNestedScrollingEnabled = false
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

        // The fix_entry group is shown only when the environment name contains 重庆; otherwise it is
        // GONE and takes no space.
        group_fix_entry.visibility = if (PreferenceManager.getEnvironmentName().contains("重庆")) View.VISIBLE else View.GONE
        //设置监听
        tv_more_condition.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_selected_project.setOnClickListener(this)
        tv_building_selected.setOnClickListener(this)
    }

    override fun initData() {
        //初始化数据
        mViewModel?.loadProjectList()
        // The project list is read directly when its button is tapped, so only failures and
        // building lists need observers.
        observeFailureMessage()
        observeBuildingList()
    }

    private fun observeBuildingList(){
        // A value emitted by buildingList after a tap on the building button opens a new selection
        // dialog, seeded with the current selection.
        mViewModel?.buildingList?.observe(this){
            // The loading dialog is closed on every emission, even one the flag then ignores,
            // because a tap on the building button is what showed it.
            dismissLoadingDialog()
            if (!mBuildingListRequested) return@observe
            mBuildingListRequested = false
            mViewModel?.buildingList?.value?.let { it1 ->
                BuildingSelectedDialog(this, it1,mViewModel?.selectedBuildingList!!)
                    .show()
                    .setOnSureClickListener {
                        // The contents are replaced in place, so the view model keeps the same
                        // list object, and that object seeds the next dialog.
                        mViewModel?.selectedBuildingList?.clear()
                        mViewModel?.selectedBuildingList?.addAll(it)
                        mConditionBuildingAdapter?.setData(mViewModel?.selectedBuildingList!!)
                    }
            }
        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this){
            // Any failure reported by the view model closes the loading dialog, so a failed
            // building request does not leave it on screen.
            dismissLoadingDialog()
            //设置正常
            normal()
        }
    }
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        var click = v?.id
        when (click) {
            R.id.tv_more_condition -> {
                //更多条件筛选
                drawer_layout.openDrawer(Gravity.RIGHT)
            }

            // Reset clears the drawer controls, the description box and the view model selections,
            // but leaves the search box alone. Unlike conditionSure and search, it posts no event.
            R.id.tv_reset -> {
                //条件重置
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
                //条件确认
                conditionSure()
            }

            R.id.tv_search -> {
                //搜索
                search()
            }

            R.id.tv_selected_project -> {
                // If the project list has not arrived yet from loadProjectList, the tap does
                // nothing.
                mViewModel?.projectList?.let {
                    // The dialog is seeded with the current selection list. On confirm, that
                    // list's contents are swapped for the new choice.
                    ProjectSelectedDialog(this, it, mViewModel?.selectedProject!!)
                        .show()
                        .setOnSureClickListener { projectList ->
                            mViewModel?.selectedProject?.clear()
                            mViewModel?.selectedProject?.addAll(
                                projectList
                            )
                            mConditionProjectAdapter?.setData(mViewModel?.selectedProject!!)
                            // Changing projects also drops any chosen buildings, from both the
                            // view model and the displayed list.
                            mConditionBuildingAdapter?.clearData()
                            mViewModel?.selectedBuildingList?.clear()
                        }
                }
            }
            R.id.tv_building_selected -> {
                showLoadingDialog()
                // The flag is raised before getListBuild so that the resulting buildingList value
                // is recognised as the answer to this tap.
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }
        }
    }

    /**
     * Closes the drawer and copies every filter into this activity's Intent extras under fixed
     * keys, then posts the event. Each confirm overwrites the earlier extras stored under the same
     * keys.
     */
    private fun conditionSure() {
        //关闭抽屉
        drawer_layout.closeDrawer(Gravity.RIGHT)

        intent.putExtra(
            "userTypes",
            mConditionUserTypeAdapter?.getSelectedPosition()
        )
        intent.putExtra(
            "importanceCondition",
            mConditionImportanceAdapter?.selectedPosition
        )
        intent.putExtra("selectedBuildingCondition",
            mConditionBuildingAdapter?.getData()
        )
        intent.putExtra("selectedProjectCondition",
            mConditionProjectAdapter?.data
        )
        // The description is trimmed, so text made only of spaces is stored as an empty string.
        intent.putExtra("orderDescribeCondition", tv_order_describe?.text.toString().trim())
        intent.putExtra("fixEntry", mConditionEntryAdapter?.getSelectedPosition())
        val baseResponse: BaseResponse<String> =
            BaseResponse<String>()
        baseResponse.data = "10000"
        // The event carries only the fixed data string. As a sticky post, EventBus keeps it, so a
        // subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(baseResponse)
    }

    /**
     * Stores the trimmed search box text under searchStr and posts the same sticky event as
     * conditionSure. Filter extras already in the Intent are left as they are.
     */
    private fun search() {
        //搜索
        intent.putExtra("searchStr", et_search_bar.text.toString().trim())
        val baseResponse: BaseResponse<String> =
            BaseResponse<String>()
        baseResponse.data = "10000"
        EventBus.getDefault().postSticky(baseResponse)
    }


}
