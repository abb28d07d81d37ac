/*
 * Shows a titled list of strings in a bottom sheet and reports the tapped row's index to the
 * caller. Everything is wired in the constructor. The adapter gets the list. A tap on a row's
 * content view calls listener with that index and then closes the sheet. The cancel text closes
 * the sheet without calling listener. Callers construct it and then call show.
 */
package com.dz.module_base.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dz.module_base.R
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.adapter.BottomDialogAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * listener receives a row index into list, from 0 to list.size - 1. The adapter shows list in the
 * given order, so the index maps straight back to it.
 */
class BottomDialog(context: Context, tilte: String, list: List<String>, listener: (Int) -> Unit) {
    var bottomSheetDialog: BottomSheetDialog

    init {
        val adapter = BottomDialogAdapter()
        bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_dialog, null, false)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val recyclerDialog = view.findViewById<RecyclerView>(R.id.recycler_dialog)
        val layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        recyclerDialog.layoutManager = layoutManager
        recyclerDialog.adapter = adapter
        adapter.setList(list)
        tvCancel.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        // Child clicks fire only for view ids registered here, so taps elsewhere in a row do
        // nothing.
        adapter.addChildClickViewIds(R.id.tv_content)
        adapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            XLog.i("TAG", "position: ${position}")
            listener(position)
            bottomSheetDialog.cancel()
        })
        tvTitle.text = tilte
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
    }

    fun show() {
        bottomSheetDialog.show()
    }
}
