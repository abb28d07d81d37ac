/*
 * Shows the project standards of one task, grouped by standard type, reads them from a local
 * database through the view model and lets the user save them or open a work order. initData
 * copies taskId, fragmentType and an active flag from the intent into the view model, registers
 * the observers and starts the load. When the standard list emits, it fills the adapter and
 * decides whether editing and the two buttons are available. After a save, the isResponseSucceed
 * observer returns RESULT_OK and closes the screen.
 */
package com.evlevia.module_equipment_management.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.StandardTypeListAdapter
import com.evlevia.module_equipment_management.viewModel.ProjectStandardViewModel

class ProjectStandardActivity : BaseActivity<ProjectStandardViewModel>(), View.OnClickListener {

    lateinit var standardTypeListAdapter: StandardTypeListAdapter

    /**
     * The view model is scoped to this activity through ViewModelProvider.
     */
    override fun createViewModule(): ProjectStandardViewModel {
        return ViewModelProvider(this).get(ProjectStandardViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_equipment_project_standard
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.standard_type_container).layoutManager = LinearLayoutManager(this@ProjectStandardActivity)
        standardTypeListAdapter = StandardTypeListAdapter(this@ProjectStandardActivity)
        findViewById<RecyclerView>(R.id.standard_type_container).adapter = standardTypeListAdapter
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
    }

    override fun initData() {
        // If the extra is missing, taskId defaults to 0.
        mViewModel?.taskId = intent.getLongExtra("taskId", 0)
        // The fallback of 1 applies only when the intent has no extras at all. If extras exist but
        // lack the key, getInt yields 0.
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType")?:1
        // The screen stays active unless taskFinish is explicitly true. Missing extras give null,
        // and null != true is true.
        mViewModel?.isActive = intent.extras?.getBoolean("taskFinish") != true
        observeStandardTypeList()
        observeIsResponseSucceed()
        getData()
    }

    private fun getData() {
        showLoadingView()
        mViewModel?.getProjectStandardFromDB()
    }


    private fun observeIsResponseSucceed() {
        // Any emission counts as a finished save: the dialog closes, RESULT_OK is set and the
        // activity finishes.
        mViewModel?.isResponseSucceed?.observe(this) {
            dismissLoadingDialog()
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    private fun observeStandardTypeList() {
        mViewModel?.standardTypeList?.observe(this) { map ->
            normal()
            standardTypeListAdapter.setData(map)
            // The active flag is passed to the adapter after each data refresh, together with the
            // button visibility below.
            mViewModel?.let { standardTypeListAdapter.setCanActive(it.isActive) }
            setButtonIsActive()
        }
    }

    private fun setButtonIsActive(){
        // Save and order are shown only while the task is active.
        if (mViewModel?.isActive == true){
            findViewById<TextView>(R.id.tv_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_order).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //点击保存按钮
            R.id.tv_save -> {
                // This dialog is dismissed by the isResponseSucceed observer.
                showLoadingDialog("保存中...")
                mViewModel?.saveStandardIntoDB()
            }
            //点击工单按钮
            R.id.tv_order -> {
                val bundle = Bundle()
                // The bundle key is "taskID", while the incoming intent extra is read as "taskId".
                bundle.putLong("taskID", mViewModel?.taskId!!)
                ARouter.getInstance().build("/module_work_order/ProblemRectificationActivity").with(bundle).navigation()
            }
        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "项目标准"
    }
}
