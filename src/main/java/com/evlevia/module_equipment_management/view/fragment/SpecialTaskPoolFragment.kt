/*
 * Shows a list of special-pool tasks from SpecialTaskPoolVM with pull-to-refresh and load-more,
 * and lets the user accept a task, assign it to someone, or open its detail screen. initView wires
 * the adapter and listeners, registers the observers, then starts the first load. Assigning a task
 * goes through an ActionDialog, which opens a staff picker; the picked person returns through
 * selectStaffRegister and is handed back to the same dialog, held in actionDialog. An
 * activity-scoped EquipmentTaskPoolViewModel shares the search text, search triggers and total
 * count with the host.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SpecialTaskPoolBean
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity
import com.evlevia.module_equipment_management.view.adapter.SpecialTaskPoolAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskPoolViewModel
import com.evlevia.module_equipment_management.viewModel.SpecialTaskPoolVM
import kotlinx.android.synthetic.main.fragment_special_task_pool.*

/**
 *    专项任务池
 */
class SpecialTaskPoolFragment : BaseFragment<SpecialTaskPoolVM>() {
    companion object{
        private const val TAG = "SpecialTaskPoolFragment"
        @JvmStatic
        fun newInstance(): SpecialTaskPoolFragment {
            return SpecialTaskPoolFragment()
        }
    }

    // Holds the dialog opened by the latest appointTo call, so the staff-picker result can be
    // delivered to it; each new assignment replaces it.
    var actionDialog: ActionDialog? = null


