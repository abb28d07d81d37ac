/*
 * Shows a centered dialog where the user toggles items of the given project list and confirms with
 * sure, which closes the dialog and hands the caller a new list of the selected items. Taps flip
 * the selected flag on the caller's own objects, so choices remain across show() calls and in the
 * caller's list.
 */
package com.evlevia.module_equipment_management.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.ProjectMemberInfo
import com.evlevia.module_equipment_management.view.adapter.ExecuteRangeDialogAdapter

class ExecuteRangeDialog(context: Context, val projects: ArrayList<ProjectMemberInfo>) {

    private var dialog: Dialog? = null

    private var onSelectListener: ((ArrayList<ProjectMemberInfo>) -> Unit)? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvSure: TextView
    private lateinit var rvPosition: RecyclerView
    private lateinit var adapter: ExecuteRangeDialogAdapter

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_execute_range, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(view)
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.centerDialogAnimStyle)
        window?.attributes = layoutParams
        tvTitle = view.findViewById(R.id.tv_title)
        tvSure = view.findViewById(R.id.btn_sure)

        tvSure.setOnClickListener {
            dialog?.dismiss()
            // Dismisses before notifying; with items 0 and 2 of 3 selected the listener gets those
            // two, and with none selected it gets an empty list.
            onSelectListener?.invoke(ArrayList(projects.filter { it.selected }))
        }

        rvPosition = view.findViewById(R.id.rc_der)

        adapter = ExecuteRangeDialogAdapter()
        adapter.addChildClickViewIds(R.id.tv_execute_range)

        adapter.setOnItemChildClickListener { _, _, position ->
            projects[position].selected = !projects[position].selected
            // Refreshes only the tapped row with its flipped flag.
            adapter.setData(position,projects[position])
        }
        rvPosition.adapter = adapter
    }

    fun show(title : String = "选择岗位") : ExecuteRangeDialog {
        tvTitle.text = title
        dialog?.show()

        // Data is set after the dialog is shown, so each show() redraws the current flags.
        adapter.setNewInstance(projects)
        return this
    }

    fun setOnSelectListener(listener : (ArrayList<ProjectMemberInfo>) -> Unit) : ExecuteRangeDialog {
        this.onSelectListener = listener
        return this
    }
}
