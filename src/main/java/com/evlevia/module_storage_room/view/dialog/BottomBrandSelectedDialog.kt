/*
 * Builds a full-width dialog anchored to the bottom that lists brands through BrandListAdapter and
 * has a close icon that cancels it. The window, layout and adapter are all set up from the
 * constructor, so show only has to display a dialog that already exists. The adapter gets
 * brandList once, while the view is being built.
 */
package com.evlevia.module_storage_room.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Brand
import com.evlevia.module_storage_room.view.adapter.BrandListAdapter

/**
 * 品牌选择弹框
 */
class BottomBrandSelectedDialog(val context: Context) {

    /**
     * Assigned by initDialog during init, so it is ready before show or the close icon can use it.
     */
    private lateinit var dialog: Dialog
    private var brandList = ArrayList<Brand>()

    init {
        initDialog()
    }


    private fun initDialog() {
        val view = View.inflate(context, R.layout.dialog_storage_room_brand, null);
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view);
        val dialogWindow = dialog.window
        // The window attributes are read, changed and then assigned back, and only that assignment
        // applies the full width and content height.
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        dialogWindow?.attributes = lp
        initView(view)
    }

    private fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.container)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = BrandListAdapter(context)
        recyclerView.adapter = adapter
        // The list is passed once, at construction.
        adapter.setData(brandList)
        // cancel closes the dialog the same way as a touch outside it.
        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dialog.cancel()
        }
    }

    fun show() {
        dialog.show()
    }
}
