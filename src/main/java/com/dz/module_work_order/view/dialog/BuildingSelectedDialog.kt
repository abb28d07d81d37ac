/*
 * Builds a dialog anchored to the bottom-right corner that lists buildings through
 * ConditionBuildingAdapter, with the given selections pre-marked. The dialog and its views are
 * created in init, so an instance is ready as soon as it is constructed, but nothing appears until
 * show() is called. Reset is handled by the adapter. Confirm closes the dialog and passes the
 * adapter's current selection to the listener set with setOnSureClickListener, so that listener
 * must be registered before the user taps confirm.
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
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.view.adapter.ConditionBuildingAdapter

/**
 * 行栋条件筛选框
 */
class BuildingSelectedDialog(
    var context: Context,
    var buildingList: ArrayList<Location>,
    var selectedBuildings :ArrayList<Location>
) {
    /**
     * Assigned in initDialog during init, so show() can rely on it.
     */
    private lateinit var dialog: Dialog
    private var onSureListener :((ArrayList<Location>) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.dialog_work_order_condition_building, null)
        dialog = Dialog(context, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(rootView)
        }

        val window = dialog.window
        val params = window?.attributes
        var screenWidth = 0
        var screenHeight = 0

        // Reads the full display size; the cast means context must be an Activity, or construction
        // throws ClassCastException.
        DisplayMetrics().also {
            (context as Activity).windowManager.defaultDisplay.getMetrics(it)
            screenWidth = it.widthPixels
            screenHeight = it.heightPixels
        }
        // Width shrinks by dip2px(context, 65f) and height by dip2px(context, 50f); with BOTTOM or
        // RIGHT gravity the leftover gap falls on the left and top edges.
        params?.width = screenWidth - dip2px(context, 65f)
        params?.height = screenHeight - dip2px(context, 50f)
        window?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        window?.attributes = params

        initView(rootView)
    }

    private fun initView(v: View) {
        val buildingContainer = v.findViewById<RecyclerView>(R.id.re_container)
        val reset = v.findViewById<TextView>(R.id.tv_reset)
        val sure = v.findViewById<TextView>(R.id.tv_sure)
        buildingContainer.layoutManager = LinearLayoutManager(context)
        val adapter = ConditionBuildingAdapter(context)
        buildingContainer.adapter = adapter
        adapter.setData(buildingList, selectedBuildings = selectedBuildings)

        // Reset only asks the adapter to clear its state; the dialog stays open and no callback
        // fires.
        reset.setOnClickListener { adapter.reSetData() }
        sure.setOnClickListener {
            // The dialog is dismissed first, then the listener receives the adapter's
            // selectedBuildingList.
            dialog.dismiss()
            onSureListener?.invoke(adapter.selectedBuildingList)
        }
    }

    /**
     * Returns this so construction and display can be chained.
     */
    fun show() :BuildingSelectedDialog{
        dialog.show()
        return this
    }

    /**
     * 设置确定监听
     */
    fun setOnSureClickListener(listener :((ArrayList<Location>) -> Unit)){
        onSureListener = listener
    }
}
