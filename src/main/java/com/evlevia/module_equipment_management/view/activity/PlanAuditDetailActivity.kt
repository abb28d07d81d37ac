/*
 * Shows the approval details of one special plan and lets the user reject, pass or sign it.
 * initData stores the plan id from the launching intent in the view model, starts the load and
 * subscribes to the view model's LiveData. The detail observer fills the text fields, shows or
 * hides the action buttons and fills the frequency list. Each action opens a dialog and then calls
 * the matching view model method behind a loading dialog. That dialog closes when either
 * failureMessage or isResponseSuccess emits. On back press, the view model's done flag decides
 * whether RESULT_OK is returned.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo
import com.evlevia.module_equipment_management.bean.SpecialPlanDetail
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.view.adapter.PlanAuditDetailAdapter
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.evlevia.module_equipment_management.view.dialog.AuditPassDialog
import com.evlevia.module_equipment_management.viewModel.PlanAuditDetailVM

/**
 * @description:专项计划审批详情
 */
@Route(path = "/module_equipment_management/PlanAuditDetailActivity")
class PlanAuditDetailActivity : BaseActivity<PlanAuditDetailVM>(), View.OnClickListener {

    //频次列表适配器
    private lateinit var mAdapter: PlanAuditDetailAdapter

    var id: Int? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_audit_detail
    }

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        mAdapter = PlanAuditDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_frequency).adapter = mAdapter
        findViewById<TextView>(R.id.tv_reject).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pass).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_audit_sign).setOnClickListener(this)
    }

    override fun initData() {
        // If the extra is missing the id becomes Int.MIN_VALUE. It is assigned before load() at
        // the end of this method calls getDetail().
        mViewModel?.id = intent.getIntExtra("id", Int.MIN_VALUE)
        // This runs only when the intent carries a pushRecordId string; otherwise no status update
        // is sent.
        intent.extras?.getString("pushRecordId")?.let { mViewModel?.updatePushRecordStatus(it)}
        mViewModel?.detail?.observe(this) { detail: SpecialPlanDetail ->
            findViewById<TextView>(R.id.tv_plan_code_text).text = detail.id.toString()
            findViewById<TextView>(R.id.tv_belong_project_text).text = detail.projectName
            findViewById<TextView>(R.id.tv_plan_type_text).text = detail.specialCategoryName
            findViewById<TextView>(R.id.tv_start_end_time_text).text =
                detail.planStartTime + "~" + detail.planEndTime
            findViewById<TextView>(R.id.tv_execute_type_text).text = detail.getExecuteType()
            // A taskExecuteType of 1 shows the position name, and any other value shows the range
            // name.
            findViewById<TextView>(R.id.tv_execute_range_text).text =
                if (detail.taskExecuteType == 1) detail.taskExecutePositionName else detail.taskExecuteRangeName
            // The bar and the reject button are hidden only when both flags are false. For
            // example, auditButton=true and signButton=false shows the bar, reject and pass, and
            // hides sign.
            findViewById<LinearLayout>(R.id.ll_button).visibility = if (!detail.auditButton && !detail.signButton) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_reject).visibility = if (!detail.auditButton && !detail.signButton) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_pass).visibility = if (detail.auditButton) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_audit_sign).visibility = if (detail.signButton) View.VISIBLE else View.GONE
            // Null entries are filtered out before the list reaches the adapter.
            mAdapter.setNewInstance(detail.frequencyList.filterNotNull().toMutableList())
            // The empty/normal switch checks the unfiltered frequencyList.
            if (detail.frequencyList.isEmpty()){
                showNoDataView()
            }else{
                normal()
            }
        }

        // A failure response also closes the loading dialog, so the screen does not stay blocked.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }

        // This closes the loading dialog opened by load(), reject, pass or sign.
        mViewModel?.isResponseSuccess?.observe(this) {
            dismissLoadingDialog()
        }

        load()

    }

    private fun load() {
        showLoadingDialog()
        mViewModel?.getDetail()
    }

    override fun onBackPressed() {
        // When the view model reports done, the launching screen receives RESULT_OK before this
        // one closes.
        if (mViewModel?.done == true) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_reject -> rejectTask()
            R.id.tv_pass -> taskPass()
            R.id.tv_audit_sign -> signAudit()
        }
    }

    private fun rejectTask() {
        // Only the reason string from the dialog callback is used. The staff, list and extra
        // string arguments are ignored.
        ActionDialog(this, null, "驳回")
            .changeReason(getString(R.string.hint_input_reject_reason))
            .setPositiveText(getString(R.string.sure))
            .setOnSureClickListener { _: Staff?, s: String, _: ArrayList<String>, _: String ->
                showLoadingDialog()
                mViewModel?.reject(s)
            }
            .show()
    }

    private fun taskPass() {
        // If the detail has not loaded yet, tapping pass does nothing.
        mViewModel?.detail?.value?.let {
            AuditPassDialog(this, it)
                .setOnSureClickListener { dialog: AuditPassDialog?, isPass: Boolean,
                                          firstAuditor: FirstAuditorInfo?, desc: String? ->
                    showLoadingDialog()
                    // The pass dialog stays open until the view model invokes this callback.
                    mViewModel?.pass(isPass, firstAuditor, desc) {
                        dialog?.dismiss()
                    }
                }.show()
        }
    }

    private fun signAudit() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.audit_sign))
            .setMessage(getString(R.string.hint_is_audit_pass))
            .setPositiveButton("确定") { _, _ ->
                showLoadingDialog()
                // The sign request is sent only after the user confirms the alert.
                mViewModel?.signAudit()
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "专项计划审批"
    }
}
