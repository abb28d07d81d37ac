/*
 * Shows a full-width list of Warehouse entries at the bottom of the screen through
 * ProjectListAdapter, and can preselect selectedWarehouse. The confirm button closes the dialog
 * and passes the adapter's current choice, which may be null, to the listener set with
 * setOnSureClickListener. The close icon only cancels and reports nothing. The listener is read
 * only when a click happens, so it can be set before or after show, and show returns the dialog so
 * calls can be chained.
 */
package com.evlevia.module_storage_room.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.ProjectListAdapter

/**
 * 项目名称和仓库适用
 */
class BottomProjectSelectedDialog(
    val context: Context,
    var warehouseList: ArrayList<Warehouse>,
    val selectedWarehouse: Warehouse? = null
) {

    private lateinit var dialog: Dialog
    /**
     * Nullable. A confirm click with no listener only closes the dialog.
     */
    private var sureClickListener: ((Warehouse?) -> Unit)? = null

    init {
        initDialog()
    }


    private fun initDialog() {
        val view = View.inflate(context, R.layout.dialog_storage_room_project, null);
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view);
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        dialogWindow?.attributes = lp
        initView(view)
    }

    private fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.container)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = ProjectListAdapter(context)
        adapter.setData(warehouseList)
        recyclerView.adapter = adapter
        // Preselection is applied only when a warehouse was passed, and only after the adapter has
        // its data.
        selectedWarehouse?.let {
            adapter.setSelectedData(it)
        }
        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dialog.cancel()
        }
        tvSure.setOnClickListener {
            // The adapter still holds the choice after the dialog is cancelled, so reading it
            // after cancel returns the same value.
            dialog.cancel()
            sureClickListener?.invoke(adapter.getSelectedData())
        }
    }

    fun show(): BottomProjectSelectedDialog {
        dialog.show()
        return this
    }

    fun setOnSureClickListener(listener: (Warehouse?) -> Unit) {
        sureClickListener = listener
    }
}
