/*
 * Builds a bottom-anchored dialog for asking to delay a Task, where the user picks an auditor from
 * a paged list, a delay value from a spinner, and enters a reason of at most 200 characters. When
 * the context is an AppCompatActivity, the dialog takes the activity-scoped FirstAuditorListVM,
 * copies the task's specialCategoryId and projectId into it, and observes its LiveData to fill and
 * page the adapter. It calls load() at the end of init. The sure button checks the inputs before
 * running the callback from setOnSureClickListener, while cancel and dismiss() reset the view
 * model's auditors and page and drop the context and view model references.
 */
package com.evlevia.module_equipment_management.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.dz.module_base.utils.ToastUtils
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.AuditorInfo
import com.evlevia.module_equipment_management.view.adapter.ApplyDelayDialogAdapter
import com.evlevia.module_equipment_management.viewModel.FirstAuditorListVM

class ApplyDelayDialog(context: Context, task: Task) {
    private var mContext: Context? = null
    private var mViewModel: FirstAuditorListVM? = null
    private var dialog: Dialog? = null
    private var sureListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    private lateinit var tvTitle: TextView
    internal lateinit var etDelayReason: EditText
    internal lateinit var spDelayDate: Spinner
    private lateinit var rvAuditor: RecyclerView
    private lateinit var adapter: ApplyDelayDialogAdapter
    /**
     * Auditor last tapped in the list; it stays null until a tap, and sure refuses to proceed
     * while it is null.
     */
    internal var checkAuditor: AuditorInfo? = null

