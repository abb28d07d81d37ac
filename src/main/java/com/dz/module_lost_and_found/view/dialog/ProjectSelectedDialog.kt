/*
 * Builds a bottom-anchored, full-width dialog that lists projects by name, where one tap both
 * reports the project and closes the dialog. Everything is built in the constructor from the list
 * passed in. Later changes to projectList do not reach the adapter, which copies the entries in
 * setData.
 */
package com.dz.module_lost_and_found.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.home.Project
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.view.adapter.ProjectListAdapter

class ProjectSelectedDialog(var context: Context, var projectList: ArrayList<Project>) {

    private lateinit var dialog: Dialog
    private var projectSelectedListener: ((project: Project) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_lost_and_found_project_selected, null)
//         初始化dialog
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(dialogView)
        // The window attributes are edited and written back so the sheet fills the width and fits
        // its content at the bottom. If the dialog has no window, these steps are skipped.
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = lp

        initView(dialogView)
    }

    private fun initView(v: View) {
        val projectContainer: RecyclerView = v.findViewById(R.id.project_container)
        val cancel: TextView = v.findViewById(R.id.cancel)

        projectContainer.layoutManager = LinearLayoutManager(context)
        val adapter = ProjectListAdapter(context)
        projectContainer.adapter = adapter
        adapter.setData(this.projectList)
        // The outer callback is looked up on each tap, so setOnProjectSelectedListener may be
        // called after construction or show. The dialog closes even when no callback is set.
        adapter.setOnProjectSelectedListener {
            projectSelectedListener?.invoke(it)
            dialog.dismiss()
        }
        cancel.setOnClickListener{
            dialog.dismiss()
        }
    }

    fun show(): ProjectSelectedDialog {
        dialog.show()
        return this
    }

    fun setOnProjectSelectedListener(callback: (project:Project) -> Unit){
        projectSelectedListener = callback
    }

}
