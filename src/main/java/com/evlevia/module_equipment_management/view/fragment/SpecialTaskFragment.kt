/*
 * Hosts two audit child fragments in one container and switches between them with a two-tab bar.
 * When the activity is created, pushTaskId in the activity-scoped EquipmentTaskManageViewModel
 * chooses the first child. If it is null or empty, the plan audit fragment is added. If not, the
 * delay audit fragment is added and tab 1 is selected shortly afterwards. A later tab change goes
 * through changeFragment, which adds a child on first use, otherwise shows and refreshes it, and
 * hides the other child.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dz.module_base.view.fragment.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskManageViewModel
import com.evlevia.module_equipment_management.viewModel.SpecialTaskViewModel

class SpecialTaskFragment : BaseFragment<SpecialTaskViewModel>() {

    companion object {

        /**
         * Position 0 selects the plan audit child; any other position selects the delay audit
         * child.
         */
        private val tabs = arrayOf("计划审批", "任务延期审批")

        @JvmStatic
        fun newInstance() = SpecialTaskFragment()
    }


    private var mHasInit = false

    override fun isHaveTitles() = false

    override fun setTitle() = ""

    override fun isHaveStatus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun getLayoutId() = R.layout.fragment_special_task

    override fun initData() {
    }

    override fun initView() {
        if (!mHasInit) {
            mHasInit = true
            // Removes existing tabs so the labels are not added twice.
            requireView().findViewById<TabLayout>(R.id.tab_special_task).removeAllTabs()
            tabs.forEach {
                requireView().findViewById<TabLayout>(R.id.tab_special_task).addTab(
                    requireView().findViewById<TabLayout>(
                        R.id.tab_special_task
                    ).newTab().setText(it)
                )
            }
            // Registered after the tabs exist, so the automatic selection of tab 0 does not call
            // changeFragment; onActivityCreated adds the first child instead.
            requireView().findViewById<TabLayout>(R.id.tab_special_task).addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tab?.let { changeFragment(it.position) }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                }
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            val taskId = ViewModelProvider(it).get(EquipmentTaskManageViewModel::class.java).pushTaskId
            // A null or empty pushTaskId opens plan audit; any other value opens delay audit.
            if (taskId.isNullOrEmpty()){
                //跳转到计划任务
                planTaskAuditFragment = PlanTaskAuditFragment.newInstance()
                planTaskAuditFragment?.let {
                    // Added directly, with the field set, so a later changeFragment(0) shows and
                    // refreshes this instance instead of adding a second one.
                    childFragmentManager.beginTransaction().add(R.id.fl_container, it).commit()
                }
            }else{
                //跳转到延期审批任务
                delayTaskAuditFragment = DelayTaskAuditFragment.newInstance()
                delayTaskAuditFragment?.let {
                    childFragmentManager.beginTransaction().add(R.id.fl_container, it).commit()
                }
                val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_special_task)
                // After 100 ms this selects tab 1, which calls changeFragment(1). The delay
                // fragment already exists, so it is shown and refreshed, and the plan fragment is
                // still null, so nothing is hidden.
                tabLayout.postDelayed(
                    {
                        tabLayout.getTabAt(1)
                            ?.select()
                    },
                    100
                )
            }
        }
    }

    /**
     * A null field means that child has not been added yet. Once set, the same instance is shown
     * or hidden on each later switch.
     */
    private var planTaskAuditFragment: PlanTaskAuditFragment? = null
    private var delayTaskAuditFragment: DelayTaskAuditFragment? = null

    /**
     * 切换fragment
     */
    private fun changeFragment(type: Int) {
        // One transaction both adds or shows the chosen child and hides the other, so only one is
        // visible after the commit.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        when (type) {
            0 -> {
                if (planTaskAuditFragment == null) {
                    planTaskAuditFragment = PlanTaskAuditFragment.newInstance()
                    planTaskAuditFragment?.let {
                        fragmentTransaction.add(R.id.fl_container, it)
                    }
                } else {
                    planTaskAuditFragment?.let {
                        fragmentTransaction.show(it)
                        // Reloads the list each time this child is shown again.
                        it.refresh()
                    }

                }
                delayTaskAuditFragment?.let {
                    fragmentTransaction.hide(it)
                }
            }
            else -> {
                if (delayTaskAuditFragment == null) {
                    delayTaskAuditFragment = DelayTaskAuditFragment.newInstance()
                    delayTaskAuditFragment?.let {
                        fragmentTransaction.add(R.id.fl_container, it)
                    }
                } else {
                    delayTaskAuditFragment?.let {
                        fragmentTransaction.show(it)
                        it.refresh()
                    }
                }
                planTaskAuditFragment?.let {
                    fragmentTransaction.hide(it)
                }
            }
        }
        fragmentTransaction.commit()
        // Runs the commit at once, so a child added here is attached before this method returns.
        childFragmentManager.executePendingTransactions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the child references along with the fragment.
        planTaskAuditFragment = null
        delayTaskAuditFragment = null
    }


}
