/*
 * Builds a bottom-anchored, full-width dialog where the user picks a goods type from a list and
 * confirms with a button. The dialog is built once in the constructor, so show can be called right
 * away and again on the same instance. GoodsTypeAdapter tracks which rows are selected. This class
 * only asks it for the selection on confirm and forwards one entry to the stored callback.
 */
package com.dz.module_lost_and_found.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.GoodsType
import com.dz.module_lost_and_found.view.adapter.GoodsTypeAdapter

class GoodsTypeSelectedDialog(var context: Context, var goodsTypeList: ArrayList<GoodsType>) {

    private lateinit var dialog: Dialog
    private var goodsTypeSelectedListener: ((goodsType: GoodsType) -> Unit)? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_lost_and_found_goods_type_selected, null)
//         初始化dialog
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(dialogView)
        // The window attributes are read, edited and written back so the sheet spans the width at
        // the bottom and sizes its height to its content.
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = lp

        initView(dialogView)
    }

    private fun initView(v: View) {
        val container: RecyclerView = v.findViewById(R.id.container)
        val sure: TextView = v.findViewById(R.id.sure)

        container.layoutManager = LinearLayoutManager(context)
        val adapter = GoodsTypeAdapter(context)
        container.adapter = adapter
        adapter.setData(goodsTypeList)
        // Every selection change redraws the whole list so each row shows the adapter's current
        // selection.
        adapter.setOnGoodsTypeSelectedListener {
            adapter.notifyDataSetChanged()
        }

        sure.setOnClickListener {
            // With no selection, a short toast shows and the dialog stays open. Otherwise only the
            // first entry is passed on, so [A, B] reports A, and the dialog closes.
            val selectedList = adapter.getSelectedList()
            if (selectedList.size == 0) {
                Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                goodsTypeSelectedListener?.invoke(selectedList[0])
                dialog.dismiss()
            }
        }
    }

    fun show(): GoodsTypeSelectedDialog {
        dialog.show()
        return this
    }

    fun setOnGoodsTypeSelectedListener(callback: (goodsType:GoodsType) -> Unit){
        goodsTypeSelectedListener = callback
    }

    fun setOnSureClickListener(callback: (goodsType:GoodsType) -> Unit){
        goodsTypeSelectedListener = callback
    }

}
