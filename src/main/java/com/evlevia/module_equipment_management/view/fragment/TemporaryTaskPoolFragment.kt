/*
 * Shows a paged, pull-to-refresh list of temporary tasks from TemporaryTaskPoolVM. From the list
 * the user can open a task's detail, create a task, accept a task after a confirmation dialog, or
 * assign a task to a colleague through ActionDialog. initView wires the adapter, listeners and
 * observers, then starts the first load and the check for whether creating tasks is allowed.
 * Results from the detail and create screens reload the list, and the staff-picker result goes
 * back into the open dialog held in actionDialog. observe also links this view model to the
 * activity-scoped EquipmentTaskPoolViewModel, taking search text and reload signals from it and
 * sending the total count back.
 */
package com.evlevia.module_equipment_management.view.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.gson.Gson
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.bean.TemporaryTaskPoolBean
import com.evlevia.module_equipment_management.view.activity.CreateTempTaskActivity
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity
import com.evlevia.module_equipment_management.view.adapter.TemporaryTaskPoolAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.viewModel.EquipmentTaskPoolViewModel
import com.evlevia.module_equipment_management.viewModel.TemporaryTaskPoolVM
import kotlinx.android.synthetic.main.fragment_temporary_task_pool.*

class TemporaryTaskPoolFragment : BaseFragment<TemporaryTaskPoolVM>() {
    private var mAdapter: TemporaryTaskPoolAdapter? = null
    // Result launchers are property initializers so they are registered while the fragment is
    // created; a RESULT_OK from the detail screen reloads the list so status changes made there
    // appear.
    private val registerDetail =
        this.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                mViewModel?.load()
            }
        }
    // A successful create reloads the list so the new task shows up.
    private val createNewRegister =
        this.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                mViewModel?.load()
            }
        }
    // Kept as a field so selectStaffRegister can pass the picked staff to the dialog that opened
    // the picker; each appointTo call replaces it.
    var actionDialog: ActionDialog? = null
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
        return R.layout.fragment_temporary_task_pool
    }

    override fun initView() {
        // 设置列表
        mAdapter = TemporaryTaskPoolAdapter()
        recycler_view_ttp.adapter = mAdapter
        // 滚动监听
        recycler_view_ttp.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                // The hasMoreLive check stops page requests once the last page is reached; a null
                // value counts as no more pages.
                if (mViewModel?.hasMoreLive?.value == true) {
                    mViewModel?.loadMore()
                }
            }
        })
        // Child clicks are delivered only for views registered here, so a new row button needs its
        // id added.
        mAdapter?.addChildClickViewIds(R.id.btn_accept, R.id.btn_appoint)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = mViewModel?.list?.value?.get(position)
            item?.let {
                when (view.id) {
                    R.id.btn_accept -> {
                        accept(it)
                    }
                    R.id.btn_appoint -> {
                        appointTo(it)
                    }
                }
            }
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            // Rows that are not a TemporaryTaskPoolBean are ignored; the id is sent as a Long.
            if (item is TemporaryTaskPoolBean) {
                activity?.apply {
                    val intent = Intent(
                        this, TaskDetailActivity::class.java
                    )
                    intent.putExtra("id", item.id.toLong())
                    intent.putExtra("fragmentType", 8)
                    registerDetail.launch(intent)
                }
            }
        }
        // 刷新
        swipe_refresh_ttp.setOnRefreshListener {
            mViewModel?.load()
        }
        // Found through the fragment's root view; if view is null the button gets no listener.
        val btnNew = view?.findViewById<TextView>(R.id.btn_new_temp_task)
        btnNew?.setOnClickListener {
            activity?.apply {
                val intent = Intent(
                    this, CreateTempTaskActivity::class.java
                )
                createNewRegister.launch(intent)
            }
        }
        // Observers are attached before the initial load and the creation check; the check's
        // result drives the visibility of ll_btns.
        observe()
        mViewModel?.load()
        mViewModel?.canCreateNewTask()
    }

    private fun appointTo(item: TemporaryTaskPoolBean) {
        activity?.apply {
            actionDialog = ActionDialog(this, null, "指派")
                .show()
                .setOnSelectedPeopleListener {
                    // The picker screen is resolved by route path, so this module needs no
                    // compile-time reference to its class.
                    val postcard =
                        ARouter.getInstance()
                            .build("/module_work_order/StaffSelectedActivity")
                    // completion fills in the postcard's destination class, so a plain Intent can
                    // be built and launched through selectStaffRegister.
                    LogisticsCenter.completion(postcard)
                    val intent = Intent(
                        this, postcard.destination
                    )
                    intent.putExtra("type", 11)
                    intent.putExtra("projectId", item.projectId.toString())
                    intent.putExtra("taskId", "")
                    // max 1 limits the picker to one person; the result handler reads only the
                    // first entry in any case.
                    intent.putExtra("max", 1)
                    selectStaffRegister.launch(intent)
                }
                .setIfNeedImage(false)
                .setIfNeedPeople(true)
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(intent, requestCode)
                }.setOnSureClickListener { selectedStaff, describe, imagePaths, signaturePath ->
                    val userId = PreferenceManager.getUserId()
                    val account = PreferenceManager.getAccount()
                    // The assignment is refused only when both the id and the mobile phone match
                    // the stored user; a match on just one of them is allowed through.
                    if (selectedStaff!!.id == userId && selectedStaff.mobilePhone.equals(account)) {
                        snackBar("任务不可以指派给自己")
                        return@setOnSureClickListener
                    }
                    // The loading dialog is closed by the failureMessage or isResponseSuccess
                    // observer.
                    showLoadingDialog()
                    mViewModel?.assignTask(item.id, describe, selectedStaff)
                }
        }
    }

    // Expects a serializable ArrayList under "selectedStaff"; a missing or empty list, or a null
    // actionDialog, leaves the dialog unchanged.
    internal val selectStaffRegister =
        this.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val bundle = data?.extras
                if (bundle?.getSerializable("selectedStaff") is ArrayList<*>) {
                    val selectedList = bundle.getSerializable("selectedStaff") as ArrayList<*>
                    if (selectedList.size > 0) {
                        actionDialog?.let {
                            // The element is converted through Gson JSON into this module's Staff,
                            // matching fields by name, whatever class the picker returned.
                            val jsonStr = Gson().toJson(selectedList[0])
                            val staff =
                                Gson().fromJson(
                                    jsonStr,
                                    Staff::class.java
                                )
                            it.setSelectedStaff(staff)
                        }
                    }
                }
            }
        }

    private fun accept(item: TemporaryTaskPoolBean) {
        activity?.apply {
            CenterDialog(this, "", "是否确定领取任务？",
                object : CenterDialog.CenterDialogListence {
                    override fun sure() {
                        // Only the sure button sends acceptTask; cancel just closes the dialog.
                        mViewModel?.acceptTask(item.id.toLong())
                    }

                    override fun cancel() {
                    }
                })
        }
    }

    private fun observe() {
        mViewModel?.failureMessage?.observe(this, Observer {
            // Success and failure both stop the refresh spinner and the loading dialog, so any
            // request that shows the loading dialog depends on one of these two firing.
            swipe_refresh_ttp.isRefreshing = false
            dismissLoadingDialog()
        })
        mViewModel?.isResponseSuccess?.observe(this, Observer {
            swipe_refresh_ttp.isRefreshing = false
            dismissLoadingDialog()
        })
        mViewModel?.isCanCreateNewTask?.observe(this, Observer {
            if (it) {
                ll_btns.visibility = View.VISIBLE
            } else {
                ll_btns.visibility = View.GONE
            }
        })
        mViewModel?.list?.observe(this, Observer {
            // The adapter receives the list even when it is null or empty, and the no-data view is
            // shown in that case.
            mAdapter?.setNewInstance(it)
            if (it == null || it.isEmpty()) {
                showNoDataView()
            } else {
                normal()
            }
        })
        val viewModelSearch = activity?.run {
            // Scoped to the host activity, so this instance is shared with the parent screen and
            // with any other fragment that asks the same activity for it.
            ViewModelProvider(this).get(EquipmentTaskPoolViewModel::class.java)
        }
        viewModelSearch?.searchTemporaryTask?.observe(this, Observer {
            mViewModel?.load()
        })
        viewModelSearch?.searchLive?.observe(this, Observer {
            // Only stores the search text; the filtered load runs when searchTemporaryTask emits.
            mViewModel?.searchTxt = it
        })
        mViewModel?.totalCount?.observe(this, Observer {
            // Sends this pool's count up to the shared model for display outside this fragment.
            viewModelSearch?.totalCount?.value = it
        })
    }

    fun getTotalCount(): Int {
        // Returns 0 until the first count arrives.
        return mViewModel?.totalCount?.value ?: 0
    }

    override fun initData() {
    }

    companion object {
        private val TAG = TemporaryTaskPoolFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): TemporaryTaskPoolFragment {
            return TemporaryTaskPoolFragment()
        }
    }
}
