/*
 * Generic bottom sheet with a title that lists items of type E through CommonSelectedListAdapter.
 * Tapping a row reports its index to the registered listener and closes the sheet, while cancel
 * only closes it. The dialog and adapter are built in init, so setDataEngine can forward its
 * lambda to the adapter immediately and return this for chaining with show().
 */
package com.dz.module_work_order.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.CommonSelectedListAdapter

/**
 * 通用选择框
 */
class CommonSelectedDialog<E>(
    var context: Context,
    var projectList: ArrayList<E>,
    var title :String? = "请选择"
) {
    private lateinit var dialog: Dialog
    /**
     * Nullable in type, but assigned in initView during init, so it is non-null once construction
     * finishes.
     */
    private var listAdapter: CommonSelectedListAdapter<E>? = null
    private var selectedListener :((Int) -> Unit)? = null
    /**
     * Stored here but used only through the copy forwarded to listAdapter.
     */
    private var dataEngine :((Int) -> String)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_work_order_common_selected, null)
        dialog = Dialog(context, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(rootView)
        }

        val window = dialog.window
        val params = window?.attributes

        // Full screen width, height sized to content, pinned to the bottom edge.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = params

        initView(rootView)
    }

    private fun initView(v: View) {
        val projectContainer = v.findViewById<RecyclerView>(R.id.project_container)
        val cancel = v.findViewById<TextView>(R.id.cancel)
        val tv_title = v.findViewById<TextView>(R.id.tv_title)

        tv_title.text = title
        projectContainer.layoutManager = LinearLayoutManager(context)
        listAdapter = CommonSelectedListAdapter(context)
        projectContainer.adapter = listAdapter
        listAdapter?.setData(projectList)
        // The adapter reports the tapped index; the caller's listener runs before the dialog
        // closes.
        listAdapter?.setOnSelectedListener{
            selectedListener?.invoke(it)
            dialog.dismiss()
        }

        // Cancel dismisses without invoking selectedListener.
        cancel.setOnClickListener { dialog.dismiss() }
    }

    fun show() :CommonSelectedDialog<E>{
        dialog.show()
        return this
    }

    /**
     * 设置选中事件监听
     */
    fun setOnSelectedListener(listener :((Int) -> Unit)){
        selectedListener = listener
    }

    /**
     * 设置数据处理逻辑
     */
    fun setDataEngine(engine :((Int) -> String)) :CommonSelectedDialog<E>{
        // Forwarded at once because listAdapter already exists after init; later calls replace the
        // engine in both places.
        this.dataEngine = engine
        listAdapter?.setDataEngine(engine)
        return this
    }
}
