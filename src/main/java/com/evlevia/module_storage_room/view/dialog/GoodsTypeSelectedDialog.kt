/*
 * Shows a full-width dialog at the bottom of the screen for choosing a GoodsCategory and
 * confirming with a button. GoodsTypeAdapter renders goodsTypeList and keeps its selection in a
 * list that the dialog hands to it. Each selection redraws the rows. On confirm, the first
 * selected category goes to the registered callback and the dialog closes. If nothing is selected,
 * a toast appears and the dialog stays open.
 */
package com.evlevia.module_storage_room.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.view.adapter.GoodsTypeAdapter

class GoodsTypeSelectedDialog(var context: Context, var goodsTypeList: ArrayList<GoodsCategory>) {
    private lateinit var dialog: Dialog
    /**
     * This list is handed to the adapter in initView, and the confirm handler reads the selection
     * back from the adapter.
     */
    private var selectedList = ArrayList<GoodsCategory>()
    private var goodsTypeSelectedListener: ((goodsType: GoodsCategory) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val tempView = LayoutInflater.from(context).inflate(R.layout.dialog_module_storage_room_goods_type_selected, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(tempView)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.attributes = lp
        initView(tempView)
    }

    private fun initView(v: View) {
        val container = v.findViewById<RecyclerView>(R.id.container)
        val sure = v.findViewById<TextView>(R.id.sure)

        container.layoutManager = LinearLayoutManager(context)
        val adapter = GoodsTypeAdapter(context)
        container.adapter = adapter
        adapter.setData(goodsTypeList)
        // Each selection redraws every row through notifyDataSetChanged.
        adapter.setOnGoodsTypeSelectedListener {
            adapter.notifyDataSetChanged()
        }
        adapter.selectedList = selectedList

        sure.setOnClickListener {
            // The selection is read at click time, so it reflects picks made since the dialog
            // opened. This local shadows the field of the same name.
            val selectedList = adapter.selectedList
            // With no selection, the toast is shown and the early return keeps the dialog open.
            if (selectedList.size == 0) {
                Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only the first entry is passed on. For example, with two categories selected, only
            // the one at index 0 reaches the callback.
            goodsTypeSelectedListener?.invoke(selectedList[0])
            dialog.dismiss()
        }
    }

    fun show(): GoodsTypeSelectedDialog {
        dialog.show()
        return this
    }

    fun setOnGoodsTypeSelectedListener(listener: (goodsType: GoodsCategory) -> Unit) {
        goodsTypeSelectedListener = listener
    }

    /**
     * This sets the same callback as setOnGoodsTypeSelectedListener, so whichever of the two is
     * called last takes effect.
     */
    fun setOnSureClickListener(listener: (goodsType: GoodsCategory) -> Unit) {
        goodsTypeSelectedListener = listener
    }

}
