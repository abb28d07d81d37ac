/*
 * Shows a list of OrganizationInfo entries through TreeListAdapter inside a material bottom sheet.
 * Everything is wired in the constructor and the sheet opens on show(). Picking an item closes the
 * sheet and passes that item to the caller's listener.
 */
package com.example.module_schedule.dialog

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.module_schedule.adapter.TreeListAdapter
import com.example.module_schedule.bean.OrganizationInfo
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

class BottomTreeDialog(context: Context,tilte:String,list: ArrayList<OrganizationInfo>,listener:(data:OrganizationInfo)->Unit) {
    var bottomSheetDialog: BottomSheetDialog
    init {
        val treeAdapter = TreeListAdapter()
        bottomSheetDialog = BottomSheetDialog(context, com.dz.module_base.R.style.BottomSheetDialog);
        // A null parent with attachToRoot false inflates a detached view that setContentView then
        // takes over.
        val contentView = LayoutInflater.from(context)
            .inflate(com.dz.module_base.R.layout.layout_bottom_dialog, null, false)
        val tv_cancel = contentView.findViewById<TextView>(com.dz.module_base.R.id.tv_cancel)
        val tv_title = contentView.findViewById<TextView>(com.dz.module_base.R.id.tv_title)
        val recycler_dialog = contentView.findViewById<RecyclerView>(com.dz.module_base.R.id.recycler_dialog)
        val layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration =
            DividerItemDecoration(context, layoutManager.orientation)
        recycler_dialog.layoutManager = layoutManager
        recycler_dialog.adapter = treeAdapter
        // The adapter gets the caller's list directly, with no copy made here.
        treeAdapter.setNewInstance(list)
        tv_cancel.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        tv_title.text = tilte
        bottomSheetDialog.setContentView(contentView)
        // Tapping outside the sheet cancels it, and the cancel text calls cancel() as well.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        // The sheet is cancelled before the listener runs, so the caller gets the chosen item
        // after dismissal has been requested.
        treeAdapter.setSelectListence {
            Log.i("TAG", "name: ${it.name}")
            bottomSheetDialog.cancel()
            listener.invoke(it)
        }
    }
    fun show(){
        bottomSheetDialog.show()
    }
}
