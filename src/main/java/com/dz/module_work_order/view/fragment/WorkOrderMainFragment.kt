/*
 * Shows a tabbed pager of work-order pages plus a right-hand drawer of filter conditions, and
 * passes the user's filter and search choices on to other components. initView runs its setup
 * once: it wires each filter list to its adapter, attaches the LiveData observers and starts
 * loading the statuses and projects. The first status list builds the pager. The building list
 * opens a picker only when the user asked for it. Selected projects and buildings live in the view
 * model and are copied into their adapters. Filters and search text are written as extras on the
 * host activity's intent, and then a sticky BaseResponse is posted on EventBus to announce them.
 */
package com.dz.module_work_order.view.fragment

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
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_work_order.R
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

import org.greenrobot.eventbus.EventBus

class WorkOrderMainFragment : BaseFragment<WorkOrderMainViewModel>(), View.OnClickListener {

    /**
     * initView does its setup only while this is false. It is set true on the first pass and never
     * reset here, so later calls to initView do nothing.
     */
    private var ifHaveInit = false

    private var mWorkOrderPagerAdapter: WorkOrderPagerAdapter? = null
    private var mConditionUserTypeAdapter : ConditionUserTypeAdapter? = null
    private var mConditionImportanceAdapter: ConditionImportanceAdapter? = null
    private var mConditionEntryAdapter: ConditionEntryAdapter? = null
    private var mConditionProjectAdapter: ConditionProjectAdapter? = null
    /**
     * Shows the buildings currently chosen; it is refilled from the view model's
     * selectedBuildingList whenever the building dialog is confirmed.
     */
    var mConditionBuildingAdapter: ConditionBuildingAdapter? = null
    /**
     * Set only by tapping the building selector and cleared by the next building-list emission, so
     * the picker does not open for values the user did not request, such as the last value
     * LiveData hands to an observer when it becomes active again.
     */
    private var mBuildingListRequested = false

