/*
 * Shows a dialog that lists projects for selection, starting from the caller's current selection.
 * The list, reset and selection logic live in ConditionProjectAdapter, and this class handles only
 * sizing and the two buttons. The dialog's size comes from the screen metrics of the Activity, so
 * the context must be an Activity or the cast throws ClassCastException. Confirming closes the
 * dialog and passes the adapter's selected projects to the listener set through
 * setOnSureClickListener.
 */
package com.dz.module_work_order.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.utils.dip2px
import com.dz.module_database.home.Project
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.ConditionProjectAdapter

/**
 * 项目选择弹窗
 */
class ProjectSelectedDialog(
    var context: Context,
    var projectList: ArrayList<Project>,
    var selectedProjects: ArrayList<Project>
) {
    private lateinit var dialog: Dialog //弹窗
    /**
     * If no listener is set, confirming only closes the dialog.
     */
    private var onSureListener: ((ArrayList<Project>) -> Unit)? = null//确认回调

    init {
        initDialog()
    }

    /**
     * 初始化弹窗
     */
    private fun initDialog() {
        val dialogLayout =
            LayoutInflater.from(context).inflate(R.layout.dialog_work_order_condition_project, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(dialogLayout)
        val lp = dialog.window?.attributes
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
        //获取屏幕宽、高用
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Each size is the screen size minus a dp margin, anchored bottom-right, so the gap falls
        // on the left and top. For example, a 1080px-wide screen at density 3 loses about 195px
        // and gets about 885px.
        lp?.width = (width - dip2px(context, 65f))
        lp?.height = (height - dip2px(context, 50f))
        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        dialog.window?.attributes = lp
        initView(dialogLayout)
    }

    /**
     * 初始化数据
     */
    private fun initView(v: View) {
        val priorityList = v.findViewById<RecyclerView>(R.id.re_container)
        val reset = v.findViewById<TextView>(R.id.tv_reset)//重置
        val sure = v.findViewById<TextView>(R.id.tv_sure)//确定
        priorityList.layoutManager = LinearLayoutManager(context)
        val adapter = ConditionProjectAdapter(context)
        priorityList.adapter = adapter
        // The selection list is passed by name, so the adapter starts with those projects already
        // marked.
        adapter.setData(projectList, selectedProjects = selectedProjects)
        reset.setOnClickListener {
            //重置
            adapter.reSetData()
        }
        sure.setOnClickListener {
            //关闭弹窗
            dialog.dismiss()
            // The dialog is dismissed before the listener receives the list. Reset changes only
            // the adapter's state and calls no listener.
            onSureListener?.invoke(adapter.getSelectedProjectList())
        }
    }

    /**
     * 展示弹窗
     */
    fun show(): ProjectSelectedDialog {
        dialog.show()
        return this
    }

    /**
     * 设置按钮回调
     */
    fun setOnSureClickListener(listener: (priority: ArrayList<Project>) -> Unit) {
        onSureListener = listener
    }

}
