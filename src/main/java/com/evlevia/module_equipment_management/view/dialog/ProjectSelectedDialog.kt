/*
 * Builds a full-width dialog anchored to the bottom of the screen that lists projects and reports
 * the one the user picks. The constructor inflates the layout and wires the list at once, so the
 * dialog exists before show() is called. The adapter's selection callback forwards the picked
 * Project to the stored listener and then dismisses the dialog. The listener is read only when a
 * row is picked, so it may be set before or after show().
 */
package com.evlevia.module_equipment_management.view.dialog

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
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.ProjectListAdapter

class ProjectSelectedDialog {
    var context: Context
    var projectList:ArrayList<Project>
    private lateinit var dialog: Dialog
    private var projectSelectedListener :((Project)->Unit)? = null

    constructor(context: Context,projectList:ArrayList<Project>){
        this.context = context
        this.projectList = projectList
        initDialog()
    }

    private fun initDialog() {
        val inflater = LayoutInflater.from(context)
        //获取dialog布局
        val view = inflater.inflate(
            R.layout.dialog_equipment_project_selected,
            null
        )
        dialog = Dialog(context, R.style.BottomDialogStyle)
        // 设置返回取消
        dialog.setCancelable(true)
        // Tapping outside or pressing back closes the dialog without calling the selection
        // listener.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        dialog.setContentView(view)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT   //设置dialog横向全屏
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = lp
        initView(view)
    }

    private fun initView(view: View){
        val recyclerView = view.findViewById<RecyclerView>(R.id.project_container)
        val cancelTv = view.findViewById<TextView>(R.id.cancel)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val projectListAdapter = ProjectListAdapter(context)
        recyclerView.adapter = projectListAdapter
        // The list is handed to the adapter only once, here, so reassigning projectList after
        // construction does not change what is shown.
        projectListAdapter.setData(projectList)
        projectListAdapter.setOnProjectSelectedListener {
            // With no listener set, picking a row only dismisses the dialog.
            projectSelectedListener?.invoke(it)
            dialog.dismiss()
        }
        cancelTv.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Returns this so the call can be chained with setOnProjectSelectedListener.
     */
    fun show(): ProjectSelectedDialog{
        dialog.show()
        return this
    }

    fun setOnProjectSelectedListener(listener:(Project)->Unit){
        projectSelectedListener = listener
    }
}