    override fun createViewModule(): WorkOrderMainViewModel {
        // Using the fragment as the owner keeps the selections in this view model across
        // configuration changes.
        return ViewModelProvider(this)[WorkOrderMainViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_order
    }

    override fun initView() {
        if (!ifHaveInit) {
            ifHaveInit = true
            requireView().findViewById<RecyclerView>(R.id.re_building_container).layoutManager =
                LinearLayoutManager(
                    requireContext()
                )
            mConditionBuildingAdapter = ConditionBuildingAdapter(requireContext(), type = 2)
            requireView().findViewById<RecyclerView>(R.id.re_building_container).adapter =
                mConditionBuildingAdapter
            // Each filter list has nested scrolling turned off, so it does not take part in nested
            // scrolling with its parent.
            requireView().findViewById<RecyclerView>(R.id.re_building_container).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.tv_selected_project_container).layoutManager =
                LinearLayoutManager(requireContext())
            mConditionProjectAdapter = ConditionProjectAdapter(requireContext(), 2)
            requireView().findViewById<RecyclerView>(R.id.tv_selected_project_container).adapter =
                mConditionProjectAdapter
            requireView().findViewById<RecyclerView>(R.id.tv_selected_project_container).isNestedScrollingEnabled =
                false
            // User type, importance and fix entry are laid out as three-column grids, while
            // projects and buildings are single-column lists.
            requireView().findViewById<RecyclerView>(R.id.re_user_types).layoutManager =
                GridLayoutManager(requireContext(), 3)
            mConditionUserTypeAdapter = ConditionUserTypeAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.re_user_types).adapter =
                mConditionUserTypeAdapter
            requireView().findViewById<RecyclerView>(R.id.re_user_types).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.tv_importance_container).layoutManager =
                GridLayoutManager(requireContext(), 3)
            mConditionImportanceAdapter =
                ConditionImportanceAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.tv_importance_container).adapter =
                mConditionImportanceAdapter
            requireView().findViewById<RecyclerView>(R.id.tv_importance_container).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.fix_entry_container).layoutManager =
                GridLayoutManager(requireContext(), 3)
            mConditionEntryAdapter = ConditionEntryAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.fix_entry_container).adapter =
                mConditionEntryAdapter
            requireView().findViewById<RecyclerView>(R.id.fix_entry_container).isNestedScrollingEnabled =
                false
            requireView().findViewById<TextView>(R.id.tv_more_condition).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
            requireView().findViewById<Button>(R.id.tv_search).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_selected_project).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_building_selected).setOnClickListener(this)
            addStatusList()
            observeFailureMessage()
            observeBuildingList()
            // The fix entry filter is only shown in Chongqing environments
            requireView().findViewById<Group>(R.id.group_fix_entry).visibility =
                if (PreferenceManager.getEnvironmentName().contains("重庆")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // The pager is built from the statusList emission, and the project dialog in onClick
            // reads projectList directly instead of observing it.
            mViewModel?.loadStatusList()
            mViewModel?.loadProjectList()
        }
    }

    private fun observeBuildingList() {
        mViewModel?.buildingList?.observe(this) {
            // Runs on every emission, so the loading dialog shown by the building tap is dismissed
            // whether or not the picker opens.
            dismissLoadingDialog()
            if (!mBuildingListRequested) return@observe
            mBuildingListRequested = false
            mViewModel?.buildingList?.value?.let {
                // The dialog gets the full building list and the live selection. On confirm, the
                // selection is replaced in place with clear then addAll, so the view model keeps
                // the same list object that is handed to the adapter.
                BuildingSelectedDialog(requireContext(), it, mViewModel?.selectedBuildingList!!).show().setOnSureClickListener {
                    mViewModel?.selectedBuildingList?.clear()
                    mViewModel?.selectedBuildingList?.addAll(it)
                    mConditionBuildingAdapter?.setData(mViewModel?.selectedBuildingList!!)
                }
            }
        }
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this){
            // Failures end the loading dialog as well, so a failed building request does not leave
            // it spinning. normal() is the base class's hook.
            dismissLoadingDialog()
            normal()
        }
    }

    private fun addStatusList() {
        mViewModel?.statusList?.observe(this) {
            // Pages are built only from the first status list that arrives. Later emissions only
            // rebind the tabs. The pages are hosted by this fragment's child fragment manager, so
            // they live and are restored with this fragment; an adapter left null lets the next
            // emission tries again.
            if (requireView().findViewById<ViewPager>(R.id.vp_container_main).adapter == null) {
                mWorkOrderPagerAdapter = WorkOrderPagerAdapter(childFragmentManager, it)
                requireView().findViewById<ViewPager>(R.id.vp_container_main).adapter =
                    mWorkOrderPagerAdapter
            }
            // The tabs are relinked on every emission even when the pager already exists.
            // Scrollable mode lets any number of status tabs fit in the strip.
            requireView().findViewById<TabLayout>(R.id.tab_title)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_container_main))
            requireView().findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
        }
    }

    /**
     * Nothing is loaded here; all loading starts in initView.
     */
    override fun initData() {}

    override fun isHaveStatus(): Boolean =
        true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more_condition -> {
                // The drawer must be declared with right gravity in the layout, because
                // DrawerLayout throws when no drawer has the requested gravity.
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(
                    Gravity.RIGHT,
                )
            }
            R.id.tv_reset -> {
                // Reset clears only the drawer's widgets and the view-model selections. The drawer
                // stays open and the intent is not touched until Sure is pressed.
                mConditionUserTypeAdapter?.resetData()
                mConditionImportanceAdapter?.resetData()
                mConditionProjectAdapter?.clearData()
                mViewModel?.selectedProject?.clear()
                mConditionBuildingAdapter?.clearData()
                mViewModel?.selectedBuildingList?.clear()
                mConditionEntryAdapter?.resetData()
                requireView().findViewById<EditText>(R.id.tv_order_describe).setText("")
            }
            R.id.tv_sure -> {
                conditionSure()
            }
            R.id.tv_search -> {
                search()
            }
            R.id.tv_selected_project -> {
                // If projectList is null, no dialog opens. Otherwise the dialog edits
                // selectedProject, and confirming replaces it in place.
                mViewModel?.projectList?.let {
                    ProjectSelectedDialog(requireContext(), it, mViewModel?.selectedProject!!)
                        .show().setOnSureClickListener {
                            mViewModel?.selectedProject?.clear()
                            mViewModel?.selectedProject?.addAll(it)
                            mConditionProjectAdapter?.setData(mViewModel?.selectedProject!!)

                            // Confirming a project selection always drops the chosen buildings.
                            // The next building tap requests the list again through getListBuild.
                            mConditionBuildingAdapter?.clearData()
                            mViewModel?.selectedBuildingList?.clear()
                        }
                }
            }
            R.id.tv_building_selected -> {
                showLoadingDialog()
                // The flag must be set before the request so that the observer treats the
                // resulting emission as one it should act on.
                mBuildingListRequested = true
                mViewModel?.getListBuild()
            }
        }
    }

    private fun conditionSure() {
        requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        // Each filter becomes an extra on the host activity's intent. The casts pick the
        // Serializable overload of putExtra, and a null adapter stores a null extra under its key.
        activity?.intent?.putExtra("userTypes",mConditionUserTypeAdapter?.getSelectedPosition() as java.io.Serializable?)
        activity?.intent?.putExtra("importanceCondition",mConditionImportanceAdapter?.selectedPosition as java.io.Serializable?)
        activity?.intent?.putExtra("selectedBuildingCondition",mConditionBuildingAdapter?.getData() as java.io.Serializable?)
        activity?.intent?.putExtra("selectedProjectCondition",mConditionProjectAdapter?.data as java.io.Serializable?)
        activity?.intent?.putExtra("orderDescribeCondition",
            requireView().findViewById<EditText>(R.id.tv_order_describe)?.text.toString().trim())
        activity?.intent?.putExtra("fixEntry",mConditionEntryAdapter?.getSelectedPosition() as java.io.Serializable?)
        val response = BaseResponse<String>()
        response.data = "10000"
        // postSticky keeps the event as the latest of its type, so subscribers that register later
        // still receive it. Whoever receives it reads the filters from the intent extras written
        // above.
        EventBus.getDefault().postSticky(response)
    }

    private fun search() {
        // Only searchStr is written here. Extras from an earlier Sure stay on the shared intent,
        // so after confirming an importance filter and then searching "pump", the intent holds
        // both importanceCondition and searchStr="pump".
        activity?.intent?.putExtra("searchStr",requireView().findViewById<EditText>(R.id.et_search_bar).text.toString().trim())
        val response = BaseResponse<String>()
        // conditionSure and search post the same event data, so the event itself does not say
        // which extras changed.
        response.data = "10000"
        EventBus.getDefault().postSticky(response)
    }

    override fun isHaveTitles(): Boolean =
        false

    override fun setTitle(): String {
        return ""
    }
}
