/*
 * Shows a bottom dialog for passing an audit, either plainly or with an added signer picked from a
 * paged auditor list plus a typed opinion. With an AppCompatActivity context, the list comes from
 * the activity-scoped SignAuditorListVM, whose auditors, failureMessage and isResponseSuccess
 * LiveData feed the adapter and its load-more footer. The sure button checks the choice, then
 * passes isSign, the checked auditor and the opinion to the caller, which must close the dialog
 * itself.
 */
package com.evlevia.module_equipment_management.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.dz.module_base.utils.ToastUtils
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo
import com.evlevia.module_equipment_management.bean.SpecialPlanDetail
import com.evlevia.module_equipment_management.view.adapter.AuditPassAdapter
import com.evlevia.module_equipment_management.viewModel.SignAuditorListVM

class AuditPassDialog(context: Context, detail: SpecialPlanDetail)  {

    private var mContext: Context? = null

    /**
     * Null unless the context is an AppCompatActivity; then it is the activity's shared
     * SignAuditorListVM, so its auditor list outlives any one dialog.
     */
    private var mViewModel: SignAuditorListVM?  = null
    private var dialog: Dialog? = null
    private var sureListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    private lateinit var tvTitle : TextView
    private lateinit var tvNotSign : TextView
    private lateinit var tvSign : TextView

    private lateinit var rvAuditor : RecyclerView
    private lateinit var tvOpinion : TextView
    internal  lateinit var etOpinion : EditText
    private lateinit var adapter: AuditPassAdapter

    /**
     * False means pass without adding a signer; it is read by updateCheckBg, the sure check and
     * the sure listener.
     */
    internal var isSign = false
    /**
     * Set by the last row tap and null until then, which blocks sure in sign mode when auditors
     * exist.
     */
    internal var checkAuditor: FirstAuditorInfo? = null

    init {
        mContext = context
        val isInjected = context is AppCompatActivity

        // Without an activity no view model is fetched, so the list never loads and the load-more,
        // row-tap and LiveData hooks below do nothing.
        if (isInjected) {
            mViewModel = ViewModelProvider(context as AppCompatActivity)[SignAuditorListVM::class.java]
            mViewModel?.let {
                context.lifecycle.addObserver(it)
                /**
                 * 专项方案类型ID
                 */
                it.specialCategoryId = detail.specialCategoryId
                /**
                 * 项目ID
                 */
                it.projectId = detail.projectId

            }
        }


        val view = LayoutInflater.from(context).inflate(R.layout.dialog_audit_pass, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setContentView(view)
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.centerDialogAnimStyle)
        window?.attributes = layoutParams
        tvTitle = view.findViewById(R.id.tv_title)
        tvNotSign = view.findViewById(R.id.tv_not_sign)
        tvSign = view.findViewById(R.id.tv_sign)
        rvAuditor = view.findViewById(R.id.rv_auditor)
        tvOpinion = view.findViewById(R.id.tv_sign_opinion)
        etOpinion = view.findViewById(R.id.et_sign_opinion)

        adapter = AuditPassAdapter()
        adapter.loadMoreModule.loadMoreView = SimpleLoadMoreView()
        adapter.loadMoreModule.isEnableLoadMore = true
        // Load-more fires only once the list fills the view, not on a short first page.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel?.loadMore()
        }

        rvAuditor.adapter = adapter
        adapter.addChildClickViewIds(R.id.tv_auditor)
        adapter.setOnItemChildClickListener { _, _, position ->
            checkAuditor = adapter.getItem(position)
            // Copy the auditors and mark only the clicked one as checked
            val tmpList = arrayListOf<FirstAuditorInfo>()
            // The list is new but holds the same items as the view model, so the checked flags
            // stay on its data too; tapping id 7 marks row 7 true and every other row false.
            mViewModel?.auditors?.value?.toCollection(tmpList)
            for (a in tmpList) {
                a.checked = checkAuditor != null && a.id == checkAuditor?.id
            }
            adapter.setNewInstance(tmpList)
        }

