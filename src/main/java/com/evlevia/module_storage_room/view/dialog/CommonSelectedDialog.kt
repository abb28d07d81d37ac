/*
 * Shows a full-width selection dialog anchored to the bottom of the screen for a generic list. The
 * constructor inflates the layout, sizes the window and wires a CommonSelectedListAdapter to the
 * list. When the user picks a row, the row's Int id goes to the registered listener and the dialog
 * closes. Callers chain show() and setDataEngine() after construction.
 */
package com.evlevia.module_storage_room.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.CommonSelectedListAdapter

/**
 * The dialog is built during construction, so projectList and title are read once; reassigning
 * these properties later does not change the rows or the heading already shown.
 */
class CommonSelectedDialog<E>(var context: Context, var projectList: ArrayList<E>, var title: String? = "请选择") {
    private lateinit var dialog: Dialog
    private var selectedListener: ((id: Int) -> Unit)? = null
    private var listAdapter: CommonSelectedListAdapter<E>? = null
    private var dataEngine: ((id: Int) -> String)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val tempView = LayoutInflater.from(context).inflate(R.layout.dialog_storage_room_common_selected, null)
        // The dialog must be assigned before initView runs, because the click lambdas built there
        // capture it and dismiss it.
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(tempView)
        // The attributes are changed and then written back through the window so they take effect:
        // full width, height fitted to content, bottom gravity.
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.attributes = lp
        initView(tempView)
    }

    private fun initView(v: View) {
        val project_container = v.findViewById<RecyclerView>(R.id.project_container)
        val cancel = v.findViewById<TextView>(R.id.cancel)
        val tv_title = v.findViewById<TextView>(R.id.tv_title)
        tv_title.text = title

        project_container.layoutManager = LinearLayoutManager(context)
        listAdapter = CommonSelectedListAdapter(context)
        project_container.adapter = listAdapter
        listAdapter?.setData(projectList)
        // The listener field is read when a row is picked, not here, so
        // setOnProjectSelectedListener still works when called after construction. With no
        // listener set, the dialog still dismisses.
        listAdapter?.setOnSelectedListener {
            selectedListener?.invoke(it)
            dialog.dismiss()
        }

        cancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun show(): CommonSelectedDialog<E> {
        dialog.show()
        return this
    }

    fun setOnProjectSelectedListener(listener: (id: Int) -> Unit) {
        selectedListener = listener
    }

    /**
     * Because init has already created listAdapter, the engine goes straight to the adapter.
     * Returning this lets the call be chained with show().
     */
    fun setDataEngine(engine: (id: Int) -> String): CommonSelectedDialog<E> {
        dataEngine = engine
        if (null != dataEngine) {
            listAdapter?.setDataEngine(dataEngine!!)
        }
        return this
    }
}