    init {
        mContext = context
        if (context is AppCompatActivity) {
            // ViewModelProvider on the activity returns the same instance for every dialog opened
            // on that activity, so the page and auditors state carries over unless cancel or
            // dismiss resets it.
            mViewModel = ViewModelProvider(context)[FirstAuditorListVM::class.java].apply {
                context.lifecycle.addObserver(this)
                specialCategoryId = task.specialCategoryId
                projectId = task.projectId
            }
        }
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_apply_delay, null)
        dialog = Dialog(context, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            // The back key can close the dialog, but a touch outside it cannot.
            setCanceledOnTouchOutside(false)
            setContentView(view)
        }
        // The attributes are edited and then reapplied through setAttributes, so the window spans
        // the full width and wraps its content height.
        val params = dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.centerDialogAnimStyle)
            setAttributes(params)
        }
        tvTitle = view.findViewById(R.id.tv_title)
        etDelayReason = view.findViewById(R.id.et_delay_reason)
        spDelayDate = view.findViewById(R.id.sp_delay_date)
        rvAuditor = view.findViewById(R.id.rv_auditor)
        adapter = ApplyDelayDialogAdapter()
        rvAuditor.adapter = adapter
        adapter.loadMoreModule.loadMoreView = SimpleLoadMoreView()
        adapter.loadMoreModule.isEnableLoadMore = true
        // With this off, a first page too short to fill the list does not trigger loadMore.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.setOnLoadMoreListener { mViewModel?.loadMore() }
        adapter.addChildClickViewIds(R.id.tv_auditor)
        // Builds a new list from the view model's auditors and marks only the item with the chosen
        // id as checked. The list is new, but its items are the same objects, so their checked
        // flags change in the view model too. If auditors has no value, the adapter is cleared.
        adapter.setOnItemChildClickListener { _, _, position ->
            checkAuditor = adapter.getItem(position)
            val auditorInfos = mutableListOf<AuditorInfo>()
            mViewModel?.auditors?.value?.toCollection(auditorInfos)
            auditorInfos.forEach {
                it.checked = it.id == checkAuditor?.id
            }
            adapter.setNewInstance(auditorInfos)
        }
        if (context is AppCompatActivity) {
            val vm = mViewModel
            // Each observer ignores the emitted value and reads auditors.value directly.
            val auditorsObserver = Observer<Any?> {
                adapter.setNewInstance(mViewModel?.auditors?.value)
            }
            val failureObserver = Observer<Any?> {
                // Failure and success only close a load-more that is in progress, and a success
                // marks the list as ended; responses outside a load-more change nothing here.
                if (adapter.loadMoreModule.isLoading) {
                    adapter.loadMoreModule.loadMoreFail()
                }
            }
            val successObserver = Observer<Any?> {
                if (adapter.loadMoreModule.isLoading) {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }
            vm?.auditors?.observe(context, auditorsObserver)
            vm?.failureMessage?.observe(context, failureObserver)
            vm?.isResponseSuccess?.observe(context, successObserver)
            // The observers are bound to the activity's lifecycle rather than the dialog's, so
            // they are removed on dismiss to stop a closed dialog from updating its adapter.
            dialog?.setOnDismissListener {
                vm?.auditors?.removeObserver(auditorsObserver)
                vm?.failureMessage?.removeObserver(failureObserver)
                vm?.isResponseSuccess?.removeObserver(successObserver)
            }
        }
        etDelayReason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Cut the delay reason back to the maximum length
            override fun afterTextChanged(s: Editable?) {
                val maxSize = 200
                // For example, pasting 250 characters keeps the first 200. The setText call fires
                // afterTextChanged again, but at 200 characters the check fails and it stops.
                if (etDelayReason.text.toString().length > maxSize) {
                    etDelayReason.setText(etDelayReason.text.toString().substring(0, maxSize))
                }
            }
        })
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelListener?.invoke()
            // mViewModel is only non-null when the context was an AppCompatActivity, so the cast
            // holds. Emptying auditors and setting page to 1 leaves the shared view model ready
            // for the next dialog.
            mViewModel?.let {
                (this.mContext as AppCompatActivity).lifecycle.removeObserver(it)
                it.auditors.value = arrayListOf()
                it.page = 1
            }
            mContext = null
            mViewModel = null
            dialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // Checks run in this order: auditor, spinner selection, then reason, which is checked
            // only while its field is visible. The first failure shows a hint and stops, and sure
            // does not dismiss the dialog.
            if (checkAuditor == null) {
                ToastUtils.show(context.getString(R.string.hint_select_auditor))
                return@setOnClickListener
            }
            if (spDelayDate.selectedItem == null) {
                Toast.makeText(context, context.getString(R.string.hint_delay_date), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (etDelayReason.visibility == View.VISIBLE && etDelayReason.text.toString().trim().isEmpty()) {
                Toast.makeText(
                    context,
                    context.getString(R.string.hint_delay_reason),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            sureListener?.invoke()
        }
        mViewModel?.load()
    }

    /**
     * tvTitle is set in init, so this can be called right after construction, and it returns this
     * so calls can be chained.
     */
    fun show(title: String = "申请延期"): ApplyDelayDialog {
        tvTitle.text = title
        dialog?.show()
        return this
    }

    fun dismiss() {
        if (mContext is AppCompatActivity) {
            // Looks the view model up again from the activity, which gives the same
            // activity-scoped instance, then detaches it and resets it as cancel does.
            mViewModel = ViewModelProvider(mContext as AppCompatActivity)[FirstAuditorListVM::class.java].apply {
                (mContext as AppCompatActivity).lifecycle.removeObserver(this)
                    auditors.value = arrayListOf()
                    page = 1
            }
        }
        mContext = null
        mViewModel = null
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    fun setOnSureClickListener(sureListener: (dialog: ApplyDelayDialog, info: AuditorInfo, delayDate: Int, delayReason: String?) -> Unit): ApplyDelayDialog {
        // Reads the auditor, spinner item and reason when sure is clicked, not when the callback
        // is set. The spinner item is parsed with toInt, so "3" gives 3, and the !! relies on the
        // null check the sure button runs first.
        this.sureListener = {
            sureListener.invoke(this, checkAuditor!!, (spDelayDate.selectedItem as String).toInt(), etDelayReason.text.toString())
        }
        return this
    }

    fun setOnCancelClickListener(cancelListener: () -> Unit): ApplyDelayDialog {
        // Runs first on cancel, before the view model reset and dismiss.
        this.cancelListener = cancelListener
        return this
    }
}