        // The view model lives as long as the activity, so each observer is removed when this
        // dialog closes, or old dialogs would keep updating their adapters.
        if (isInjected){
            val vm = mViewModel
            val auditorsObserver = Observer<Any?> {
                adapter.setNewInstance(mViewModel?.auditors?.value)
            }
            val failureObserver = Observer<Any?> {
                // The footer changes only while a load-more is pending; otherwise the failure is
                // ignored here.
                if (adapter.loadMoreModule.isLoading){
                    adapter.loadMoreModule.loadMoreFail()
                }
            }

            val successObserver = Observer<Any?> {
                // Any successful response during a load-more marks the list as fully loaded, so no
                // further pages are requested.
                if (adapter.loadMoreModule.isLoading){
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }
            vm?.auditors?.observe(context as AppCompatActivity, auditorsObserver)
            vm?.failureMessage?.observe(context as AppCompatActivity, failureObserver)
            vm?.isResponseSuccess?.observe(context as AppCompatActivity, successObserver)
            dialog?.setOnDismissListener {
                vm?.auditors?.removeObserver(auditorsObserver)
                vm?.failureMessage?.removeObserver(failureObserver)
                vm?.isResponseSuccess?.removeObserver(successObserver)
            }
        }

        tvSign.setOnClickListener {
            isSign = true
            rvAuditor.visibility = View.VISIBLE
            tvOpinion.visibility = View.VISIBLE
            etOpinion.visibility = View.VISIBLE
            updateCheckBg(context)
        }

        tvNotSign.setOnClickListener {
            isSign = false
            rvAuditor.visibility = View.GONE
            tvOpinion.visibility = View.GONE
            etOpinion.visibility = View.GONE
            updateCheckBg(context)
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelListener?.invoke()
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // Blocks only sign mode with a non-empty list and no pick: with 3 auditors and none
            // tapped a toast shows, while with 0 auditors it goes on with a null auditor.
            if (isSign && (mViewModel?.auditors?.value?.size ?: 0) > 0 && checkAuditor == null) {
                ToastUtils.show("请选择加签审批人")
                return@setOnClickListener
            }
            // The dialog stays open here; the listener receives the dialog and decides when to
            // dismiss it.
            sureListener?.invoke()
        }

        updateCheckBg(context)

        // A list already held by the shared view model is reused instead of being fetched again.
        if (mViewModel?.auditors?.value.isNullOrEmpty()){
            mViewModel?.load()
        }
    }

    private fun updateCheckBg(context: Context) {
        tvSign.background = if (isSign) AppCompatResources.getDrawable(context, R.drawable.select_bg_checked)
        else AppCompatResources.getDrawable(context, R.drawable.select_bg_uncheck)
        tvNotSign.background = if (isSign) AppCompatResources.getDrawable(context, R.drawable.select_bg_uncheck)
        else AppCompatResources.getDrawable(context, R.drawable.select_bg_checked)
    }

    /**
     * Detaches the view model from the activity lifecycle and clears the references before
     * closing; the LiveData observers go in the dismiss listener set in init. ViewModelProvider
     * returns the same activity-scoped instance, and afterwards load-more finds no view model.
     */
    fun dismiss(){

        if (mContext is AppCompatActivity) {
            mViewModel = ViewModelProvider(mContext as AppCompatActivity)[SignAuditorListVM::class.java]
            mViewModel?.let {
                (mContext as AppCompatActivity).lifecycle.removeObserver(it)
            }
        }

        this.mContext = null
        this.mViewModel = null

        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Sets the title, then shows; returns this so it can end a call chain.
     */
    fun show(title : String = "审批通过") : AuditPassDialog {
        tvTitle.text = title
        dialog?.show()
        return this
    }

    /**
     * Values are read when sure is tapped, so they reflect the final choice; the opinion is passed
     * even in not-sign mode.
     */
    fun setOnSureClickListener(listener : (AuditPassDialog,Boolean,FirstAuditorInfo?,String?)  -> Unit) : AuditPassDialog {
        this.sureListener =  {
            listener(this,isSign,checkAuditor,etOpinion.text?.toString())
        }
        return this
    }

    fun setOnCancelClickListener(cancelListener : () -> Unit) : AuditPassDialog {
        this.cancelListener = cancelListener
        return this
    }
}