    private var mAdapter: SpecialTaskPoolAdapter? = null

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_special_task_pool
    }

    override fun initData() {}

    override fun initView() {
        mAdapter = SpecialTaskPoolAdapter()
        recycler_view_stp.adapter = mAdapter

        // A request is made only while hasMoreLive is true, so scrolling past the last page sends
        // nothing.
        recycler_view_stp.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                if (mViewModel?.hasMoreLive?.value == true){
                    mViewModel?.loadMore()
                }
            }

        }
        )
        // Registering these ids sends taps on the two buttons to the child-click listener below
        // instead of the row click listener.
        mAdapter?.addChildClickViewIds(R.id.btn_accept,R.id.btn_appoint)
        // The item is read by position from the view model's list, the same list passed to the
        // adapter in observe, so positions match; if the list is null the tap is ignored.
        mAdapter?.setOnItemChildClickListener {
            _,view,position ->
            val item = mViewModel?.list?.value?.get(position) ?: return@setOnItemChildClickListener
            when(view.id){
                R.id.btn_accept -> {
                    accept(item)
                }
                R.id.btn_appoint -> {
                    appointTo(item)
                }
                else -> {
                }
            }
        }
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position)
            if (item is SpecialTaskPoolBean) {
                activity?.let {
                    val intent = Intent(it, TaskDetailActivity::class.java)
                    intent.putExtra("id", item.id.toLong())
                    intent.putExtra("fragmentType", 7)
                    // Launched through registerDetail, so when the detail screen returns RESULT_OK
                    // the list reloads.
                    registerDetail.launch(intent)
                }
            }
        }
        // The refresh spinner is turned off in observe, when either a failure or a success is
        // reported.
        swipe_refresh_stp.setOnRefreshListener{
            mViewModel?.load()
        }
        observe()
        mViewModel?.load()
    }

    private fun accept(item: SpecialTaskPoolBean) {
        activity?.let {
            // Only the confirm button calls acceptTask; cancel just closes with no effect.
            CenterDialog(it,"","是否确定领取任务？",object :CenterDialog.CenterDialogListence{
                override fun sure() {
                    mViewModel?.acceptTask(item.id.toLong())
                }

                override fun cancel() {
                    return
                }

            })
        }
    }

    private fun appointTo(item: SpecialTaskPoolBean) {
        activity?.let {
            actionDialog = ActionDialog(it, null, "指派").show().setOnSelectedPeopleListener {
                val postcard: Postcard =
                    ARouter.getInstance().build("/module_work_order/StaffSelectedActivity")
                // completion resolves the ARouter path into a destination class, so the picker can
                // start as a plain Intent through selectStaffRegister and its result can be read.
                LogisticsCenter.completion(postcard)
                val intent = Intent(requireActivity(), postcard.destination)
                intent.putExtra("type", 11)
                intent.putExtra("projectId", item.projectId.toString())
                intent.putExtra("taskId", "")
                // Limits the picker to one person, matching the use of only the first entry in
                // selectStaffRegister.
                intent.putExtra("max", 1)
                selectStaffRegister.launch(intent)
            }.setIfNeedImage(false)
                .setIfNeedPeople(true)
                .setOnOpenGraffitiListener { it2, i ->
                    it.startActivityForResult(it2,i)
                }
                .setOnSureClickListener { it1, remark, imagePath, attachment ->
                    val userId = PreferenceManager.userId
                    val account = PreferenceManager.account
                    // Assignment is refused only when both the selected staff id matches the
                    // stored user id and the phone matches the stored account; the !! throws if no
                    // staff was selected.
                    if (it1!!.id==userId && it1.mobilePhone.equals(account)){
                        snackBar("任务不可以指派给自己")
                        return@setOnSureClickListener
                    }
                    // The loading dialog is dismissed by whichever of the failureMessage or
                    // isResponseSuccess observers fires.
                    showLoadingDialog()
                    mViewModel?.assignTask(item.id,remark,it1)
                }
        }

    }

    // Defined as a property initializer so it is registered while the fragment is created, as the
    // Activity Result API requires.
    private val registerDetail =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                mViewModel?.load()
            }
        }

    private val selectStaffRegister =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val bundle = data?.extras
                val selectedStaff = bundle?.getSerializable("selectedStaff")
                // An empty list, a missing extra, or a value of another type is ignored.
                if (selectedStaff is java.util.ArrayList<*>) {
                    if (selectedStaff.size > 0) {
                        // convert the first selected entry into a Staff via JSON round-trip
                        actionDialog?.let { dialog ->
                            val gson = Gson()
                            // The JSON round trip copies the first entry into a Staff by matching
                            // field names, whatever class the picker used; if actionDialog is null
                            // the result is dropped.
                            val object2 = gson.toJson(selectedStaff[0])
                            val fromJson: Staff = gson.fromJson(object2, Staff::class.java)
                            dialog.setSelectedStaff(fromJson)
                        }
                    }
                }
            }
        }

    private fun observe() {
        // Both outcomes stop the spinner and the loading dialog, so neither can stay on screen
        // after a request ends.
        mViewModel?.failureMessage?.observe(this){
            swipe_refresh_stp.isRefreshing = false
            dismissLoadingDialog()
        }
        mViewModel?.isResponseSuccess?.observe(this){
            swipe_refresh_stp.isRefreshing = false
            dismissLoadingDialog()
        }
        mViewModel?.list?.observe(this){
            mAdapter?.setNewInstance(it)
            // A null or empty list shows the no-data view; any other list restores the normal
            // view.
            if (it.isNullOrEmpty()){
                showNoDataView()
            }else{
                normal()
            }
        }
        // Scoped to the activity, so the host and sibling screens see the same instance;
        // searchSpecialTask triggers a reload, while searchLive only stores the text for the next
        // load.
        val model = activity?.let { ViewModelProvider(it)[EquipmentTaskPoolViewModel::class.java] }
        model?.searchSpecialTask?.observe(this){
            mViewModel?.load()
        }
        model?.searchLive?.observe(this){
            mViewModel?.searchTxt = it
        }
        mViewModel?.totalCount?.observe(this){
            // Copies this list's count up to the shared model.
            model?.totalCount?.value = it
        }
    }

    // Returns 0 until a count has arrived or while the view model is null.
    fun getTotalCount(): Int {
        return mViewModel?.totalCount?.value ?: 0
    }
}
