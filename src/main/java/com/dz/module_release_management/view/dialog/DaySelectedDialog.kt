/*
 * Builds a full-width dialog anchored to the bottom that lists seven date strings, starting today,
 * and passes the tapped one to a single listener. The list is built once in the constructor, so
 * show can be called at once. The listener is read only when a row is tapped, so it can be set
 * after showing.
 */
package com.dz.module_release_management.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_release_management.R
import com.dz.module_release_management.view.adapter.DayListAdapter

class DaySelectedDialog(var context: Context) {

    private lateinit var dialog: Dialog
    /**
     * Filled only during construction, so the dates stay those computed then, even if the dialog
     * is shown later.
     */
    private val dayList = arrayListOf<String>()

    private var projectSelectedListener: ((s: String) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_release_day_selected, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)

        // The null-safe calls skip the sizing and gravity when the dialog has no window.
        val window = dialog.window
        val params = window?.attributes

        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = params

        initView(view)
    }

    private fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.project_container)
        val cancel = view.findViewById<TextView>(R.id.cancel)

        // the next seven days, starting today
        for (index in 0..6) {
            dayList.add(
                gety_m_d_String(
                    System.currentTimeMillis() + index *24*60*60*1000
                )!!
            )
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        val dayListAdapter = DayListAdapter(context)
        recyclerView.adapter = dayListAdapter
        dayListAdapter.setData(dayList)
        // Dismisses even when no listener has been set.
        dayListAdapter.setOnDaySelectedListener {
            projectSelectedListener?.invoke(it)
            dialog.dismiss()
        }

        cancel.setOnClickListener { dialog.dismiss() }

    }

    fun show(): DaySelectedDialog {
        dialog.show()
        return this
    }

    fun setOnDaySelectedListener(listener: (s: String) -> Unit) {
        this.projectSelectedListener = listener
    }
}
