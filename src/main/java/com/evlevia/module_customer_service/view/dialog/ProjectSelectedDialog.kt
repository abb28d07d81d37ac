/*
 * Shows a list of Project items in a dialog pinned to the bottom of the screen and reports the one
 * the user taps. The list given to the constructor is loaded into ProjectListAdapter during
 * construction. Tapping an item calls the registered listener, if there is one, and then closes
 * the dialog. Cancel only closes it.
 */
package com.evlevia.module_customer_service.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.ProjectListAdapter

class ProjectSelectedDialog(var context: Context, var projectList: ArrayList<Project>) {

    private lateinit var dialog: Dialog
    /**
     * While this is null, tapping a project still closes the dialog but reports nothing.
     */
    private var projectSelectedListener: ((project: Project) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_customer_service_project_selected, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = layoutParams
        initView(view)
    }

    private fun initView(rootView: View) {
        val projectContainer = rootView.findViewById<RecyclerView>(R.id.project_container)
        val cancelText = rootView.findViewById<TextView>(R.id.cancel)

        projectContainer.layoutManager = LinearLayoutManager(context)
        val projectListAdapter = ProjectListAdapter(context)
        projectContainer.adapter = projectListAdapter

        // The adapter receives the list only here, during construction.
        projectListAdapter.setData(projectList)
        // The choice is reported first and the dialog is dismissed after, so a listener runs while
        // the dialog is still showing.
        projectListAdapter.setOnProjectSelectedListener {
            projectSelectedListener?.invoke(it)
            dialog.dismiss()
        }

        cancelText.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun show(): ProjectSelectedDialog {
        dialog.show()
        return this
    }

    /**
     * Unlike show, this returns Unit, so it must be the last call in a chain.
     */
    fun setOnProjectSelectedListener(listener: (project: Project) -> Unit) {
        this.projectSelectedListener = listener
    }
}
